package detector;

import animation.core.TaskRunnable;

import app.listeners.SharedPools;

/**
 * Holds the shared model options that the detector reads its model buffer and settings from.
 */
public abstract class ModelConfig {
    public static final ModelOptions options;

    static {
        ModelOptions logWriter = new ModelOptions();
        logWriter.enabled = false;
        logWriter.tag = null;
        logWriter.settings = null;
        SharedPools.pool.execute(new TaskRunnable(logWriter, 2), null);
        // If the options have no buffer, the detector skips loading the model.
        options = logWriter;
    }
}
