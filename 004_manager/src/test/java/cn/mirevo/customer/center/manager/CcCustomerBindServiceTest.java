/*
 * Integration tests that call CcCustomerBindService through a Dubbo reference and check the stored
 * rows directly in the per-business table customer_binding_<bizId> with JdbcTemplate. They cover
 * three behaviours: setBinding inserting and then updating the same row, batchSetBinding matching
 * existing bindings by work account or by user id alone, and cancelBind acting on a whole
 * business. Each check filters by customer numbers taken from fresh.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;
import cn.mirevo.customer.center.dto.req.CustomerBindReq;
import cn.mirevo.customer.center.dto.req.SetBindingReq;
import cn.mirevo.customer.center.dto.resp.CustomerBindingResp;
import cn.mirevo.customer.center.service.CcCustomerBindService;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class CcCustomerBindServiceTest extends DubboTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Builds a request with source crm. Either userId or weworkUserNum may be null, and the tests
     * use both shapes.
     */
    private static SetBindingReq req(long bizId, String customerNum, Long userId, String weworkUserNum) {
        SetBindingReq req = new SetBindingReq();
        req.setBizId(bizId);
        req.setSource("crm");
        req.setCustomerNum(customerNum);
        req.setUserId(userId);
        req.setWeworkUserNum(weworkUserNum);
        return req;
    }

    private List<Map<String, Object>> rows(String table, String customerNum) {
        // The table name is concatenated because a JDBC placeholder cannot stand for a table.
        // Ordering by id makes get(0) the earliest inserted row.
        return jdbc.queryForList("SELECT * FROM " + table + " WHERE customer_num = ? ORDER BY id", customerNum);
    }

    @Test
    void setBindingInsertsThenUpdatesTheSameRowAndBindingReadsIt() {
        CcCustomerBindService service = reference(CcCustomerBindService.class);
        String customerNum = fresh("b");
        SetBindingReq req = req(1001L, customerNum, 2001L, null);
        service.setBinding(req);
        List<Map<String, Object>> rows = rows("customer_binding_1001", customerNum);
        assertEquals(1, rows.size());
        // The request sets no corp_id, so the service fills it in from the business; for bizId
        // 1001 the test expects ww-corp-1001.
        assertEquals("ww-corp-1001", rows.get(0).get("corp_id"));

        List<CustomerBindingResp> found = service.binding(req);
        assertEquals(1, found.size());
        assertEquals(2001L, found.get(0).getUserId());

        // Resending the same request with a work account and soft-delete fields must update the
        // existing row rather than add a second one.
        req.setWeworkUserNum("zhangsan");
        req.setIsDeleted(1);
        req.setDeleteTime(new Date());
        service.setBinding(req);
        rows = rows("customer_binding_1001", customerNum);
        assertEquals(1, rows.size());
        assertEquals(List.of("zhangsan", 1), List.of(rows.get(0).get("wework_user_num"), rows.get(0).get("is_deleted")));
        assertNotNull(rows.get(0).get("delete_time"));
    }

    @Test
    void batchSetBindingUpdatesMatchedBindingsAndInsertsTheRest() {
        CcCustomerBindService service = reference(CcCustomerBindService.class);
        String customerNum = fresh("b");
        // Stores a binding that has only a work account, lisi, for the unbind item below to match.
        service.setBinding(req(1001L, customerNum, null, "lisi"));

        CustomerBindReq unbind = new CustomerBindReq();
        unbind.setCustomerNum(customerNum);
        unbind.setWeworkUserNum("lisi");
        unbind.setIsDeleted(1);
        unbind.setDeleteTime(new Date());
        CustomerBindReq added = new CustomerBindReq();
        added.setCustomerNum(customerNum);
        added.setUserId(2003L);
        BatchSetBindingReq batch = new BatchSetBindingReq();
        batch.setBizId(1001L);
        batch.setSource("crm");
        batch.setList(Lists.newArrayList(unbind, added));
        service.batchSetBinding(batch);

        List<Map<String, Object>> rows = rows("customer_binding_1001", customerNum);
        // The unbind item updated the first row. The added item matched nothing, so it became a
        // second row, with is_deleted 0, source and corp_id filled in by the service.
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).get("is_deleted"));
        assertEquals(List.of(2003L, 0, "crm", "ww-corp-1001"), List.of(rows.get(1).get("user_id"),
                rows.get(1).get("is_deleted"), rows.get(1).get("source"), rows.get(1).get("corp_id")));

        // a stored binding with both user id and work account is found by the user id alone
        String bothNum = fresh("b");
        service.setBinding(req(1001L, bothNum, 2004L, "wangwu"));
        CustomerBindReq byUser = new CustomerBindReq();
        byUser.setCustomerNum(bothNum);
        byUser.setUserId(2004L);
        byUser.setIsDeleted(1);
        byUser.setDeleteTime(new Date());
        batch.setList(Lists.newArrayList(byUser));
        service.batchSetBinding(batch);
        rows = rows("customer_binding_1001", bothNum);
        // Still one row: the item carrying only user id 2004 updated the binding stored with both
        // user id and work account.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).get("is_deleted"));
    }

    @Test
    void cancelBindUnbindsEveryBindingOfTheBusiness() {
        CcCustomerBindService service = reference(CcCustomerBindService.class);
        String customerNum = fresh("b");
        service.setBinding(req(1002L, customerNum, 2101L, "zhaoliu"));
        // cancelBind takes only the bizId, so every binding in customer_binding_1002 is
        // soft-deleted, including this one.
        service.cancelBind(1002L);
        Map<String, Object> row = rows("customer_binding_1002", customerNum).get(0);
        assertEquals(1, row.get("is_deleted"));
        assertNotNull(row.get("delete_time"));
    }
}
