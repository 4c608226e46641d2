/*
 * Static helpers that hold no state apart from one shared SecureRandom, so they can be called from
 * any thread without setup.
 */
package com.solsatra.android2d.iap.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Helpers of the CRM requests: the nonce, the answer's hash check and RFC 3986 encoding.
 */
public class CRMUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * The expected hash is the MD5 of response, nonce and key joined in that order, compared
     * ignoring case. A null or empty hash always fails.
     */
    public static boolean CheckMD5Hash(String response, String hash, String nonce, String key) {
        if (hash == null || hash.length() == 0) {
            return false;
        }
        return SUtils.getMD5String(response + nonce + key).equalsIgnoreCase(hash);
    }

    public static String NounceGenerator() {
        // Eight random bytes from the shared generator, turned into hex by XXTEA.GetHexString.
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return XXTEA.GetHexString(bytes);
    }

    public static String EncodeUrlRFC3986(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, so the output is patched: + becomes %20, * is escaped
            // and ~ is left plain. For example, "a b*~" gives "a+b*%7E", which becomes
            // "a%20b%2A~".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
