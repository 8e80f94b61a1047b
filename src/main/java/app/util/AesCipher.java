/*
 * Decrypts and encrypts text with AES, converting between UTF-8 strings and Base64 ciphertext. The
 * four fixed-argument entry points each choose a seed, a transformation and, for CBC, an IV
 * string, then delegate to the general methods. Each general method builds a key from the seed's
 * UTF-8 bytes, runs the Cipher once with doFinal and converts the result. Each one catches any
 * exception, prints its stack trace and returns its own input, so a caller cannot tell a failed
 * call from text that was returned as is. encryptEcb pairs with decryptEcb, and encryptCbc with
 * decryptCbc, because each pair passes the same seed, transformation and IV.
 */
package app.util;

import android.util.Base64;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless singleton reached through INSTANCE; the private constructor prevents other instances.
 */
public final class AesCipher {
    public static final AesCipher INSTANCE = new AesCipher();

    private AesCipher() {
    }

    /**
     * Reverses encryptEcb: it uses the same seed and ECB transformation and no IV.
     */
    public final String decryptEcb(String encryptedText) {
        Intrinsics.checkNotNullParameter(encryptedText, "encryptedText");
        return decryptWith(encryptedText, "PLACEHOLDER_KEY1", "AES/ECB/PKCS5Padding");
    }

    /**
     * Reverses encryptCbc. The seed, IV text and transformation must match the ones used there;
     * otherwise doFinal typically fails on padding, and the Base64 input is returned as is.
     */
    public final String decryptCbc(String encryptedText) {
        Intrinsics.checkNotNullParameter(encryptedText, "encryptedText");
        return decryptWithIv(encryptedText, "PLACEHOLDER_KEY2", "PLACEHOLDER_IV01", "AES/CBC/PKCS5PADDING");
    }

    // On failure the input is returned unchanged
    public final String decryptWith(String encryptedText, String seed, String cypherMode) {
        Intrinsics.checkNotNullParameter(cypherMode, "cypherMode");
        try {
            // A null seed throws here, inside the try, so it also ends with the input being
            // returned.
            Intrinsics.checkNotNull(seed);
            byte[] bytes = seed.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            // The key length is the seed's UTF-8 byte count; AES accepts only 16, 24 or 32 bytes,
            // and any other length makes init throw, which is caught below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, cypherMode);
            Cipher cipher = Cipher.getInstance(cypherMode);
            // 2 = Cipher.DECRYPT_MODE
            cipher.init(2, secretKeySpec);
            // Flag 0 is Base64.DEFAULT, which skips the line breaks that the encrypt methods put
            // into their output.
            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, 0));
            Intrinsics.checkNotNull(decrypted);
            // Reassigning the parameter is how the plaintext is returned; if any earlier step
            // throws, this line is skipped and the ciphertext comes back.
            encryptedText = new String(decrypted, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    // On failure the input is returned unchanged
    public final String decryptWithIv(String encryptedText, String seed, String ivSeed, String cypherMode) {
        Intrinsics.checkNotNullParameter(encryptedText, "encryptedText");
        Intrinsics.checkNotNullParameter(seed, "seed");
        Intrinsics.checkNotNullParameter(ivSeed, "ivSeed");
        Intrinsics.checkNotNullParameter(cypherMode, "cypherMode");
        try {
            byte[] bytes = seed.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, cypherMode);
            // The IV is always 16 bytes, the AES block size. An ivSeed shorter than 16 chars
            // leaves trailing zero bytes.
            byte[] ivBytes = new byte[16];
            char[] charArray = ivSeed.toCharArray();
            Intrinsics.checkNotNullExpressionValue(charArray, "this as java.lang.String).toCharArray()");
            int length = charArray.length;
            // Each char is cast to a byte, so only its low 8 bits are kept; an ivSeed longer than
            // 16 chars throws ArrayIndexOutOfBoundsException, which the catch turns into returning
            // the input.
            for (int i = 0; i < length; i++) {
                ivBytes[i] = (byte) charArray[i];
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(cypherMode);
            // 2 = Cipher.DECRYPT_MODE
            cipher.init(2, secretKeySpec, ivParameterSpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, 0));
            Intrinsics.checkNotNull(decrypted);
            encryptedText = new String(decrypted, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    /**
     * Returns Base64 text that decryptEcb turns back into clearText.
     */
    public final String encryptEcb(String clearText) {
        Intrinsics.checkNotNullParameter(clearText, "clearText");
        return encryptWith(clearText, "PLACEHOLDER_KEY1", "AES/ECB/PKCS5Padding");
    }

    /**
     * Uses the same seed, IV string and transformation as decryptCbc, so its output can be passed
     * straight to that method.
     */
    public final String encryptCbc(String clearText) {
        Intrinsics.checkNotNullParameter(clearText, "clearText");
        return encryptWithIv(clearText, "PLACEHOLDER_KEY2", "PLACEHOLDER_IV01", "AES/CBC/PKCS5PADDING");
    }

    // On failure the input is returned unchanged
    public final String encryptWith(String clearText, String seed, String cypherMode) {
        Intrinsics.checkNotNullParameter(cypherMode, "cypherMode");
        try {
            // Same seed handling as decryptWith, so the same key-length rule applies.
            Intrinsics.checkNotNull(seed);
            byte[] bytes = seed.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, cypherMode);
            Cipher cipher = Cipher.getInstance(cypherMode);
            // 1 = Cipher.ENCRYPT_MODE
            cipher.init(1, secretKeySpec);
            // clearText is checked only after the cipher is set up; a null input throws here, is
            // caught, and null is returned.
            Intrinsics.checkNotNull(clearText);
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(charsetName)");
            byte[] clearBytes = clearText.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(clearBytes, "this as java.lang.String).getBytes(charset)");
            // DEFAULT encoding wraps long lines and ends with a newline. For example, a 5-byte
            // text such as hello pads to one 16-byte block, which encodes to 24 characters plus
            // the newline.
            clearText = Base64.encodeToString(cipher.doFinal(clearBytes), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clearText;
    }

    // On failure the input is returned unchanged
    public final String encryptWithIv(String clearText, String seed, String ivSeed, String cypherMode) {
        Intrinsics.checkNotNullParameter(clearText, "clearText");
        Intrinsics.checkNotNullParameter(seed, "seed");
        Intrinsics.checkNotNullParameter(ivSeed, "ivSeed");
        Intrinsics.checkNotNullParameter(cypherMode, "cypherMode");
        try {
            byte[] bytes = seed.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, cypherMode);
            // The IV is built the same way as in decryptWithIv, so equal ivSeed values give equal
            // IVs on both sides.
            byte[] ivBytes = new byte[16];
            char[] charArray = ivSeed.toCharArray();
            Intrinsics.checkNotNullExpressionValue(charArray, "this as java.lang.String).toCharArray()");
            int length = charArray.length;
            for (int i = 0; i < length; i++) {
                ivBytes[i] = (byte) charArray[i];
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(cypherMode);
            // 1 = Cipher.ENCRYPT_MODE
            cipher.init(1, secretKeySpec, ivParameterSpec);
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(charsetName)");
            byte[] clearBytes = clearText.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(clearBytes, "this as java.lang.String).getBytes(charset)");
            // The encoded result carries the same DEFAULT line breaks as encryptWith's output.
            String encoded = Base64.encodeToString(cipher.doFinal(clearBytes), 0);
            Intrinsics.checkNotNullExpressionValue(encoded, "{\n            val secret…Base64.DEFAULT)\n        }");
            clearText = encoded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clearText;
    }
}
