// Stand-in for the SCRM's ScrmSkuService (com.syrizo.scrm.common.service): the SKUs in
// stand-in-data.json and their product ids in the finance system; syncing a SKU that has none gives it
// a new id (from 7101 up), kept in memory.
package stubs.servers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syrizo.scrm.common.service.ScrmSkuService;

class ScrmSkuStandIn implements ScrmSkuService {

    private static final Logger log = LoggerFactory.getLogger(ScrmSkuStandIn.class);

    private final StandInData data;
    /** SKU number to product id, for the SKUs synced here. */
    private final Map<String, Long> synced = new ConcurrentHashMap<>();
    private final AtomicLong nextProductId = new AtomicLong(7101);

    ScrmSkuStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public Map<String, Long> queryYyProductIdByProductIds(List<String> skuNos) {
        Map<String, Long> ids = new HashMap<>();
        if (skuNos != null) {
            for (String skuNo : skuNos) {
                Long id = productId(skuNo);
                if (id != null) {
                    ids.put(skuNo, id);
                }
            }
        }
        return ids;
    }

    @Override
    public Long syncProduct2Yy(String skuNo) {
        if (data.skus().stream().noneMatch(s -> s.skuNo().equals(skuNo))) {
            return null;
        }
        Long id = productId(skuNo);
        if (id == null) {
            id = synced.computeIfAbsent(skuNo, k -> nextProductId.getAndIncrement());
            log.info("stand-in: SKU {} synced to the finance system as product {}", skuNo, id);
        }
        return id;
    }

    private Long productId(String skuNo) {
        return data.skus().stream().filter(s -> s.skuNo().equals(skuNo)).findFirst()
                .map(s -> s.yyProductId() != null ? s.yyProductId() : synced.get(skuNo)).orElse(null);
    }
}
