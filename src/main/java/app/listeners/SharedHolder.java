package app.listeners;

public abstract class SharedHolder {

    /**
     * Built once when the class loads, with b set to null before it is published.
     */
    public static final ge.t_2 holder;

    static {
        ge.t_2 instance = new ge.t_2(2);
        instance.b = null;
        holder = instance;
    }
}
