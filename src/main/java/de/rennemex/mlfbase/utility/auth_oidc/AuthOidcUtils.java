/*
 * Builds an RSA public key from a Base64-encoded modulus and exponent, using the platform
 * KeyFactory. The method returns null when either string is empty or when any step throws; in that
 * case it logs the message at debug level and never throws itself.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.Logger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AuthOidcUtils {
    public static PublicKey getRSAPublicKey(String modulus, String exponent) {
        PublicKey publicKey = null;

        if (!TextUtils.isEmpty(modulus) && !TextUtils.isEmpty(exponent)) {
            try {
                KeyFactory keyFactory;
                keyFactory = KeyFactory.getInstance("RSA");
                BigInteger m, e;
                // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a leading
                // byte of 0x80 or above does not make the modulus or exponent negative.
                m = new BigInteger(1, Base64.decodeBase64(modulus.getBytes()));
                e = new BigInteger(1, Base64.decodeBase64(exponent.getBytes()));

                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (InvalidKeySpecException ex) {
                Logger.LogDebug(ex.getLocalizedMessage());
            } catch (NoSuchAlgorithmException ex) {
                Logger.LogDebug(ex.getLocalizedMessage());
            } catch (Exception ex) {
                Logger.LogDebug(ex.getLocalizedMessage());
            }
        }

        return publicKey;
    }
}
