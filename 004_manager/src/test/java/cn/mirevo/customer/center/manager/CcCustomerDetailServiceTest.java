/*
 * Integration tests for CcCustomerDetailService in business 1001. Results are read back from
 * customer_detail_1001 and customer_1001 with JdbcTemplate, and from the CRM leads service through
 * its Dubbo reference. The tests cover add keeping stored values unless coverValue is 1, addBatch,
 * and updates applied across customer numbers linked by CcCustomerNumService. They also cover
 * channel assignment, whose result is polled for, decoding of AES-encrypted Youzan buyer data, and
 * creating leads from orders. The AES key comes from the scrm.electricity.yz.aesKey property.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.common.collect.Lists;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

class CcCustomerDetailServiceTest extends DubboTestBase {

    private static final long BIZ = 1001L;
    private static final String CORP = "ww-corp-1001";

    @Autowired
    private JdbcTemplate jdbc;
    /** The program's Dubbo reference to the CRM stand-in: where leads end up. */
    @Autowired
    private CrmLeadsService crmLeadsService;
    @Value("${scrm.electricity.yz.aesKey}")
    private String aesKey;

    private Map<String, Object> detail(String customerNum) {
        // queryForMap expects exactly one row, so it throws when the number has no detail row.
        return jdbc.queryForMap("SELECT * FROM customer_detail_1001 WHERE customer_num = ?", customerNum);
    }

    private static CustomerDetailReq req(String customerNum, String name, String area, String channelId, Integer gender) {
        CustomerDetailReq req = new CustomerDetailReq();
        req.setBizId(BIZ);
        req.setCustomerNum(customerNum);
        req.setName(name);
        req.setArea(area);
        req.setChannelId(channelId);
        req.setGender(gender);
        return req;
    }

    @Test
    void addCreatesThenOnlyFillsEmptyFieldsUnlessAskedToCover() {
        CcCustomerDetailService service = reference(CcCustomerDetailService.class);
        String num = fresh("d");
        service.add(req(num, "Ann", "Shanghai", "ch-a", 0));
        // The request carries no corp_id; the service derives it from bizId 1001.
        assertEquals(CORP, detail(num).get("corp_id"));

        CustomerDetailReq again = req(num, "Bob", "Beijing", "ch-b", 1);
        again.setAvatar("avatar-2");
        service.add(again);
        Map<String, Object> row = detail(num);
        // The second add leaves the stored name, area and channel untouched but sets the empty
        // avatar. The test also expects gender to go from 0 to 1, so a stored 0 does not block the
        // update.
        assertEquals(Arrays.asList("Ann", "Shanghai", "ch-a", 1, "avatar-2"),
                Arrays.asList(row.get("name"), row.get("area"), row.get("channel_id"), row.get("gender"), row.get("avatar")));

        // With coverValue 1, the same request overwrites non-empty fields, so the name becomes
        // Bob.
        again.setCoverValue(1);
        service.add(again);
        assertEquals("Bob", detail(num).get("name"));
    }

    @Test
    void addBatchUpdatesKnownNumbersKeepsTheirPromoterAndInsertsNewOnes() {
        CcCustomerDetailService service = reference(CcCustomerDetailService.class);
        String known = fresh("d");
        String unknown = fresh("d");
        CustomerDetailReq first = req(known, "Old", null, null, null);
        first.setPromoterId(7L);
        service.add(first);

        CustomerDetailReq update = req(known, "New", "Hangzhou", null, 2);
        update.setPromoterId(9L);
        // One call carries a number that already has a row and one that has none.
        service.addBatch(BIZ, Lists.newArrayList(update, req(unknown, "Other", null, null, null)));

        Map<String, Object> row = detail(known);
        // Unlike plain add, addBatch overwrites the stored name (Old becomes New) and sets area
        // and gender. promoter_id stays 7 rather than 9.
        assertEquals(Arrays.asList("New", "Hangzhou", 2, 7L),
                Arrays.asList(row.get("name"), row.get("area"), row.get("gender"), row.get("promoter_id")));
        assertEquals("Other", detail(unknown).get("name"));
    }

    @Test
    void updateAndQueryDetailsGoThroughTheGroupsMainNumber() {
        CcCustomerDetailService service = reference(CcCustomerDetailService.class);
        CcCustomerNumService nums = reference(CcCustomerNumService.class);
        String contactId = fresh("wm-");
        String mobile = freshMobile();
        // One bind call links a contact number and a mobile number. The update below goes to the
        // mobile number and is expected to show on both.
        nums.bindWeworkContactAndMobile(BIZ, contactId, mobile, "");
        String contactNum = nums.getCustomerNumByWeworkContactId(BIZ, contactId, null);
        String mobileNum = nums.getCustomerNumByMobile(BIZ, mobile);

        ModMobileReq mod = new ModMobileReq();
        mod.setBizId(BIZ);
        mod.setCustomerNum(mobileNum);
        mod.setName("Grouped");
        mod.setDescription("likes CPA");
        service.updateCustomerDetail(mod, CORP);

        CustomerDetailResp one = service.queryCustomerDetail(BIZ, mobileNum);
        assertEquals(Arrays.asList("Grouped", "likes CPA"), Arrays.asList(one.getName(), one.getRemark()));
        Map<String, String> names = service.queryCustomerDetails(BIZ, Lists.newArrayList(contactNum, mobileNum)).stream()
                .collect(Collectors.toMap(CustomerDetailResp::getCustomerNum, CustomerDetailResp::getName));
        // Both numbers report Grouped, although only mobileNum was passed to updateCustomerDetail.
        assertEquals(Map.of(contactNum, "Grouped", mobileNum, "Grouped"), names);

        // A number without any detail row gets one, under the given corpId.
        String bare = fresh("d");
        // Reuses mod for a number with no detail row: updateCustomerDetail inserts one, taking
        // corp_id from its second argument.
        mod.setCustomerNum(bare);
        service.updateCustomerDetail(mod, CORP);
        assertEquals(Arrays.asList("Grouped", CORP), Arrays.asList(detail(bare).get("name"), detail(bare).get("corp_id")));
    }

    @Test
    void channelAssignmentFillsEmptyChannelsFromContactsAndLeads() throws Exception {
        CcCustomerDetailService service = reference(CcCustomerDetailService.class);
        CcCustomerNumService nums = reference(CcCustomerNumService.class);
        String mobile = freshMobile();
        CrmLeadsReq leads = new CrmLeadsReq();
        leads.setCorpId(CORP);
        leads.setMobile(mobile);
        leads.setChannelId(4106L);
        // A CRM lead with channel 4106 exists for the mobile, while the new contact number gets no
        // lead.
        crmLeadsService.addLeads(leads);
        String mobileNum = nums.getCustomerNumByMobile(BIZ, mobile);
        String contactNum = nums.getCustomerNumByWeworkContactId(BIZ, fresh("wm-"), null);

        // channel_id is filled only after channelAssignment returns, so the loop checks every 300
        // ms for up to 20 seconds until both rows have a channel.
        service.channelAssignment(BIZ);
        long end = System.currentTimeMillis() + 20000;
        while ((detail(contactNum).get("channel_id") == null || detail(mobileNum).get("channel_id") == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(300);
        }
        // The number without a lead gets scrmSync, while the mobile's customer gets a different
        // channel, ch-1001-wechat-ad, from its lead.
        assertEquals("scrmSync", detail(contactNum).get("channel_id"));
        assertEquals("ch-1001-wechat-ad", detail(mobileNum).get("channel_id"));
    }

    private String aes(String plain) throws Exception {
        // Encrypts with AES/ECB and PKCS5 padding, using the UTF-8 key bytes directly as the key
        // and Base64 for output. init throws unless the key is 16, 24 or 32 bytes long.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private CustomerDetailReq youzanOrder(String mobile, String name) throws Exception {
        CustomerDetailReq req = new CustomerDetailReq();
        req.setBizId(BIZ);
        // platformCode 1 is the Youzan case; the buyer's mobile and name travel only in encrypted
        // form.
        req.setPlatformCode(1);
        req.setEncodeMobile(aes(mobile));
        req.setEncodeName(aes(name));
        return req;
    }

    @Test
    void syncElectricPlatformCustomerDecodesYouzanBuyerIntoACustomer() throws Exception {
        String mobile = freshMobile();
        String num = reference(CcCustomerDetailService.class).syncElectricPlatformCustomer(youzanOrder(mobile, "Yz Buyer"));
        assertNotNull(num);
        // The decoded mobile becomes a customer row keyed by id_type 1, and the returned num must
        // be that row's num.
        assertEquals(num, jdbc.queryForObject("SELECT num FROM customer_1001 WHERE id_type = 1 AND id1 = ?", String.class, mobile));
        assertEquals("Yz Buyer", detail(num).get("name"));
    }

    @Test
    void addOrderLeadsAddsATradeSyncLeadForTheBuyer() {
        String mobile = freshMobile();
        CustomerDetailReq order = new CustomerDetailReq();
        order.setBizId(BIZ);
        order.setMobile(mobile);
        order.setName("Lead Buyer");
        order.setUserId(2001L);
        order.setTradeAmount(9900L);
        reference(CcCustomerDetailService.class).addOrderLeads(order);

        CrmLeadsInfoReq query = new CrmLeadsInfoReq();
        query.setCorpId(CORP);
        query.setMobile(mobile);
        CrmLeadsInfoResp lead = crmLeadsService.getLeads(query);
        assertNotNull(lead, "no lead for the buyer");
        // A lead created from an order is expected under channel 4102, unlike the 4106 lead added
        // directly in the channel test.
        assertEquals(4102L, lead.getChannelId());
    }
}
