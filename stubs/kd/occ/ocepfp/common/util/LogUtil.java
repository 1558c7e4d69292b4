// Stand-in for the sibling application ocepfp: an information log on standard error.
package kd.occ.ocepfp.common.util;

public class LogUtil {

    public static void info(Class<?> type, String message) {
        System.err.println("INFO " + type.getName() + " - " + message);
    }
}
