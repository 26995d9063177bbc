/*
 * Tests the stage service by reading customer_stage_1001 directly, checking that a customer keeps
 * one stage row per scope. setStage and batchSetStage write or overwrite that row, and updateStage
 * moves rows from one customer number to another. fixStage removes duplicate rows and keeps the
 * most recently updated one.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.CustomerStageReq;
import cn.mirevo.customer.center.dto.req.SetStageReq;
import cn.mirevo.customer.center.service.CcCustomerStageService;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CcCustomerStageServiceTest extends CustomerJobsTestBase {

    /**
     * Rows of one customer in id order, with the columns the assertions compare.
     */
    private List<Map<String, Object>> stages(String customerNum) {
        return jdbc.queryForList("SELECT id, stage_id, remark, update_time FROM customer_stage_1001 WHERE customer_num = ?"
                + " ORDER BY id", customerNum);
    }

    @Test
    void setStageAndBatchSetStageUpsertOneRowPerScope() throws InterruptedException {
        CcCustomerStageService service = reference(CcCustomerStageService.class);
        String customer = newCustomer();
        SetStageReq req = new SetStageReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setCustomerNum(customer);
        req.setUserId(2001L);
        req.setStageId(11L);
        service.setStage(req);
        // The second call in the same scope updates the single row: its stage and remark replace
        // the first ones.
        req.setStageId(12L);
        req.setRemark("second");
        service.setStage(req);
        List<Map<String, Object>> rows = stages(customer);
        assertEquals(1, rows.size());
        assertEquals(12L, ((Number) rows.get(0).get("stage_id")).longValue());
        assertEquals("second", rows.get(0).get("remark"));

        // Waits over a second so the batch's update_time can be strictly later even if the column
        // keeps whole seconds.
        Thread.sleep(1100);
        String other = newCustomer();
        // Same customer and user as before, so the batch updates the existing row; the second item
        // is a new customer with no user id and gets a new row.
        CustomerStageReq same = new CustomerStageReq();
        same.setCustomerNum(customer);
        same.setUserId(2001L);
        same.setStageId(13L);
        CustomerStageReq added = new CustomerStageReq();
        added.setCustomerNum(other);
        added.setStageId(21L);
        BatchSetStageReq batch = new BatchSetStageReq();
        batch.setBizId(BIZ);
        batch.setSource("scrm");
        batch.setList(Lists.newArrayList(same, added));
        service.batchSetStage(batch);
        List<Map<String, Object>> updated = stages(customer);
        assertEquals(1, updated.size());
        assertEquals(13L, ((Number) updated.get(0).get("stage_id")).longValue());
        assertTrue(((Timestamp) updated.get(0).get("update_time")).after((Timestamp) rows.get(0).get("update_time")),
                "batchSetStage stamps the update");
        assertEquals(21L, ((Number) stages(other).get(0).get("stage_id")).longValue());
    }

    @Test
    void updateStageMovesRowsAndFixStageKeepsTheNewestDuplicate() {
        CcCustomerStageService service = reference(CcCustomerStageService.class);
        String oldNum = newCustomer();
        String newNum = newCustomer();
        SetStageReq req = new SetStageReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setCustomerNum(newNum);
        req.setStageId(31L);
        service.setStage(req);
        req.setCustomerNum(oldNum);
        req.setStageId(32L);
        service.setStage(req);
        // oldNum's row at stage 32 moves to newNum and replaces newNum's own stage 31 instead of
        // adding a second row.
        service.updateStage(BIZ, oldNum, newNum);
        assertEquals(List.of(), stages(oldNum));
        List<Map<String, Object>> moved = stages(newNum);
        assertEquals(1, moved.size());
        assertEquals(32L, ((Number) moved.get(0).get("stage_id")).longValue());

        String dup = newCustomer();
        for (int i = 0; i < 3; i++) {
            // Inserts three rows for one scope, stage 40+i stamped 3-i minutes ago: i=2 gives
            // stage 42 one minute ago, the newest.
            jdbc.update("INSERT INTO customer_stage_1001 (biz_id, user_id, customer_num, stage_id, source, update_time)"
                    + " VALUES (1001, 2002, ?, ?, 'scrm', NOW() - INTERVAL ? MINUTE)", dup, 40 + i, 3 - i);
        }
        // fixStage takes no arguments and works over the table, leaving only this customer's stage
        // 42 row.
        service.fixStage();
        List<Map<String, Object>> left = stages(dup);
        assertEquals(1, left.size());
        assertEquals(42L, ((Number) left.get(0).get("stage_id")).longValue());
    }
}
