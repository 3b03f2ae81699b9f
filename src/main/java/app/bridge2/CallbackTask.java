/*
 * A Runnable that passes a string, fixed at construction, to a ValueListener's onValue when run.
 * messageId 0 and every other value take the same path, so the id does not change behaviour. A
 * null callback throws NullPointerException on run.
 */
package app.bridge2;

import app.listeners.ValueListener;

public final class CallbackTask implements Runnable {

    public final ValueListener callback;
    public final String value;
    public final int messageId;

    public CallbackTask(ValueListener callback, String value, int message) {
        this.messageId = message;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.messageId) {
            case 0: {
                ValueListener callback = this.callback;
                String value = this.value;

                ValueListener listener = callback;
                listener.onValue(value);
                return;
            }
        }

        ValueListener callback = this.callback;
        String value = this.value;

        ValueListener listener = callback;
        listener.onValue(value);
    }
}
