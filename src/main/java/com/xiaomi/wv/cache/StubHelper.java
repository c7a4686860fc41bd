/*
 * Holds one key computed once at class load, plus a method that ignores its argument.
 */
package com.xiaomi.wv.cache;

public class StubHelper {
    public final static String defaultKey = KeyUtil.convert("");

    public static void consume(Object val) { }
}
