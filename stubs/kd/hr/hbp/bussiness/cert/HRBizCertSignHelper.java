// Stand-in for the platform class kd.hr.hbp.bussiness.cert.HRBizCertSignHelper: signs a licensed person id with a salt.
package kd.hr.hbp.bussiness.cert;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HRBizCertSignHelper {

    private HRBizCertSignHelper() {
    }

    /** SHA-256 of data and salt, in hex: the same input always gives the same signature. */
    public static String getSignData(String data, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((data + "|" + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
