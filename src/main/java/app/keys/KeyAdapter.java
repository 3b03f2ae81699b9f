/*
 * Turns one object into several unrelated callbacks, with the int kind given at construction
 * picking which branch each interface method runs. For kinds 9 to 12 and any other value, parseKey
 * reads a serialized AEAD key record, checks its type URL, version, key size and output prefix
 * type, and builds the matching key object. apply encodes an event to bytes, create returns an
 * executor or a sessions component, and then maps a finished task to a string, an Integer or a
 * Boolean. The static throw helpers join a prefix with the given values into a message and always
 * throw. The only state is kind, which is final.
 */
package app.keys;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.crypto.tink.shaded.protobuf.i_2;
import com.google.crypto.tink.shaded.protobuf.o_2;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.google.protobuf.ThrowHelpers;

import aead.AeadKey;
import aead.AesEaxParameters;
import aead.AesGcmParameters;
import aead.AesGcmSivParameters;
import aead.ChaCha20Poly1305Key;
import aead.Variant;
import aead.XChaCha20Poly1305Key;

import assembly.AesGcmSivKeyBuilder;

import builders.Builder;

import callbacks.Handler;

import components.ComponentContainer;
import components.ComponentFactory;
import components.Lazy;

import containers.Container;

import crashlytics.BridgeTask;

import encoding.Encoders;

import errors.Log2;

import events.Event;

import executors.DefaultExecutor;

import functions.Mapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.concurrent.ScheduledExecutorService;

import material.KeyMaterial;

import proto.AesEaxKeyProto;
import proto.AesGcmKeyProto;
import proto.AesGcmSivKeyProto;
import proto.ChaCha20Poly1305KeyProto;
import proto.OutputPrefixType;
import proto.XChaCha20Poly1305KeyProto;

import serialization.EffectSource;
import serialization.KeyParser;

import sessions.SessionEvent;
import sessions.SessionEvents;

import java.nio.charset.StandardCharsets;

import transport.Transformer;

import util.Bytes;

public final class KeyAdapter implements ComponentFactory, Transformer, KeyParser, OnFailureListener, Handler, Continuation, Mapper {
    // Selects which of the shared callbacks this instance performs.
    public final int kind;

    /**
     * Every interface method switches on this value and falls to its default branch for any kind
     * it does not list, so calling a method with a kind meant for another role still runs that
     * method's default branch.
     */
    public KeyAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Builds the message with StringBuilder.append, so a null o appears as the text null; despite
     * the void return type it never returns normally, which lets callers use it as a statement.
     */
    public static void throwIllegalState(Object o, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Throws the message as given, with nothing appended.
     */
    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    /**
     * Values follow the prefix with no separator, so prefix "size " with 5 and "B" gives "size
     * 5B"; unlike the other helpers this one throws a checked exception that callers must declare.
     */
    public static void throwGeneralSecurity(String prefix, Object o, Object o2) throws GeneralSecurityException {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        sb.append(o2);
        throw new GeneralSecurityException(sb.toString());
    }

    /**
     * Same joining rule as throwGeneralSecurity, with three values and an unchecked
     * IllegalArgumentException.
     */
    public static void throwIllegalArgument3(String prefix, Object o, Object o2, Object o3) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        sb.append(o2);
        sb.append(o3);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Four-value form of throwIllegalArgument3.
     */
    public static void throwIllegalArgument4(String prefix, Object o, Object o2, Object o3, Object o4) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        sb.append(o2);
        sb.append(o3);
        sb.append(o4);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Keeps e as the cause, so its stack trace stays attached to the SecurityException.
     */
    public static void throwSecurityWithCause(String prefix, Object o, Throwable e) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        throw new SecurityException(sb.toString(), e);
    }

