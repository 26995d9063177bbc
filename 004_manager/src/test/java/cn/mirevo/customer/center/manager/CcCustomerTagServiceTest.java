/*
 * Tests the tag service, with liveTags reading a customer's non-deleted tag ids. setTags and
 * updateAllTag replace a customer's tags, and attachTag adds and removes single tags. batchSetTags
 * writes a tag set per item, and transferCustomerTag moves tags from the listed customers to a
 * main one.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.customer.center.dto.req.AttachAllTag;
import cn.mirevo.customer.center.dto.req.AttachTagReq;
import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.CustomerTagReq;
import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.service.CcCustomerTagService;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.jupiter.api.Test;

class CcCustomerTagServiceTest extends CustomerJobsTestBase {

    /**
     * Tag ids that getTags resolves to names, as the VIP case shows.
     */
    private static final String VIP = "tag-1001-vip";
    private static final String NEW = "tag-1001-new";

    private static SetTagReq setTagReq(String customerNum, List<String> tagIds) {
        SetTagReq req = new SetTagReq();
        req.setBizId(BIZ);
        req.setSource("scrm");
        req.setCustomerNum(customerNum);
        req.setTagIds(tagIds);
        return req;
    }

    /** Setting again replaces the scope's tags, also when no WeWork user or product line is given. */
    @Test
    void setTagsReplacesTheScopeAndGetTagsNamesThem() {
        CcCustomerTagService service = reference(CcCustomerTagService.class);
        String customer = newCustomer();
        service.setTags(setTagReq(customer, Lists.newArrayList(VIP, NEW)));
        assertEquals(List.of(NEW, VIP), liveTags(customer));

        // Setting only VIP drops NEW instead of adding to the earlier set.
        service.setTags(setTagReq(customer, Lists.newArrayList(VIP)));
        assertEquals(List.of(VIP), liveTags(customer));
        // getTags with null tag ids returns the stored tags with their names.
        assertEquals(List.of(new IdAndNameDto(VIP, "VIP")), service.getTags(setTagReq(customer, null)));

        String other = newCustomer();
        CustomerTagReq item = new CustomerTagReq();
        item.setCustomerNum(other);
        item.setUserId(2001L);
        item.setWeworkUserNum("zhangsan");
        item.setTagIds(Lists.newArrayList(NEW));
        BatchSetTagReq batch = new BatchSetTagReq();
        batch.setBizId(BIZ);
        batch.setSource("scrm");
        batch.setList(Lists.newArrayList(item));
        // The batch is run twice and still leaves one live row. That row holds the request's user
        // and weworkUserNum, plus the business's corp_id, which the request does not set.
        service.batchSetTags(batch);
        service.batchSetTags(batch);
        assertEquals(List.of(NEW), liveTags(other));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM customer_tag_1001 WHERE customer_num = ?"
                + " AND is_deleted = 0 AND user_id = 2001 AND wework_user_num = 'zhangsan' AND corp_id = 'ww-corp-1001'",
                Integer.class, other));
    }

    @Test
    void attachUpdateAllAndTransferMoveTags() {
        CcCustomerTagService service = reference(CcCustomerTagService.class);
        String customer = newCustomer();
        service.setTags(setTagReq(customer, Lists.newArrayList(VIP)));

        AttachTagReq attach = new AttachTagReq();
        attach.setBizId(BIZ);
        attach.setSource("crm");
        attach.setCustomerNum(customer);
        // Adding VIP again while it is present does not duplicate it. The crm source differs from
        // setTags' scrm, yet the result shows in the same live list.
        attach.setAddTagIds(Lists.newArrayList(NEW, VIP));
        service.attachTag(attach);
        assertEquals(List.of(NEW, VIP), liveTags(customer));
        attach.setAddTagIds(null);
        // With the add ids null, only the removal runs.
        attach.setRemoveTagIds(Lists.newArrayList(VIP));
        service.attachTag(attach);
        assertEquals(List.of(NEW), liveTags(customer));

        AttachAllTag all = new AttachAllTag();
        all.setBizId(BIZ);
        all.setSource("scrm");
        all.setCustomerNum(customer);
        all.setAllTagIds(Lists.newArrayList(VIP));
        service.updateAllTag(all);
        assertEquals(List.of(VIP), liveTags(customer));

        String main = newCustomer();
        // The customer's tags move to main, and none stay live on the customer.
        service.transferCustomerTag(BIZ, main, Lists.newArrayList(customer));
        assertEquals(List.of(), liveTags(customer));
        assertEquals(List.of(VIP), liveTags(main));
    }
}
