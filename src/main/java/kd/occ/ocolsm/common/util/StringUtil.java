/*
 * Tells whether a string is present and holds at least one character.
 */
package kd.occ.ocolsm.common.util;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
