/*
 * Turns a string into digits by adding each of its bytes, in the platform default charset, to the
 * key byte at the same position modulo the key length. It appends each sum in decimal with no
 * separator.
 */
package com.xiaomi.wv.cache;

import java.util.regex.Pattern;

public class KeyedStringEncoder {

    private static final String key = KeyUtil.getKey("");
    private static final Pattern pattern = Pattern.compile("");

    public static String encode(String src){
        byte[] srcBytes = src.getBytes();
        byte[] keyBytes = key.getBytes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i < srcBytes.length;i++) {
            int index = i%keyBytes.length;
            // Java bytes are signed, so a sum can be negative and add a minus sign.
            int b = srcBytes[i] + keyBytes[index];
            sb.append(b + "");
        }
        return sb.toString();
    }

}
