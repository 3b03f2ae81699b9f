package nb;

/**
 * Something that hands back a result when asked.
 */
public interface Resultable {
    Object getResult();
}
