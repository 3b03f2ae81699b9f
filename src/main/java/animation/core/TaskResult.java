/*
 * Holds either a composition value or a Throwable, with at most one of them non-null. Two results
 * are equal when their values are equal or when both errors have the same toString text, and
 * hashCode uses the value and that same text.
 */
package animation.core;

import animation.core.i_2;

import java.util.Arrays;

public final class TaskResult {
    public final i_2 value;
    public final Throwable error;

    public TaskResult(i_2 value) {
        this.value = value;
        this.error = null;
    }

    public TaskResult(Throwable error) {
        this.error = error;
        this.value = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskResult)) {
            return false;
        }
        TaskResult other = (TaskResult) obj;
        i_2 value = this.value;
        if (value != null && value.equals(other.value)) {
            return true;
        }
        Throwable error = this.error;
        // Two results holding neither a value nor an error are equal only when they are the same
        // object.
        if (error == null || other.error == null) {
            return false;
        }
        // Errors compare by toString, so two distinct IOExceptions both with message "x" count as
        // equal.
        return error.toString().equals(other.error.toString());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] { this.value, this.error == null ? null : this.error.toString() });
    }
}
