/*
 * Builds a KeysetInfo summary of a keyset: the primary key id, then one KeyInfo per key entry in
 * list order holding its type URL, status, output prefix type and key id, without the key material
 * itself.
 */
package app.keys;

import com.google.crypto.tink.shaded.protobuf.u_2;

import java.nio.charset.Charset;
import java.util.List;

import proto.BillingCallback;
import proto.KeyInfo;
import proto.KeysetInfo;
import proto.OutputPrefixType;
import proto.ReadyHandler;
import proto.WebViewHolder;

public abstract class KeysetConverter {
    public static final int UNKNOWN_KEY_ID = 0;

    static {
        Charset.forName("UTF-8");
    }

    /**
     * Each field is written by calling f() on the builder and then a static setter on its b field;
     * the message is finished with b().
     */
    public static KeysetInfo buildKeyset(ReadyHandler keyset) {
        u_2 builder = KeysetInfo.newBuilder();
        int primaryKeyId = keyset.getPrimaryKeyId();
        builder.f();
        KeysetInfo.setPrimaryKeyId((KeysetInfo) builder.b, primaryKeyId);

        // An empty key list gives a KeysetInfo holding only the primary key id.
        for (BillingCallback entry : (List<BillingCallback>) keyset.getKeyList()) {
            u_2 keyBuilder = KeyInfo.newBuilder();

            String typeUrl = entry.getKeyData().getTypeUrl();
            keyBuilder.f();
            KeyInfo.setTypeUrl((KeyInfo) keyBuilder.b, typeUrl);

            WebViewHolder value = entry.getStatus();
            keyBuilder.f();
            KeyInfo.setStatus((KeyInfo) keyBuilder.b, value);

            OutputPrefixType status = entry.getOutputPrefixType();
            keyBuilder.f();
            KeyInfo.setOutputPrefixType((KeyInfo) keyBuilder.b, status);

            int keyId = entry.getKeyId();
            keyBuilder.f();
            KeyInfo.setKeyId((KeyInfo) keyBuilder.b, keyId);

            KeyInfo key = (KeyInfo) keyBuilder.b();
            builder.f();
            KeysetInfo.addKeyInfo((KeysetInfo) builder.b, key);
        }

        return (KeysetInfo) builder.b();
    }
}
