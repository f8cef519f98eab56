package app.util;

import app.core.GoApplication;

/**
 * Small string and arithmetic helpers shared by many classes.
 */
public final class MessageBuilder {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * One step of a 31-based hash: adds the string's hash (0 for null) and multiplies.
     */
    public static int addHash(String value, int hash, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static String getString(int resId) {
        return GoApplication.getInstance().getString(resId);
    }

    /**
     * (a - b) * c + d, e.g. a squared distance from (y - centre) * (y - centre) + dx * dx.
     */
    public static float multiplyAdd(float a, int b, float c, float d) {
        return (a - b) * c + d;
    }
}
