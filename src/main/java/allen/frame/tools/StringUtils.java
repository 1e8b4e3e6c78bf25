/*
 * Null-tolerant string checks: whitespace-only counts as empty, and null2Empty turns null into an
 * empty string.
 */
package allen.frame.tools;

public class StringUtils {
    /** True for null or blank. */
    public static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }

    public static String null2Empty(String s) {
        return s == null ? "" : s;
    }
}
