/*
 * A Resolution in the pending state: asking it for a picker throws IllegalStateException.
 */
package app.tasks2;

import app.callbacks.LoginCallback;
import app.core.Resolution;

public final class PendingResolution extends Resolution {

  public PendingResolution() {}

  @Override public LoginCallback getPicker() {
    throw new IllegalStateException("Resolution is pending");
  }

}
