/*
 * Runs one startup action chosen by the integer code given to the constructor, using the stored
 * context. Codes 0 and 1 hand the context to AdjustInstance and ActivityTracker. Code 2 restores
 * per-app locales on API 33 and later, then sets LocaleStore.syncDone. Code 3 queues a new
 * instance with code 4 on a one-thread pool, and code 4 or any other value schedules work through
 * TaskScheduler. Instances share nothing except the static LocaleStore state that code 2 reads and
 * writes.
 */
package com.adjust.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import collection.WeakRefIterator;
import collection.WeakRefList;
import app.concurrent.TaskExecutor;
import locale.ContextWrapperBase;
import locale.LocaleListBuilder;
import locale.LocaleManagerBridge;
import locale.LocaleStore;
import localelist.LocaleListCompat;
import localelist.LocaleListWrapper;
import scheduler.TaskScheduler;
import app.security.MacProvider;
import storage.LocaleResolver;
import app.bridge2.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class s_2 implements Runnable {
    public final int taskType; // 0=Adjust, 1=ActivityTracker, 2=app locale sync, 3=run task 4 on a background thread, other=scheduled task
    public final Context context;

    public s_2(Context context, int taskType) {
        this.taskType = taskType;
        this.context = context;
    }

    @Override
    public final void run() {
        // The code is not range-checked, so any value other than 0 to 3 takes the scheduling
        // branch.
        switch (taskType) {
            case 0:
                AdjustInstance.c(this.context);
                break;
            case 1:
                ActivityTracker.start(this.context);
                break;
            case 2:
                WeakRefList weakRefList;
                Context context = this.context;
                int i = Build.VERSION.SDK_INT;

                if (i >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // getComponentEnabledSetting returns 1 only for an explicitly enabled
                    // component, and this block ends by enabling it, so later runs skip the
                    // restore entirely.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListCompat wrapper = LocaleListCompat.EMPTY;
                        if (i >= 33) {
                            weakRefList = LocaleStore.activeInstances;
                            Object obj = null;
                            // Use the locale service of the first live instance that still has a context
                            WeakRefIterator iterator = new WeakRefIterator(weakRefList);
                            // Entries whose referent was collected or whose context is null are
                            // skipped; if none qualifies, obj stays null and the list stays empty.
                            while (iterator.hasNext()) {
                                LocaleStore localeStore = (LocaleStore) ((WeakReference) iterator.next()).get();
                                if (localeStore == null) continue;
                                Context context2 = ((ContextWrapperBase) localeStore).context;
                                if (context2 == null) continue;
                                obj = context2.getSystemService("locale");
                                break;
                            }
                            if (obj != null) {
                                wrapper = new LocaleListCompat(new LocaleListWrapper(LocaleManagerBridge.getApplicationLocales(obj)));
                            }
                        } else {
                            wrapper = LocaleStore.requestedLocales;
                            if (wrapper == null) {
                                wrapper = LocaleListCompat.EMPTY;
                            }
                        }
                        // Stored tags are applied only when the framework reports no per-app
                        // locales, so an existing choice is never overwritten.
                        if (wrapper.impl.isEmpty()) {
                            String storedLanguageTags = LocaleResolver.readLanguageTags(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerBridge.setApplicationLocales(systemService, LocaleListBuilder.forLanguageTags(storedLanguageTags));
                            }
                        }
                        // Flags 1 and 1 mark the component enabled without killing the app; this
                        // runs even when no locale service was found and nothing was restored.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path of this case, including devices below API 33 and a component
                // that was already enabled.
                LocaleStore.syncDone = true;
                break;
            case 3:
                // With zero core threads, one worker is still started for the queued task, and
                // with a zero keep-alive it exits as soon as the queue is empty.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
                executor.execute(new s_2(this.context, 4));
                break;
            default:
                TaskExecutor taskExecutor = new TaskExecutor(1);
                MacProvider macProvider = TaskScheduler.defaultProvider;
                TaskScheduler.schedule(this.context, taskExecutor, macProvider, false);
                break;
        }
    }
}
