package com.elnolor.network.base;

import com.elnolor.utils.security.MD5Util;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Account API settings: the RSA public key that credentials are encrypted with, request ids and
 * the request signature.
 */
public class APIConfig {

    /** X.509 RSA public key, base64; the server holds the matching private key. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAs32U1SVIW9nxa3D19Mc23Q+o4ZIBnvQncjd8UaEEJkTGSb3psjSFZSgEVCYSW3HsWRDaaKx1qJhCjtbjjF0PJgTo3SGO5Ir2M1XvE4a/Sux6PaGsXotW/4EryuFIHcAylvVsinypbboZ62FPzcHjGuwgthfqVld2+iabfPI6dnCElgDvYdVS2ucbkei4zDgBqwBVJKWqgmZdXDWEvtRWxVJvYdRl0eR3iA+eIzoU6ZkVdfGIYE2ZvHSUCrSLwnUNKVWQqasccuXNKw5mwjd7OTbEvatlmnEsMigJaVVsH2krbQZVPiWpqtx6y70fuJeO9+AZILTSb7StILRxlGZhgQIDAQAB";

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /** A new id for every request, 32 hex digits. */
    public static String createRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static class Encrypt {

        private static final String AUTH_KEY = "i_eco_e_key";
        private static final String AUTH_SECRET = "5d3f762eb1900a0bda189c0c6d1c91bd";

        public static String getAuthKey() {
            return AUTH_KEY;
        }

        /**
         * MD5 (lower-case hex) of key + name=value of every signed parameter sorted by name +
         * secret, where the signed parameters are the given ones plus authAppkey, authTimespan,
         * country and lang.
         */
        public static String getAuthSign(Map<String, Object> params, String country, String lang, String timespan) {
            TreeMap<String, Object> sorted = new TreeMap<>(params);
            sorted.put("authAppkey", AUTH_KEY);
            sorted.put("authTimespan", timespan);
            sorted.put("country", country);
            sorted.put("lang", lang);
            StringBuilder sb = new StringBuilder(AUTH_KEY);
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
            sb.append(AUTH_SECRET);
            return MD5Util.md5(sb.toString());
        }
    }
}
