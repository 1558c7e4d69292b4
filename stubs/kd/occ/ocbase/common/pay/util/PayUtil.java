// Stand-in for the sibling application ocbase: payment utilities.
package kd.occ.ocbase.common.pay.util;

public class PayUtil {

    public static void sleep(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
