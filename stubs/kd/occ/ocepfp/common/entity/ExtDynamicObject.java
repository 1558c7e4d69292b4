// Stand-in for the sibling application ocepfp: a JSON object passed between the layers.
package kd.occ.ocepfp.common.entity;

import com.alibaba.fastjson.JSONObject;

public class ExtDynamicObject extends JSONObject {

    /**
     * The value as an int; missing gives 0.
     */
    public int getInt(String key) {
        return getIntValue(key);
    }
}
