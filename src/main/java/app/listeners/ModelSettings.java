package app.listeners;

/**
 * Output settings of the detector model, read by ObjectDetector.loadModel: flag picks which of the
 * two class counts the model's output has, first when set and second otherwise.
 */
public final class ModelSettings {
    public boolean flag;
    public int first;
    public int second;
}
