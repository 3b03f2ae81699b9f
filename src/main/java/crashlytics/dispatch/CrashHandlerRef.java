/*
 * Wraps one CrashReportController so it can be registered as a breadcrumb handler.
 */
package crashlytics.dispatch;

public final class CrashHandlerRef {
    public final CrashReportController controller;

    public CrashHandlerRef(CrashReportController crashReportController) {
        this.controller = crashReportController;
    }
}
