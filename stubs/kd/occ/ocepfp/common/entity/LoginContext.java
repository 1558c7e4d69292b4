// Stand-in for the sibling application ocepfp: the signed-in caller's context.
package kd.occ.ocepfp.common.entity;

import java.util.HashMap;
import java.util.Map;

public class LoginContext {
    private static final LoginContext CURRENT = new LoginContext();
    private final Map<String, Object> values = new HashMap<>();

    public static LoginContext get() {
        return CURRENT;
    }

    public synchronized Object get(String appId, String key) {
        return values.get(appId + "." + key);
    }

    /**
     * Set by the caller that signs in.
     */
    public synchronized void put(String appId, String key, Object value) {
        values.put(appId + "." + key, value);
    }
}
