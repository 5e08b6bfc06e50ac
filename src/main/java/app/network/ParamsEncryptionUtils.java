package app.network;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * The request encoding the SDK server decodes: the signed parameters' JSON, AES/CBC with the MD5
 * of the app key as key, a random IV in front, in Base64. Sign version "1" names this scheme.
 */
public class ParamsEncryptionUtils {

    public static final String SIGN_VERSION = "1";

    public String getSignVersion() {
        return SIGN_VERSION;
    }

    public static String encrypt(JsonObject params) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey(), iv);
        byte[] body = cipher.doFinal(params.toString().getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return ByteString.of(out).base64();
    }

    /** The server's side: the JSON text of an encrypted "v" value. */
    public static String decrypt(String data, String appKey) throws GeneralSecurityException {
        byte[] bytes = ByteString.decodeBase64(data).toByteArray();
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, appKey, Arrays.copyOf(bytes, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String appKey, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
