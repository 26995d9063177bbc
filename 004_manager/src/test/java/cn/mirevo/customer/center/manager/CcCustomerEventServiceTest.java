/*
 * Integration tests for CcCustomerEventService, which stores customer events and returns them
 * through list and count. Stored events show up only some time after a write returns, so the tests
 * call poll until the expected count or content appears. Queries narrow by customer, then by event
 * type with module types, or by a field path and value. Each test makes its own customer from a
 * fresh mobile.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.event.AccessInfo;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.dto.req.event.EventListQueryParams;
import cn.mirevo.customer.center.dto.req.event.EventModule;
import cn.mirevo.customer.center.dto.req.event.EventQueryParams;
import cn.mirevo.customer.center.dto.resp.EventListResp;
import cn.mirevo.customer.center.dto.resp.EventResp;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CcCustomerEventServiceTest extends DubboTestBase {

    private static final long BIZ = 1001L;

    /**
     * Builds an event for business 1001, stamped with the current time. It is static and
     * package-visible.
     */
    static CustomerEventReq event(String customerNum, String eventType, EventData data) {
        CustomerEventReq req = new CustomerEventReq();
        req.setBizId(BIZ);
        req.setCustomerNum(customerNum);
        req.setEventType(eventType);
        req.setEventTime(new Date());
        req.setEventData(data);
        return req;
    }

    /**
     * A null eventType leaves typeParams unset, so the query covers every type for the customer.
     * Otherwise it holds one type with a single module type.
     */
    static EventQueryParams query(long bizId, String customerNum, String eventType, String moduleType) {
        EventQueryParams params = new EventQueryParams();
        params.setBizId(bizId);
        params.setCustomerNum(customerNum);
        if (eventType != null) {
            EventListQueryParams type = new EventListQueryParams();
            type.setEventType(eventType);
            type.setModuleTypes(Lists.newArrayList(moduleType));
            params.setTypeParams(Lists.newArrayList(type));
        }
        return params;
    }

    /**
     * accessNum may be null, as for the order_pay event and most events below.
     */
    private static EventData visit(String accessNum, String moduleType) {
        EventData data = new EventData();
        data.setAccessNum(accessNum);
        EventModule module = new EventModule();
        module.setType(moduleType);
        data.setModule(module);
        return data;
    }

    private String newCustomer() {
        return reference(CcCustomerNumService.class).getCustomerNumByMobile(BIZ, freshMobile());
    }

    @Test
    void addedEventsAreListedAndCountedByTypeFieldAndPage() throws Exception {
        CcCustomerEventService service = reference(CcCustomerEventService.class);
        String num = newCustomer();
        String accessNum = fresh("acc");
        service.add(event(num, "page_visit", visit(accessNum, "article")));
        service.add(event(num, "order_pay", visit(null, "shop")));

        // This first count waits until both events are visible; the reads after it assume they
        // are.
        assertEquals(2, (int) poll(() -> service.count(query(BIZ, num, null, null)), n -> n == 2));
        List<EventResp> visits = service.list(query(BIZ, num, "page_visit", "article")).getList();
        assertEquals(1, visits.size());
        assertEquals(accessNum, visits.get(0).getEventData().getAccessNum());
        assertEquals(1, service.count(query(BIZ, num, "order_pay", "shop")));

        EventQueryParams byField = query(BIZ, num, null, null);
        // Filters on a path into the stored event, here the exact accessNum. A PageDto makes list
        // fill in page totals as well as items.
        byField.setField("eventData.accessNum.keyword");
        byField.setValue(accessNum);
        byField.setPageDto(new PageDto());
        EventListResp page = service.list(byField);
        // Only the page_visit event carries this accessNum, so the page has one item and a total
        // count of 1.
        assertEquals(List.of(1, 1), List.of(page.getList().size(), page.getPageDto().getCount()));
        assertEquals(1, service.count(byField));
    }

    @Test
    void listAndCountOfACustomerWithoutRowsShowNoOtherCustomersEvents() throws Exception {
        CcCustomerEventService service = reference(CcCustomerEventService.class);
        // stranger has no customer row at all; its queries must stay empty rather than widen to
        // other customers of the business.
        String stranger = fresh("x");
        String other = newCustomer();
        service.add(event(other, "page_visit", visit(null, "article")));
        // Waits until other's event is visible, so an empty result for stranger is not just a
        // timing effect.
        poll(() -> service.count(query(BIZ, other, null, null)), n -> n == 1);
        assertTrue(service.list(query(BIZ, stranger, null, null)).getList().isEmpty());
        assertEquals(0, service.count(query(BIZ, stranger, null, null)));
    }

    @Test
    void addBindRelationStoresTheHigherRankedIdFirstWithTheCustomersName() throws Exception {
        CcCustomerEventService service = reference(CcCustomerEventService.class);
        String num = newCustomer();
        CustomerDetailReq detail = new CustomerDetailReq();
        detail.setBizId(BIZ);
        detail.setCustomerNum(num);
        detail.setName("Bound One");
        detail.setCoverValue(1);
        // coverValue 1 makes sure the name is written, since the stored bind event is expected to
        // carry it.
        reference(CcCustomerDetailService.class).add(detail);

        EventData data = new EventData();
        // A mobile of type 1 is given as id1 and a contact of type 0 as id2; the stored event must
        // hold the type 0 id first.
        data.setId1("13800009999");
        data.setId1Type(1);
        data.setId2("wm-contact-x");
        data.setId2Type(0);
        service.addBindRelation(event(num, null, data));

        // Bind events are queried as type bind_relations, with the two id types joined as the
        // module type: types 1 and 0 give 0,1.
        List<EventResp> found = poll(() -> service.list(query(BIZ, num, "bind_relations", "0,1")).getList(),
                l -> !l.isEmpty());
        assertEquals(1, found.size());
        EventData stored = found.get(0).getEventData();
        assertEquals(List.of("wm-contact-x", 0, "13800009999", 1, "Bound One"),
                List.of(stored.getId1(), stored.getId1Type(), stored.getId2(), stored.getId2Type(), stored.getName()));
    }

    @Test
    void addBatchAndAddBindRelationsIndexEveryItemUnderTheGivenSource() throws Exception {
        CcCustomerEventService service = reference(CcCustomerEventService.class);
        String num = newCustomer();
        service.addBatch(BIZ, "batch-src", Lists.newArrayList(event(num, "page_visit", visit(null, "a")),
                event(num, "page_visit", visit(null, "b"))));
        EventData ids = new EventData();
        ids.setId1("h5-cookie");
        ids.setId1Type(5);
        ids.setId2("wx-official-1001");
        ids.setId2Type(2);
        service.addBindRelations(BIZ, "repair-src", Lists.newArrayList(event(num, "any", ids)));

        List<EventResp> all = poll(() -> service.list(query(BIZ, num, null, null)).getList(), l -> l.size() == 3);
        // Each item is stored under the source passed to the batch call, since the requests
        // themselves set none.
        assertEquals(List.of("batch-src", "batch-src", "repair-src"),
                all.stream().map(EventResp::getSource).sorted().collect(Collectors.toList()));
        EventData bind = all.stream().filter(e -> "repair-src".equals(e.getSource())).findFirst().get().getEventData();
        // Types 5 and 2 are stored as 2,5, and the type 2 id, given as id2, moves into id1, the
        // same lower-type-first order as above.
        assertEquals(List.of("2,5", "wx-official-1001"), List.of(bind.getBindRelationsType(), bind.getId1()));
    }

    @Test
    void updateVisitPageStoresAccessInfoAndMergesLaterOrderData() throws Exception {
        CcCustomerEventService service = reference(CcCustomerEventService.class);
        String num = newCustomer();
        String accessNum = fresh("acc");
        CustomerEventReq visit = event(num, "page_visit", visit(accessNum, "article"));
        visit.setSource("h5");
        service.add(visit);
        poll(() -> service.count(query(BIZ, num, null, null)), n -> n == 1);

        AccessInfo access = new AccessInfo();
        access.setVisitBeginTime(new Date(System.currentTimeMillis() - 30000));
        access.setVisitEndTime(new Date());
        access.setStayTime(30L);
        access.setFinishPercent(80);
        visit.getEventData().setAccessInfo(access);
        // The first update adds access info to the stored visit. The poll waits until it shows, so
        // the next update finds it.
        service.updateVisitPage(visit);
        poll(() -> service.list(query(BIZ, num, null, null)).getList().get(0).getEventData().getAccessInfo(),
                a -> a != null);

        // The second update sends only an order number. The stored event must keep the 30 second
        // stay and 80 percent from the first update, so updateVisitPage merges rather than
        // replaces.
        visit.getEventData().setAccessInfo(null);
        visit.getEventData().setOrderNo("TO-1001-0001");
        service.updateVisitPage(visit);

        EventData stored = poll(() -> service.list(query(BIZ, num, null, null)).getList().get(0).getEventData(),
                d -> "TO-1001-0001".equals(d.getOrderNo()));
        assertEquals("TO-1001-0001", stored.getOrderNo());
        assertEquals(List.of(30L, 80), List.of(stored.getAccessInfo().getStayTime(), stored.getAccessInfo().getFinishPercent()));
    }
}
