/*
 * Encrypts and decrypts password text with AES-GCM under one key kept in the settings store. Both
 * encrypt and decrypt get the key from key(), which decodes the stored Base64 key, or first
 * generates a 128-bit key and stores it. Each encrypted value is Base64 of a 12-byte IV followed
 * by the ciphertext and its 128-bit tag, so decrypt needs the same stored key.
 */
package app.crawler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored passwords (AES-GCM) with the key kept in the setting "system.property.publickey",
 * made on first use.
 */
public class PasswordCipher {

    private static final String KEY_SETTING = "system.property.publickey";

    private final SettingsStore settings;

    public PasswordCipher(SettingsStore settings) {
        this.settings = settings;
    }

    /**
     * Synchronized so that concurrent first calls do not each generate and store a different key.
     */
    private synchronized SecretKeySpec key() throws GeneralSecurityException {
        String stored = settings.getProperty(KEY_SETTING);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            stored = Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
            settings.put(KEY_SETTING, stored);
        }
        return new SecretKeySpec(Base64.getDecoder().decode(stored), "AES");
    }

    public String encrypt(String text) throws GeneralSecurityException {
        // A fresh random IV for each call makes equal texts encrypt differently; it is prefixed to
        // the output for decrypt.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte text gives 12 + 5 + 16 = 33 bytes before Base64.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        byte[] all = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV; altered data or a different key makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
}
