// Stand-in for the sibling application ocepfp: the names of SPUs and auxiliary properties (SKUs).
package kd.occ.ocepfp.core.service.auxpty;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AuxptyHelper {

    /**
     * The ocdbd_spu row's name, such as "红色+42".
     */
    public static Auxpty getSpuDetail(long spuId) {
        return new Auxpty(BusinessDataServiceHelper.loadSingle(spuId, "ocdbd_spu").getString("name"));
    }

    /**
     * The ocdbd_auxpty row's name, such as "颜色:红色,尺寸:42".
     */
    public static Auxpty getAuxptyName(long auxptyId) {
        return new Auxpty(BusinessDataServiceHelper.loadSingle(auxptyId, "ocdbd_auxpty").getString("name"));
    }

    public static class Auxpty {
        private final String auxptyName;

        Auxpty(String auxptyName) {
            this.auxptyName = auxptyName;
        }

        public String getAuxptyName() {
            return auxptyName;
        }
    }
}
