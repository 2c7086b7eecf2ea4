/*
 * Strips Unicode punctuation, symbols and whitespace; null input throws.
 */
package com.lansalix.util;

public class StringUtils {

    /**
     * 去掉中英文标点、符号与空白，如 "你好。" 得 "你好"
     */
    public static String filterSpecCharRec(String text) {
        return text.replaceAll("[\\p{P}\\p{S}\\s]", "");
    }
}
