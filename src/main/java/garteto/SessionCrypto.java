package garteto;

import android.content.Context;

import com.fingpay.microatmsdk.R;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Request encryption of ApiClient: a fresh AES-256 key per request encrypts the body (AES/GCM, the 12-byte IV
 * before the ciphertext, Base64); the key goes in the "eskey" header, RSA-encrypted (PKCS#1 v1.5, Base64) under
 * the server's public key (setting fingpay_server_key: X.509, Base64).
 */
final class SessionCrypto {

    private static final SecureRandom random = new SecureRandom();

    static byte[] generateSessionKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return key;
    }

    static String encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.toBase64String(out);
    }

    static String encryptSessionKey(byte[] key, Context context) throws GeneralSecurityException {
        byte[] serverKey = Base64.decode(context.getString(R.string.fingpay_server_key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(serverKey)));
        return Base64.toBase64String(cipher.doFinal(key));
    }
}
