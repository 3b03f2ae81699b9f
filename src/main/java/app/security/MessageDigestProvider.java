/*
 * Provides MessageDigest lookup for CryptoFactory, plus hex and UTF-8 converters that build
 * ByteBlock values, a factory that starts a background cleanup thread, and a constructor that
 * assembles cookie specs from attribute handlers. The class has no instance fields; the variant
 * constructor only builds specs.
 */
package app.security;

import java.lang.ref.ReferenceQueue;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Objects;
import java.util.Set;

import app.attributes.AttributeHandler;
import app.attributes.AttributeValidator;
import app.components.DependencySource;
import app.components.InstanceCreator;
import app.cookies.BasicSpec;
import app.cookies.DefaultAttributeHandler;
import app.cookies.RfcSpec;
import app.cookies.SimpleAttributeHandler;
import app.core.Capability;
import app.data.ByteBlock;
import app.events.EventSink;
import app.hex.HexDigits;
import app.logging.Log2;
import app.misc.ModeHandler;
import app.mlkit.CleanupReference;
import app.mlkit.CleanupRegistry;
import app.net.ConnectionHandle;
import app.tasks.SwitchRunnable;
import java.nio.charset.StandardCharsets;

public final class MessageDigestProvider implements ProviderInstanceFactory, ConnectionHandle, InstanceCreator, AttributeValidator, EventSink, Capability {
    public static final MessageDigestProvider instance = new MessageDigestProvider();

    public MessageDigestProvider() {
    }

    public static ByteBlock hexToByteString(String str) {
        // Only even-length input is converted. Each pair of characters gives one byte: the first
        // digit's value shifted left four bits plus the second's. So four characters give two
        // bytes. Odd lengths are reported through Log2.fail.
        if (str.length() % 2 == 0) {
            int length = str.length() / 2;
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int offset = index * 2;
                int high = HexDigits.digitValue(str.charAt(offset)) << 4;
                bytes[index] = (byte) (HexDigits.digitValue(str.charAt(offset + 1)) + high);
            }
            return new ByteBlock(bytes);
        }
        Log2.fail("Unexpected hex string: ".concat(str));
        return null;
    }

    public static ByteBlock stringToByteString(String str) {
        // Forces a NullPointerException on null input before any encoding.
        str.getClass();
        ByteBlock block = new ByteBlock(Objects.requireNonNull(str.getBytes(StandardCharsets.UTF_8)));
        // The block keeps the source string in its utf8 field alongside the encoded bytes.
        block.utf8 = str;
        return block;
    }

    @Override
    public Object getInstance(String str, Provider provider) {
        try {
            if (provider == null) {
                return MessageDigest.getInstance(str);
            }
            return MessageDigest.getInstance(str, provider);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public void onEvent(int code, Object obj) {
        // Only codes 6, 7 and 8 reach the cast, so for those codes obj must be a Throwable or a
        // ClassCastException follows.
        if (code != 6 && code != 7 && code != 8) {
            return;
        }
        Throwable throwable = (Throwable) obj;
    }

    @Override
    public Object create(DependencySource source) {
        // Registers a cleanup reference to the registry itself with its own action. It then starts
        // a daemon thread named MlKitCleaner over the registry's queue and reference set. The
        // daemon flag stops the thread from keeping the process alive, and each call starts
        // another such thread.
        CleanupRegistry registry = new CleanupRegistry();
        androidx.emoji2.text.m_2 cleanupAction = new androidx.emoji2.text.m_2(2);
        ReferenceQueue referenceQueue = registry.queue;
        Set set = registry.references;
        set.add(new CleanupReference(registry, referenceQueue, set, cleanupAction));
        Thread thread = new Thread(new SwitchRunnable(4, referenceQueue, set), "MlKitCleaner");
        thread.setDaemon(true);
        thread.start();
        return registry;
    }

    public MessageDigestProvider(int variant) {
        // Variant 6 assembles an RfcSpec from ten attribute handlers, including
        // KeyPairGeneratorProvider, MacProvider, and both ModeSwitchingFactory and
        // KeyFactoryProvider in mode 6. Any other variant builds a BasicSpec.
        switch (variant) {
            case 6:
                new RfcSpec(new AttributeHandler[]{new ModeHandler(7), new DefaultAttributeHandler(), new KeyPairGeneratorProvider(), new MacProvider(), new SimpleAttributeHandler(2), new SimpleAttributeHandler(3), new SimpleAttributeHandler(0), new SimpleAttributeHandler(BasicSpec.datePatterns), new ModeSwitchingFactory(6), new KeyFactoryProvider(6)}, 1);
                return;
            default:
                new BasicSpec(2, null);
                return;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
