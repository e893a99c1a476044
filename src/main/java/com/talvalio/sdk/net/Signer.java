package com.talvalio.sdk.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Signer {

    private Signer() {
    }

    /**
     * Returns the params string with "&sign=" and the lower-case hex MD5 of the string followed by
     * the key added: the string that the request sends.
     */
    public static String sign(String params, String key) {
        return params + "&sign=" + md5(params + key);
    }

    static String md5(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
