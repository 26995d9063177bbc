// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.List;
import java.util.Map;

public interface ScrmSkuService {

    /** SKU number to its product id in the finance system (YonYou), for the SKUs synced there. */
    Map<String, Long> queryYyProductIdByProductIds(List<String> skuNos);

    /** Syncs the SKU to the finance system; its product id there, or null. */
    Long syncProduct2Yy(String skuNo);
}
