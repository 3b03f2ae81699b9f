/*
 * Registers one RxHook with HookRegistry when the class is first initialised.
 */
package app.rx;

import app.hooks.RxHook;

import app.plugins.HookRegistry;

public abstract class SchedulerConfig {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
        HookRegistry.register(new RxHook());
    }
}
