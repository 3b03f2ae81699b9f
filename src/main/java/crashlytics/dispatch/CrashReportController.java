/*
 * Holds the collaborators for crash reporting and runs one submission pass on a background thread.
 * submitCrashReport creates a marker file, registers this controller with the breadcrumb source,
 * and prepares the reporting core. It writes reports when no auth manager is active, then passes
 * the settings task to submitReports. It deletes the marker file in a finally block, whatever
 * happened before. reportingCore and crashMarkerFile are not set by the constructor and must be
 * assigned before a submission runs.
 */
package crashlytics.dispatch;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import app.cache.CacheTask;
import app.util.AppHelper;
import breadcrumbs.BreadcrumbSource;
import concurrent.Workers;
import config.SettingsSource;
import identity.IdManager;
import logging.LogFileManager;
import recording.EventRecorder;
import support.MarkerHolder;

public final class CrashReportController {
    public final Context context;
    public final ReportFilter reportFilter;
    public final LogFileManager logFileManager;
    public final long startTimeMillis;
    public final CallApi settingsProvider;
    public final CacheTask appData;
    public final BreadcrumbSource breadcrumbLogger;
    public final BreadcrumbSource nonFatalLogger;
    public final IdManager idManager;
    public final EventRecorder fileStore;
    public final Workers backgroundExecutor;
    /**
     * If this is null when submitCrashReport runs, the resulting exception is swallowed by the
     * outer handler, and only the marker cleanup happens.
     */
    public ReportingCore reportingCore;
    public final MarkerHolder pendingState;
    /**
     * This must be set before submitCrashReport. A null here throws NullPointerException at the
     * first step, which the IOException handler does not catch and no finally covers.
     */
    public MarkerHolder crashMarkerFile;
    public MarkerHolder sessionMarkerFile;

    public CrashReportController(AppHelper helper, CallApi settings, LogFileManager logFileManager, IdManager idManager, BreadcrumbSource breadcrumbLogger, BreadcrumbSource nonFatalLogger, EventRecorder fileStore, ReportFilter reportFilter, CacheTask appData, Workers backgroundExecutor) {
        this.idManager = idManager;
        // ensureActive runs before applicationContext is read.
        helper.ensureActive();
        this.context = helper.applicationContext;
        this.settingsProvider = settings;
        this.logFileManager = logFileManager;
        this.breadcrumbLogger = breadcrumbLogger;
        this.nonFatalLogger = nonFatalLogger;
        this.fileStore = fileStore;
        this.reportFilter = reportFilter;
        this.appData = appData;
        this.backgroundExecutor = backgroundExecutor;
        // Wall-clock time at which this controller was built.
        this.startTimeMillis = System.currentTimeMillis();
        this.pendingState = new MarkerHolder(28);
    }

    /**
     * The method must run on a background thread, which is checked at entry. Every outcome,
     * including disabled collection, ends with the marker file being deleted.
     */
    public final void submitCrashReport(SettingsSource settings) {
        Workers.assertBackgroundThread();
        Workers.assertBackgroundThread();
        MarkerHolder marker = this.crashMarkerFile;
        try {
            EventRecorder store = (EventRecorder) marker.store;
            String name = (String) marker.name;
            // createNewFile returns false without error when the file already exists, so a
            // leftover marker is simply kept.
            new File((File) store.resource, name).createNewFile();
        } catch (IOException e) {
            // the marker file is best effort
        }
        Log.isLoggable("FirebaseCrashlytics", 2);
        try {
            this.breadcrumbLogger.registerHandler(new CrashHandlerRef(this));
            this.reportingCore.prepare();
            // When collectReports is off, this throws. The outer handler swallows the exception,
            // so nothing is written or submitted, but the marker is still deleted.
            if (!settings.getSettings().featureFlags.collectReports) {
                Log.isLoggable("FirebaseCrashlytics", 3);
                throw new RuntimeException("Collection of crash reports disabled in Crashlytics settings.");
            }
            ReportingCore core = this.reportingCore;
            Workers.assertBackgroundThread();
            AuthManager authManager = core.authManager;
            // Reports are written only when there is no auth manager or it is inactive. Submission
            // below runs in either case.
            if (!(authManager != null && authManager.active.get())) {
                Log.isLoggable("FirebaseCrashlytics", 2);
                try {
                    core.writeReports(true, settings, true);
                    Log.isLoggable("FirebaseCrashlytics", 2);
                } catch (Exception e) {
                    // a failed write does not stop the submission below
                }
            }
            // settingsTask must be an AtomicReference holding a TaskCompletionSource, whose Task
            // is handed to submitReports.
            this.reportingCore.submitReports(((TaskCompletionSource) ((AtomicReference) settings.settingsTask).get()).getTask());
        } catch (Exception e) {
            // failures are dropped; the marker file is removed below
        } finally {
            Workers.assertBackgroundThread();
            try {
                MarkerHolder holder = this.crashMarkerFile;
                EventRecorder store = (EventRecorder) holder.store;
                String name = (String) holder.name;
                new File((File) store.resource, name).delete();
            } catch (Exception e) {
                // removing the marker file is best effort
            }
        }
    }
}
