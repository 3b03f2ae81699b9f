package app.listeners;

import video.VideoTrimmer;

public abstract class SharedHolder {

    /**
     * Built once when the class loads, with outputName set to null before it is published.
     */
    public static final VideoTrimmer holder;

    static {
        VideoTrimmer instance = new VideoTrimmer();
        instance.outputName = null;
        holder = instance;
    }
}