    /**
     * Takes the value before the prefix, the reverse of the other helpers, but the message still
     * reads prefix then value.
     */
    public static void throwIllegalArgumentPrefixed(Object o, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Four-value helper like throwIllegalArgument4, but throwing IllegalStateException.
     */
    public static void throwIllegalStateDetailed(String prefix, Object o, Object o2, Object o3, Object o4) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(o);
        sb.append(o2);
        sb.append(o3);
        sb.append(o4);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Each branch follows the same steps: compare the type URL, parse the proto from value,
     * require version 0, check sizes where the family has them, map the output prefix type to a
     * variant, then build the key with the source's idRequirement.
     */
    @Override
    public Key parseKey(EffectSource effectSource) throws GeneralSecurityException {
        // Assigned only after a branch has built its key.
        AeadKey key = null;
        switch (this.kind) {
            // Kind 9 handles AES-EAX keys.
            case 9:
                if (((String) effectSource.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    try {
                        // A malformed buffer makes parseFrom throw the protobuf exception caught
                        // at the end of this try block.
                        AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((i_2) effectSource.value, o_2.a());
                        // Only version 0 is accepted; a record with version 1 stops here before
                        // any size check.
                        if (keyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // Starting value, kept when the prefix ordinal is 3.
                        Variant variant = Variant.AES_EAX_NO_PREFIX;
                        int size = keyProto.getKeyValue().size();
                        // AES-EAX accepts 16-, 24- and 32-byte keys; a 20-byte value throws with a
                        // message starting "Invalid key size 20".
                        if (size != 16 && size != 24 && size != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                        }
                        int ivSize = keyProto.getParams().getIvSize();
                        // The IV size comes from the stored params, not from the key bytes, and
                        // must be 12 or 16.
                        if (ivSize != 12 && ivSize != 16) {
                            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSize)));
                        }
                        OutputPrefixType outputPrefixType = (OutputPrefixType) effectSource.outputPrefixType;
                        // Ordinal 1 gives the TINK variant, 2 and 4 both give CRUNCHY, 3 keeps
                        // NO_PREFIX, and any other ordinal, 0 included, throws; the message
                        // reports getNumber(), which need not equal the ordinal.
                        int ordinal = outputPrefixType.ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
                                    }
                                    variant = Variant.AES_EAX_CRUNCHY;
                                }
                            } else {
                                variant = Variant.AES_EAX_CRUNCHY;
                            }
                        } else {
                            variant = Variant.AES_EAX_TINK;
                        }
                        // Key size and IV size come from the checks above; the third argument is
                        // fixed.
                        AesEaxParameters parameters = new AesEaxParameters(size, ivSize, 16, variant);
                        // The fields are cleared first, then keyBytes and idRequirement are set
                        // again below once the key material and source id are at hand.
                        Builder builder = new Builder(27);
                        builder.keyBytes = null;
                        builder.idRequirement = null;
                        builder.parameters = parameters;
                        Bytes keyBytes = Bytes.copyFrom(keyProto.getKeyValue().t());
                        builder.keyBytes = new KeyMaterial(keyBytes, 4);
                        builder.idRequirement = (Integer) effectSource.idRequirement;
                        key = builder.buildAesEaxKey();
                    } catch (com.google.crypto.tink.shaded.protobuf.c0_2 e) {
                        // Reached only when parsing the serialized bytes fails.
                        ThrowHelpers.throwGeneralSecurity("Parsing AesEaxcKey failed");
                    }
                } else {
                    // Reached when the record carries another type URL, so a key of another family
                    // handed to this kind is never parsed.
                    ThrowHelpers.throwIllegalArgument("Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                return key;
            // Kind 10 handles AES-GCM keys; unlike AES-EAX there is no stored IV size to check.
            case 10:
                if (((String) effectSource.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    try {
                        AesGcmKeyProto keyProto = AesGcmKeyProto.parseFrom((i_2) effectSource.value, o_2.a());
                        if (keyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        Variant variant = Variant.AES_GCM_NO_PREFIX;
                        int size = keyProto.getKeyValue().size();
                        if (size != 16 && size != 24 && size != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                        }
                        OutputPrefixType outputPrefixType = (OutputPrefixType) effectSource.outputPrefixType;
                        // Same prefix mapping as AES-EAX: 1 gives TINK, 2 and 4 give CRUNCHY, 3
                        // keeps NO_PREFIX, anything else throws.
                        int ordinal = outputPrefixType.ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
                                    }
                                    variant = Variant.AES_GCM_CRUNCHY;
                                }
                            } else {
                                variant = Variant.AES_GCM_CRUNCHY;
                            }
                        } else {
                            variant = Variant.AES_GCM_TINK;
                        }
                        // The IV size is fixed at 12 rather than read from the record, so every
                        // parsed AES-GCM key gets the same IV length.
                        AesGcmParameters parameters = new AesGcmParameters(size, 12, 16, variant);
                        Builder builder = new Builder(28);
                        builder.keyBytes = null;
                        builder.idRequirement = null;
                        builder.parameters = parameters;
                        Bytes keyBytes = Bytes.copyFrom(keyProto.getKeyValue().t());
                        builder.keyBytes = new KeyMaterial(keyBytes, 4);
                        builder.idRequirement = (Integer) effectSource.idRequirement;
                        key = builder.buildAesGcmKey();
                    } catch (com.google.crypto.tink.shaded.protobuf.c0_2 e) {
                        ThrowHelpers.throwGeneralSecurity("Parsing AesGcmKey failed");
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                return key;
            // Kind 11 handles AES-GCM-SIV keys.
            case 11:
                if (((String) effectSource.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    try {
                        AesGcmSivKeyProto keyProto = AesGcmSivKeyProto.parseFrom((i_2) effectSource.value, o_2.a());
                        if (keyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        Variant variant = Variant.AES_GCM_SIV_NO_PREFIX;
                        int size = keyProto.getKeyValue().size();
                        // Only 16 and 32 pass here, so a 24-byte key that the AES-GCM branch would
                        // accept throws in this branch.
                        if (size != 16 && size != 32) {
                            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                        }
                        OutputPrefixType outputPrefixType = (OutputPrefixType) effectSource.outputPrefixType;
                        int ordinal = outputPrefixType.ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal != 4) {
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
                                    }
                                    variant = Variant.AES_GCM_SIV_CRUNCHY;
                                }
                            } else {
                                variant = Variant.AES_GCM_SIV_CRUNCHY;
                            }
                        } else {
                            variant = Variant.AES_GCM_SIV_TINK;
                        }
                        // Parameters hold only key size and variant, and the key is built by
                        // AesGcmSivKeyBuilder instead of Builder.
                        AesGcmSivParameters parameters = new AesGcmSivParameters(size, variant);
                        AesGcmSivKeyBuilder builder = new AesGcmSivKeyBuilder();
                        builder.keyBytes = null;
                        builder.idRequirement = null;
                        builder.parameters = parameters;
                        Bytes keyBytes = Bytes.copyFrom(keyProto.getKeyValue().t());
                        builder.keyBytes = new KeyMaterial(keyBytes, 4);
                        builder.idRequirement = (Integer) effectSource.idRequirement;
                        key = builder.build();
                    } catch (com.google.crypto.tink.shaded.protobuf.c0_2 e) {
                        ThrowHelpers.throwGeneralSecurity("Parsing AesGcmSivKey failed");
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                return key;
            // Kind 12 handles ChaCha20-Poly1305 keys, with no key size check in this branch.
            case 12:
                if (((String) effectSource.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    try {
                        ChaCha20Poly1305KeyProto keyProto = ChaCha20Poly1305KeyProto.parseFrom((i_2) effectSource.value, o_2.a());
                        if (keyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        OutputPrefixType outputPrefixType = (OutputPrefixType) effectSource.outputPrefixType;
                        int ordinal = outputPrefixType.ordinal();
                        // No starting value here: ordinal 3 sets NO_PREFIX explicitly, and Java's
                        // definite-assignment rule holds because every path below assigns it or
                        // throws.
                        Variant variant;
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    variant = Variant.CHACHA20_POLY1305_NO_PREFIX;
                                } else {
                                    if (ordinal != 4) {
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
                                    }
                                    variant = Variant.CHACHA20_POLY1305_CRUNCHY;
                                }
                            } else {
                                variant = Variant.CHACHA20_POLY1305_CRUNCHY;
                            }
                        } else {
                            variant = Variant.CHACHA20_POLY1305_TINK;
                        }
                        Bytes keyBytes = Bytes.copyFrom(keyProto.getKeyValue().t());
                        // create takes the variant, key material and id directly, with no separate
                        // parameters object.
                        key = ChaCha20Poly1305Key.create(variant, new KeyMaterial(keyBytes, 4), (Integer) effectSource.idRequirement);
                    } catch (com.google.crypto.tink.shaded.protobuf.c0_2 e) {
                        ThrowHelpers.throwGeneralSecurity("Parsing ChaCha20Poly1305Key failed");
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                return key;
            // Every kind other than 9 to 12 lands here and parses XChaCha20-Poly1305 keys, with
            // the same prefix mapping as the ChaCha20-Poly1305 branch.
            default:
                if (((String) effectSource.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    try {
                        XChaCha20Poly1305KeyProto keyProto = XChaCha20Poly1305KeyProto.parseFrom((i_2) effectSource.value, o_2.a());
                        if (keyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        OutputPrefixType outputPrefixType = (OutputPrefixType) effectSource.outputPrefixType;
                        int ordinal = outputPrefixType.ordinal();
                        Variant variant;
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    variant = Variant.XCHACHA20_POLY1305_NO_PREFIX;
                                } else {
                                    if (ordinal != 4) {
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
                                    }
                                    variant = Variant.XCHACHA20_POLY1305_CRUNCHY;
                                }
                            } else {
                                variant = Variant.XCHACHA20_POLY1305_CRUNCHY;
                            }
                        } else {
                            variant = Variant.XCHACHA20_POLY1305_TINK;
                        }
                        Bytes keyBytes = Bytes.copyFrom(keyProto.getKeyValue().t());
                        // Built the same way as the ChaCha20-Poly1305 key, through a static create
                        // with variant, key material and id.
                        key = XChaCha20Poly1305Key.create(variant, new KeyMaterial(keyBytes, 4), (Integer) effectSource.idRequirement);
                    } catch (com.google.crypto.tink.shaded.protobuf.c0_2 e) {
                        ThrowHelpers.throwGeneralSecurity("Parsing XChaCha20Poly1305Key failed");
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                return key;
        }
    }

    /**
     * Kind 5 produces the UTF-8 bytes of a session event's text encoding; every other kind writes
     * an Event through the shared binary encoder.
     */
    @Override
    public Object apply(Object o) {
        switch (this.kind) {
            case 5: {
                SessionEvent event = (SessionEvent) o;
                // The encoder returns a String, so bytes are taken with an explicit UTF-8 charset
                // rather than the platform default.
                String encoded = SessionEvents.ENCODER.encode(event);
                byte[] bytes = encoded.getBytes(StandardCharsets.UTF_8);
                return bytes;
            }
            default: {
                Event event = (Event) o;
                Builder encoder = Encoders.ENCODER;
                // Collects whatever the encoder writes; toByteArray returns exactly those bytes,
                // so an event that writes nothing yields an empty array.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    encoder.encode(event, byteArrayOutputStream);
                } catch (IOException unused) {
                }
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    /**
     * The container is used only by the session branches; the executor kinds ignore it.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (this.kind) {
            case 1:
                // Kinds 1, 2 and 3 read ExecutorsRegistrar fields a, c and b respectively, each
                // through get() and cast to ScheduledExecutorService, so the field letters do not
                // follow the kind order.
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 3:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 4: {
                Lazy lazy = ExecutorsRegistrar.a;
                // Kind 4 returns the shared DefaultExecutor instance rather than a value obtained
                // from ExecutorsRegistrar.
                return DefaultExecutor.INSTANCE;
            }
            case 7:
                // Kind 7 uses FirebaseSessionsRegistrar.b and every kind not listed above falls
                // through to a, both receiving the container cast to Container.
                return FirebaseSessionsRegistrar.b((Container) container);
            default:
                return FirebaseSessionsRegistrar.a((Container) container);
        }
    }

    @Override
    public void onFailure(Exception exc) {
    }

    /**
     * Kind 23 turns a task yielding a BridgeTask into a Boolean, kinds 25 and 26 return fixed
     * codes, and all other kinds read a registration Bundle from the task.
     */
    @Override
    public Object then(Task task) throws Exception {
        int code;
        int kind = this.kind;
        // Nested tests stand in for a switch: 23 jumps to the task check at the end, 25 returns
        // 403, 26 returns -1, and every other kind reads the Bundle.
        if (kind != 23) {
            if (kind != 25) {
                if (kind != 26) {
                    // getResult with IOException.class rethrows an IOException failure of the task
                    // unchanged and wraps any other failure in a RuntimeExecutionException.
                    Bundle bundle = ((Task<Bundle>) task).getResult(IOException.class);
                    Object result = null;
                    if (bundle == null) {
                        Log2.fail("SERVICE_NOT_AVAILABLE");
                    } else {
                        // Keys are tried in the order registration_id, unregistered, error, so a
                        // bundle holding both registration_id and error returns the registration
                        // id.
                        String string = bundle.getString("registration_id");
                        if (string != null) {
                            result = string;
                        } else {
                            String string2 = bundle.getString("unregistered");
                            if (string2 != null) {
                                result = string2;
                            } else {
                                String string3 = bundle.getString("error");
                                // An error value of RST is reported as INSTANCE_ID_RESET instead
                                // of its own text; any other error text is passed to Log2.fail as
                                // is.
                                if ("RST".equals(string3)) {
                                    Log2.fail("INSTANCE_ID_RESET");
                                } else if (string3 != null) {
                                    Log2.fail(string3);
                                } else {
                                    bundle.toString();
                                    new Throwable();
                                    // A bundle with none of the three keys is reported the same
                                    // way as a missing bundle.
                                    Log2.fail("SERVICE_NOT_AVAILABLE");
                                }
                            }
                        }
                    }
                    // result stays null on every Log2.fail branch, so null is returned if that call
                    // returns.
                    return result;
                }
                code = -1;
            } else {
                code = 403;
            }
            return Integer.valueOf(code);
        }
        Task task2 = task;
        boolean succeeded = true;
        // The result is true whenever the task succeeded, whether or not the file could be
        // deleted; only a failed task gives false.
        if (task2.isSuccessful()) {
            BridgeTask bridgeTask = (BridgeTask) task2.getResult();
            String id = bridgeTask.id;
            Log.isLoggable("FirebaseCrashlytics", 3);
            File file = bridgeTask.file;
            // File.delete returns false instead of throwing, so a file that cannot be removed does
            // not stop the method.
            if (file.delete()) {
                file.getPath();
                Log.isLoggable("FirebaseCrashlytics", 3);
            } else {
                file.getPath();
            }
        } else {
            // The failure is read but not thrown, so the caller sees only false.
            task2.getException();
            succeeded = false;
        }
        return Boolean.valueOf(succeeded);
    }

    /**
     * Sets kind exactly as the one-argument constructor does, so both give the same behaviour for
     * a given kind.
     */
    public KeyAdapter(Object o, int kind) {
        this.kind = kind;
    }
}
