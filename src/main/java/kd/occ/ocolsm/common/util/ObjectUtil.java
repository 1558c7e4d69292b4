package kd.occ.ocolsm.common.util;

import java.math.BigDecimal;

/**
 * 对象取值转换
 */
public class ObjectUtil {

    /**
     * Reads a long from a number or its text; null or unreadable gives the default.
     */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads a decimal from a number or its text; null or unreadable gives the default.
     */
    public static BigDecimal toBigDecimal(Object value, BigDecimal defaultValue) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return value == null ? defaultValue : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The value's text, or "" for null.
     */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
