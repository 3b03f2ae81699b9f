/*
 * Callbacks a listener receives: shutdown, a resolution, picker updates, and state changes that
 * carry an error result.
 */
package app.tasks2;

import app.core.PickResult;
import app.core.Picker;
import app.listeners.CallbackAdapter;

public interface LbListener {

  void shutdown();

  void acceptResolution(
    CallbackAdapter resolution);

  void updatePicker(
    Picker picker);

  void handleState(
    PickResult errorPicker,
    Listener httpSubchannel,
    Picker subchannel);

}
