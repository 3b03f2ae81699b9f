/*
 * Authenticated encryption built from a separate cipher (ApplyTask) and MAC. encrypt produces IV
 * || ciphertext || tag, where the tag covers the associated data, the IV plus ciphertext, and the
 * associated data's bit length. decrypt splits off the tag, verifies it over the same input, and
 * only then decrypts. Both methods read the cipher's ivSize, so both sides must share cipher
 * settings and tagLength.
 */
package app.security;

import com.google.protobuf.ThrowHelpers;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import app.bytes.ByteArrays;
import app.keys.AuthenticatedCipher;
import app.keys.MessageAuthenticator;

public final class EncryptThenMacAead implements AuthenticatedCipher {
    public final ApplyTask cipher;
    public final MessageAuthenticator mac;
    /**
     * Number of trailing bytes that decrypt treats as the tag. It must match the length computeMac
     * returns, or the split between ciphertext and tag lands in the wrong place.
     */
    public final int tagLength;

    public EncryptThenMacAead(ApplyTask applyTask, MessageAuthenticator messageAuthenticator, int tagLength) {
        this.cipher = applyTask;
        this.mac = messageAuthenticator;
        this.tagLength = tagLength;
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        ApplyTask applyTask = this.cipher;
        applyTask.getClass();
        int length = plaintext.length;
        int ivSize = applyTask.ivSize;
        // Keeps plaintext.length + ivSize within int range; with a 16-byte IV the limit is
        // 2,147,483,631 bytes.
        int maxLength = Integer.MAX_VALUE - ivSize;
        if (length > maxLength) {
            throw new GeneralSecurityException(io.realm.internal.JoinAndClose.prefixed(maxLength, "plaintext length can not exceed "));
        }
        byte[] ciphertext = new byte[plaintext.length + ivSize];
        byte[] iv = Listener.randomBytes(ivSize);
        System.arraycopy(iv, 0, ciphertext, 0, ivSize);
        // Output is written starting at offset ivSize, right after the copied IV. true selects
        // encryption; decrypt passes false.
        applyTask.crypt(plaintext, 0, plaintext.length, ciphertext, applyTask.ivSize, iv, true);
        // Null associated data is treated as empty, so null and an empty array authenticate
        // identically.
        if (associatedData == null) {
            associatedData = new byte[0];
        }
        // The tag covers the associated data, the ciphertext and the associated data's length in bits.
        byte[] macInput = ByteArrays.concat(associatedData, ciphertext, Arrays.copyOf(ByteBuffer.allocate(8).putLong(associatedData.length * 8L).array(), 8));
        MessageAuthenticator messageAuthenticator = this.mac;
        return ByteArrays.concat(ciphertext, messageAuthenticator.computeMac(macInput));
    }

    @Override
    public final byte[] decrypt(byte[] ciphertextWithTag, byte[] associatedData) {
        int length = ciphertextWithTag.length;
        int tagSize = this.tagLength;
        // An input shorter than the tag cannot contain one, so it is rejected before any copying.
        if (length < tagSize) {
            ThrowHelpers.throwGeneralSecurity("ciphertext too short");
            return null;
        }
        byte[] ciphertext = Arrays.copyOfRange(ciphertextWithTag, 0, ciphertextWithTag.length - tagSize);
        byte[] tag = Arrays.copyOfRange(ciphertextWithTag, ciphertextWithTag.length - tagSize, ciphertextWithTag.length);
        if (associatedData == null) {
            associatedData = new byte[0];
        }
        // Must rebuild exactly the input encrypt used. For example, 5 bytes of associated data
        // give a length field of 40, written as eight big-endian bytes.
        byte[] macInput = ByteArrays.concat(associatedData, ciphertext, Arrays.copyOf(ByteBuffer.allocate(8).putLong(associatedData.length * 8L).array(), 8));
        // The tag is checked over the still-encrypted bytes before the cipher is run.
        this.mac.verifyMac(tag, macInput);
        ApplyTask applyTask = this.cipher;
        applyTask.getClass();
        // What remains after removing the tag must hold a whole IV. With a 16-byte tag and a
        // 16-byte IV, a 32-byte input decrypts to an empty plaintext, while a 31-byte input is
        // rejected here.
        if (ciphertext.length >= applyTask.ivSize) {
            byte[] iv = new byte[applyTask.ivSize];
            System.arraycopy(ciphertext, 0, iv, 0, applyTask.ivSize);
            int ciphertextLength = ciphertext.length;
            int ivSize = applyTask.ivSize;
            byte[] plaintext = new byte[ciphertextLength - ivSize];
            applyTask.crypt(ciphertext, ivSize, ciphertext.length - ivSize, plaintext, 0, iv, false);
            return plaintext;
        }
        ThrowHelpers.throwGeneralSecurity("ciphertext too short");
        return null;
    }
}
