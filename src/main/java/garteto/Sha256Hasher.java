/*
 * Computes SHA-256 digests of byte arrays after registering the Bouncy Castle provider.
 */
package garteto;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Sha256Hasher {
    /**
     * Returns the 32-byte digest, or null if getting or running the digester throws; the exception
     * is only printed.
     */
    public static byte[] sha256(byte[] Data) {
        Security.addProvider(new BouncyCastleProvider());
        byte[] digestedBytes = null;

        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.reset();
            digestedBytes = digester.digest(Data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digestedBytes;
    }
}
