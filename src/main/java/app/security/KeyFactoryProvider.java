/*
 * Provides KeyFactory lookup for CryptoFactory, plus other roles chosen by interface: a
 * stack-trace trimmer that collapses repeating frame cycles, a version policy that prefers any
 * local module version, a LazyResource factory and the "discard" attribute key. The mode field is
 * fixed at construction and is read only by getConfig and finalize.
 */
package app.security;

import android.content.Context;

import java.security.KeyFactory;
import java.security.Provider;
import java.util.HashMap;

import app.attributes.AttributeHandler;
import app.attributes.AttributeValidator;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.mlkit.LazyResource;
import app.modules.VersionLookup;
import app.modules.VersionPolicy;
import app.net.ServerHandle;
import app.selection.VersionSelection;
import app.trace.StackTraceTrimmer;
import app.util.SharedUtils;

public final class KeyFactoryProvider implements ProviderInstanceFactory, StackTraceTrimmer, InstanceCreator, ServerHandle, AttributeValidator, AttributeHandler, VersionPolicy {
    public static volatile KeyFactoryProvider instance;
    public final int mode;

    @Override
    public SharedUtils getConfig() {
        // The switch has only a default branch, so every mode returns null.
        switch (this.mode) {
            default:
                return null;
        }
    }

    @Override
    public String getKeyName() {
        return "discard";
    }

    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return KeyFactory.getInstance(str);
            }
            return KeyFactory.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public Object create(DependencySource source) {
        return new LazyResource();
    }

    @Override
    public VersionSelection resolveVersion(Context context, String str, VersionLookup lookup) {
        VersionSelection selection = new VersionSelection();
        if ((selection.localVersion = lookup.resolveLocalVersion(context, str)) != 0) {
            selection.selection = -1;
            return selection;
        }
        if ((selection.remoteVersion = lookup.resolveRemoteVersion(context, str, true)) != 0) {
            selection.selection = 1;
        }
        return selection;
    }

    // Collapses repeated cycles of frames, keeping at most 10 repetitions of each cycle.
    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] stackTrace) {
        // Maps each frame to the index where it was last recorded; the gap back to that index is
        // the candidate cycle length.
        HashMap<StackTraceElement, Integer> lastIndices = new HashMap<>();
        StackTraceElement[] collapsed = new StackTraceElement[stackTrace.length];
        int collapsedLength = 0;
        // Length of the current run of a cycle, counting its first occurrence, which was copied as
        // ordinary frames.
        int repeatCount = 1;
        int lastHandled;
        for (int index = 0; index < stackTrace.length; index = lastHandled + 1) {
            StackTraceElement element = stackTrace[index];
            Integer previous = lastIndices.get(element);
            matched: {
                if (previous != null) {
                    int previousIndex = previous;
                    int cycleLength = index - previousIndex;
                    // The candidate cycle must fit in the frames that remain; otherwise this frame
                    // is copied as an ordinary one.
                    if (index + cycleLength <= stackTrace.length) {
                        int offset = 0;
                        while (true) {
                            if (offset >= cycleLength) {
                                // Repeats are copied while the run is below 10 and skipped after
                                // that. Example: one frame repeated 15 times yields 10 copies. The
                                // first is copied as an ordinary frame, repeats 2 to 10 raise the
                                // run to 10, and the last 5 are dropped.
                                if (repeatCount < 10) {
                                    System.arraycopy(stackTrace, index, collapsed, collapsedLength, cycleLength);
                                    collapsedLength += cycleLength;
                                    repeatCount++;
                                }
                                // The whole matched block is consumed and the loop resumes after
                                // it. Only the block's first frame has its index recorded below.
                                lastHandled = index + cycleLength - 1;
                                break matched;
                            }
                            if (!stackTrace[previousIndex + offset].equals(stackTrace[index + offset])) {
                                // A mismatch abandons the cycle, and the code falls through to
                                // copy this single frame.
                                break;
                            }
                            offset++;
                        }
                    }
                }
                collapsed[collapsedLength] = stackTrace[index];
                collapsedLength++;
                // An ordinary frame ends any run, so a later repetition starts counting from 1
                // again.
                repeatCount = 1;
                lastHandled = index;
            }
            lastIndices.put(element, index);
        }
        StackTraceElement[] result = new StackTraceElement[collapsedLength];
        System.arraycopy(collapsed, 0, result, 0, collapsedLength);
        // When nothing was dropped, the input array itself is returned rather than a copy. For
        // example, A B A B A B keeps all six frames.
        if (collapsedLength < stackTrace.length) {
            return result;
        }
        return stackTrace;
    }

    @Override
    public void finalize() {
        try {
            switch (this.mode) {
                case 4:
                    try {
                        throw null;
                    } finally {
                        super.finalize();
                    }
                default:
                    super.finalize();
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public void shutdown() {
        throw null;
    }

    public KeyFactoryProvider() {
        this.mode = 5;
        new ModeSwitchingFactory(null, false);
    }

    /**
     * CryptoFactory passes mode 0, and the attribute-handler lists in MessageDigestProvider and
     * ModeSwitchingFactory pass 6; the no-argument constructor uses 5.
     */
    public KeyFactoryProvider(int mode) {
        this.mode = mode;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
