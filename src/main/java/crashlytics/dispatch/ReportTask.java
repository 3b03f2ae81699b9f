/*
 * Writes a timestamped label to the reporting core's current log in two hops. A task of kind 0
 * only submits a copy of itself with kind 1 to the controller's background worker. That copy, or
 * any task whose kind is not 0, does the write. The write is skipped while an auth manager exists
 * and reports itself active, and the copy keeps the original time and label.
 */
package crashlytics.dispatch;

import metadata.LogWriter;

public final class ReportTask implements Runnable {
    public final int kind;
    public final CrashReportController controller;
    public final long timeMillis;
    public final String label;

    public ReportTask(CrashReportController crashReportController, long timeMillis, String label, int kind) {
        this.kind = kind;
        this.controller = crashReportController;
        this.timeMillis = timeMillis;
        this.label = label;
    }

    @Override
    public final void run() {
        CrashReportController crashReportController;
        switch (this.kind) {
            case 0:
                crashReportController = this.controller;
                crashReportController.backgroundExecutor.worker.submit(new ReportTask(crashReportController, this.timeMillis, this.label, 1));
                return;
            default:
                ReportingCore reportingCore = this.controller.reportingCore;
                AuthManager authManager = reportingCore.authManager;
                if (authManager == null || !authManager.active.get()) {
                    ((LogWriter) reportingCore.logs.current).writeToLog(this.timeMillis, this.label);
                    return;
                }
                return;
        }
    }
}
