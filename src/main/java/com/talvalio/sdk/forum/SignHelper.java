/*
 * Signs a request parameter map with HMAC-SHA256. sign copies the map into the sorted params
 * field, builds a canonical string from ten fixed keys and stores the uppercase hex digest under
 * the key sign. Callers read params after sign returns, and the one shared instance keeps only the
 * latest call's result.
 */
package com.talvalio.sdk.forum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignHelper {
    public TreeMap<String, String> params;
    private static SignHelper instance;

    public static SignHelper getInstance() {
        if (null == instance) {
            instance = new SignHelper();
        }
        return instance;
    }

    public final void sign(HashMap<String, String> infoMap, String pkey) {
        // Every input entry is kept in params, but only the ten keys below take part in the
        // signature.
        params = new TreeMap<>(infoMap);
        StringBuilder sb = new StringBuilder();
        // Keys are appended in alphabetical order, each value URL-encoded as UTF-8, so a space
        // becomes '+'.
        sb.append("app_id=" + encode(infoMap.get("app_id")));
        sb.append("&jobs_id=" + encode(infoMap.get("jobs_id")));
        sb.append("&ouid=" + encode(infoMap.get("ouid")));
        sb.append("&plat_id=" + encode(infoMap.get("plat_id")));
        sb.append("&plat_name=" + encode(infoMap.get("plat_name")));
        sb.append("&server_id=" + encode(infoMap.get("server_id")));
        sb.append("&server_name=" + encode(infoMap.get("server_name")));
        sb.append("&timestamp=" + encode(infoMap.get("timestamp")));
        sb.append("&user_id=" + encode(infoMap.get("user_id")));
        sb.append("&user_name=" + encode(infoMap.get("user_name")));
        try {
            params.put("sign", hmacSha256(sb.toString(), pkey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String encode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String hmacSha256(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac sha256Hmac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        sha256Hmac.init(secretKey);
        byte[] bytes = sha256Hmac.doFinal(value.getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b: bytes) {
            // Setting bit 0x100 forces three hex digits, and keeping the last two preserves a
            // leading zero: 0x0A gives 10a, then 0a, so each byte yields two characters and the
            // digest 64.
            sign.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        return sign.toString().toUpperCase();
    }
}
