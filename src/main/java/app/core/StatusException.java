package app.core;

/** A runtime exception carrying a {@link PickResult} and its {@link Picker}. */
public final class StatusException extends RuntimeException {
  public final PickResult status;
  public final Picker metadata;
  /**
   * The message comes from PickResult.describe(status) and the cause from status.cause; status
   * must be non-null.
   */
  public StatusException(final PickResult status, final Picker metadata) {
    super(PickResult.describe(status), status.cause);
    this.status = status;
    this.metadata = metadata;
  }
}
