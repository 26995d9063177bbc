// The data that the stand-ins for the company services answer from: the businesses, users, departments,
// channels, schools, SKUs, tags, accounts, pay groups, trade orders, CRM customers and leads in
// stand-in-data.json. Read once; never changed (the stand-ins keep what they are sent elsewhere).
package stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

record StandInData(
        List<Business> businesses,
        List<User> users,
        List<Department> departments,
        List<Channel> channels,
        List<School> schools,
        List<Sku> skus,
        List<Tag> tags,
        List<OfficialAccount> officialAccounts,
        List<MiniProgram> miniPrograms,
        List<PayConfigGroup> payConfigGroups,
        List<TradeOrder> tradeOrders,
        List<CrmCustomer> crmCustomers,
        List<Leads> leads) {

    static final String RESOURCE = "/stand-in-data.json";

    record Business(Long id, String corpId) {
    }

    record User(Long id, Long bizId, String name, Long departId, String weworkUserNum, List<NewContact> newContacts) {
    }

    /** A WeWork contact that the user added, and when. */
    record NewContact(String contactId, Date addTime) {
    }

    record Department(Long id, Long bizId, String name, Long parentId) {
    }

    record Channel(Long id, Long bizId, String num, String name) {
    }

    record School(Long id, String name, String orgCode) {
    }

    /** yyProductId: the SKU's product id in the finance system, null until it is synced there. */
    record Sku(String skuNo, String name, Long yyProductId) {
    }

    record Tag(String corpId, String id, String name) {
    }

    record OfficialAccount(String appId, String nickName) {
    }

    record MiniProgram(String appId, String storeName) {
    }

    record PayConfigGroup(String corpId, String groupKey, String groupName) {
    }

    record TradeOrder(String corpId, String orderNo, String examTypeName, String performanceNodeName,
                      String salesNodeName) {
    }

    record CrmCustomer(Long bizId, String customerNum, String mobile, String netSchoolUserId, String areaCode,
                       String areaName, boolean addWechat, List<Binding> bindings) {
    }

    /** A CRM customer bound to a user in a product line, and when. */
    record Binding(Long userId, String productLineId, Date bindTime) {
    }

    /** channelId -1: no channel. */
    record Leads(String corpId, String mobile, String name, Long channelId) {
    }

    static StandInData load() {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try (InputStream in = StandInData.class.getResourceAsStream(RESOURCE)) {
            return mapper.readValue(Objects.requireNonNull(in, RESOURCE), StandInData.class);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + RESOURCE, e);
        }
    }

    Optional<Business> business(Long bizId) {
        return businesses.stream().filter(b -> b.id().equals(bizId)).findFirst();
    }

    Optional<String> corpId(Long bizId) {
        return business(bizId).map(Business::corpId);
    }

    /** Whether the time lies between start and end, either of which may be open (null). */
    static boolean between(Date time, Date start, Date end) {
        return time != null && (start == null || !time.before(start)) && (end == null || !time.after(end));
    }
}
