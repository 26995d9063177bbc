/*
 * Tests of the order-setting service, which stores a business's order form (custom and built-in
 * sources, extend fields, required flags), and of the logistic service, which replaces an order's
 * tracking rows. The setting tests share business 1002 with other runs, so they start from the
 * sources already stored and only add fresh ones. The logistics tests use BIZ from
 * CustomerJobsTestBase and read the rows back in sorted order with trackingNos.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.EntryOrderConfigReq;
import cn.mirevo.customer.center.dto.req.order.LogisticsReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.EntryOrderConfigresp;
import cn.mirevo.customer.center.service.CcCustomerOrderSettingService;
import cn.mirevo.customer.center.service.CcLogisticService;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OrderSettingAndLogisticTest extends CustomerJobsTestBase {

    /**
     * A business other than BIZ, used only for the setting tests.
     */
    private static final long SETTING_BIZ = 1002L;
    private static final String BUILT_IN_SOURCE = "交易中心订单";

    private static List<String> names(List<DynamicFieldDto> fields) {
        return fields.stream().map(DynamicFieldDto::getName).collect(Collectors.toList());
    }

    /**
     * Custom sources are kept with generated keys; a built-in one sent along is not stored twice;
     * one no order uses can be removed.
     */
    @Test
    void orderSettingStoresTheFormAndGetOrderSettingReadsIt() {
        CcCustomerOrderSettingService service = reference(CcCustomerOrderSettingService.class);
        EntryOrderConfigresp before = service.getOrderSetting(SETTING_BIZ, "ww-corp-1002");
        // Keeps only the custom sources (isDefault not 1) so that saving does not remove sources
        // other runs rely on; a null list becomes an empty mutable list that can be added to.
        List<String> sources = before.getSources() == null ? Lists.newArrayList() : before.getSources().stream()
                .filter(f -> !Objects.equals(f.getIsDefault(), 1)).map(DynamicFieldDto::getName)
                .collect(Collectors.toCollection(Lists::newArrayList));
        String source = fresh("src-");
        String extend = fresh("ext-");
        sources.add(source);
        // The built-in name is sent along to check that it is not stored a second time.
        sources.add(BUILT_IN_SOURCE);

        EntryOrderConfigReq req = new EntryOrderConfigReq();
        req.setBizId(SETTING_BIZ);
        req.setCorpId("ww-corp-1002");
        req.setUserId(2101L);
        // req keeps this same list object, so changing sources later changes what the next save
        // sends.
        req.setSources(sources);
        req.setExtendFieldRequire(1);
        req.setExtendField(Lists.newArrayList(extend));
        req.setMobileRequire(1);
        String num = service.orderSetting(req);
        // queryForObject also requires exactly one order_dictionary row for the business.
        assertEquals(num, jdbc.queryForObject("SELECT num FROM order_dictionary WHERE biz_id = 1002", String.class));

        EntryOrderConfigresp after = service.getOrderSetting(SETTING_BIZ, "ww-corp-1002");
        DynamicFieldDto stored = after.getSources().stream().filter(f -> f.getName().equals(source)).findFirst()
                .orElseThrow();
        // A custom source gets a generated key starting with "source_".
        assertTrue(stored.getKey().startsWith("source_"));
        assertEquals(1, names(after.getSources()).stream().filter(BUILT_IN_SOURCE::equals).count());
        assertEquals(List.of(extend), names(after.getExtendField()));
        assertEquals(1, after.getMobileRequire());
        // nameRequire was never set on the request, so it reads back as 0.
        assertEquals(0, after.getNameRequire());

        // Swaps the stored source for a new one in place; saving req again drops the old source,
        // which no order uses.
        sources.set(sources.indexOf(source), fresh("src-"));
        service.orderSetting(req);
        assertFalse(names(service.getOrderSetting(SETTING_BIZ, "ww-corp-1002").getSources()).contains(source));
    }

    @Test
    void aBusinessWithoutCustomSourcesIsOfferedTheBuiltInOnes() {
        CcCustomerOrderSettingService service = reference(CcCustomerOrderSettingService.class);
        // A random bizId stands for a business with no setting stored, which is still offered the
        // built-in source.
        assertTrue(names(service.getOrderSetting(freshId(), "ww-corp-new").getSources()).contains(BUILT_IN_SOURCE));
    }

    /**
     * bizId may be null; the tests use null to build an entry the service drops.
     */
    private static LogisticsReq logistic(Long bizId, String orderNo, String trackingNo) {
        LogisticsReq req = new LogisticsReq();
        req.setBizId(bizId);
        req.setOrderNo(orderNo);
        req.setTrackingNo(trackingNo);
        req.setCompany("SF");
        return req;
    }

    private List<String> trackingNos(String orderNo) {
        // Sorting by tracking number makes the list comparable with fixed expectations such as
        // [T1, T2].
        return jdbc.queryForList("SELECT tracking_no FROM order_logistic WHERE order_no = ? ORDER BY tracking_no",
                String.class, orderNo);
    }

    /** The valid entries replace the order's logistics; invalid ones are dropped, even all of them. */
    @Test
    void addLogisticReplacesTheOrdersLogistics() {
        CcLogisticService service = reference(CcLogisticService.class);
        String orderNo = fresh("ON-");
        String dropped = fresh("ON-");
        // Two valid entries and one with no bizId, sent in one call.
        service.addLogistic(Lists.newArrayList(logistic(BIZ, orderNo, "T1"), logistic(BIZ, orderNo, "T2"),
                logistic(null, dropped, "T3")));
        assertEquals(List.of("T1", "T2"), trackingNos(orderNo));
        // The dropped entry leaves its order with no rows at all.
        assertEquals(List.of(), trackingNos(dropped));

        service.addLogistic(Lists.newArrayList(logistic(BIZ, orderNo, "T4")));
        // The second call replaces T1 and T2 with T4 rather than adding to them.
        assertEquals(List.of("T4"), trackingNos(orderNo));

        service.addLogistic(Lists.newArrayList(logistic(null, orderNo, "T5")));
        // When every entry is invalid, nothing is replaced and T4 stays.
        assertEquals(List.of("T4"), trackingNos(orderNo));
    }
}
