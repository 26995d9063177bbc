/*
 * Maps each identity a business sees, such as a WeCom contact id, an official-account or
 * mini-program app id with an open id, a mobile number, an H5 cookie or a WeCom open id, to a
 * customer row with its own num, and links rows of one person through a shared mainNum.
 * getCustomerByType is the central find-or-create step: it looks a row up by bizId, type, id1 and
 * id2, and if none exists it inserts one with an empty detail row, joining any group that shares
 * the given union id. The bind methods resolve two rows this way and then call setMainNum to merge
 * their groups. setMainNum calls mergeCustomerDetails to write a combined detail row for the group
 * key. Most bind methods then call touchSyncIsAssociate, which pushes association flags to the CRM
 * service and publishes a union id message to Kafka. The read methods go from a customer num to
 * its mainNum and from there to sibling rows of a wanted type.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.service.CrmCustomerService;
import cn.mirevo.crm.common.service.dto.req.CrmCustomerIsAssociateReq;
import cn.mirevo.crm.common.service.dto.resp.CrmCustomerInfoResp;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.dto.AppIdOpenIdPair;
import cn.mirevo.customer.center.dal.dto.CustomerInfo;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerDetail;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.UnionIdUpdateMsgDto;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.CustomerNumReq;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.dto.req.event.EventModule;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.CustomerMobileNumResp;
import cn.mirevo.customer.center.dto.resp.CustomerNumResp;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.enums.ModuleType;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.UnionIdChangedService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmContactService;
import com.syrizo.scrm.common.service.dto.resp.AppletResp;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;
import com.syrizo.scrm.common.service.dto.resp.OfficialResp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * <p>
 * 私域客户表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class CcCustomerNumServiceImpl implements CcCustomerNumService {

    /**
     * Source of the num given to each Customer and CustomerDetail row that this class builds.
     */
    @Autowired
    private IdGen idGen;

    /**
     * Mapper for customer rows; the main_num column is the group link that most queries here
     * follow.
     */
    @Autowired
    private CustomerMapper customerMapper;
    /**
     * Mapper for profile detail rows, which reference a customer through customer_num.
     */
    @Autowired
    private CustomerDetailMapper customerDetailMapper;

    /**
     * Looked up by bizId to get the corpId stored on new rows; a null result is turned into
     * IllegalArgumentException.
     */
    @Autowired
    private ScrmBizService scrmBizService;

    /**
     * Receives the BIND_RELATIONS events built when identities are joined.
     */
    @Autowired
    private CcCustomerEventService ccCustomerEventService;

    /**
     * Supplies the display names (official nickname, mini-program store name) put on bind events.
     */
    @Autowired
    private ScrmContactService scrmContactService;

    /**
     * Receives the per-type association flags and resolves a mobile to the CRM record whose
     * netSchoolUserId goes into the Kafka message.
     */
    @Resource
    private CrmCustomerService crmCustomerService;

    /**
     * Given the old and new union id whenever an existing row's union id is replaced.
     */
    @Autowired
    private UnionIdChangedService unionIdChangedService;

    /**
     * Publishes UnionIdUpdateMsgDto JSON, keyed by customer num, from touchSyncIsAssociate.
     */
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Topic for the union id update messages, read from configuration with an empty default.
     */
    @Value("${kafka.topic.netschool.unionIdUpdate:}")
    private String updateUnionIdTopic;

    /**
     * Returns the profile of a WeCom contact id, creating the contact's row first if it does not
     * exist, because getCustomerByType inserts missing rows. The lookup is tried twice.
     * getCustomerByType either returns a row or throws, so a null result here means both attempts
     * threw. The mobile is the first one in the contact's group, and the detail fields come from
     * the contact's own detail row.
     */
    public CustomerDetailResp getCustomerDetailByType(Long bizId, String contactId) {
        Customer customerByType = null;
        try {
            // First attempt; any exception falls through to one retry.
            customerByType = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null, null);
        } catch (Exception e) {
            // If the first attempt inserted the row and then failed, and that insert was kept, the
            // retry finds the row by its exact id and returns it.
            try {
                customerByType = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null, null);
                log.info("getCustomerByType contactId:{}", contactId, e);

            } catch (Exception exception) {
                log.info("getCustomerByType contactId 第二次:{}", contactId, e);
            }

        }
        // Reached with null only when both attempts failed; callers must accept a null response.
        if (Objects.isNull(customerByType)) {
            log.warn("通过contactId:{},bizId:{} 未找到对应用户信息", contactId, bizId);
            return null;
        }
        String mobile = null;
        // A row without a mainNum has no group, so no mobile can be found and mobile1 stays null
        // in the response.
        if (Objects.isNull(customerByType.getMainNum())) {
            log.warn("用户：{},contactId:{},bizId:{} 没有main num ,无法获取手机号：", customerByType.getNum(), contactId, bizId);
        } else {
            // Several mobiles can share a group; the first in the mapper's order is used.
            List<String> mobiles = customerMapper.selectMobilesByMainNum(bizId, customerByType.getMainNum());
            if (CollectionUtils.isNotEmpty(mobiles)) {
                mobile = mobiles.get(0);
            }
        }
        // The detail row may be absent; buildCustomerDetailResp then copies only the customer
        // fields.
        CustomerDetail customerDetail = customerDetailMapper.queryCustomerDetail(bizId, customerByType.getNum());
        return buildCustomerDetailResp(customerByType, customerDetail, mobile);

    }


    /**
     * customerDetail is copied second, so its properties override same-named ones from customer. A
     * customer with no detail row (null) gets the customer's properties alone.
     */
    private CustomerDetailResp buildCustomerDetailResp(Customer customer, CustomerDetail customerDetail, String mobile) {
        CustomerDetailResp detailResp = new CustomerDetailResp();
        BeanUtils.copyProperties(customer, detailResp);
        if (customerDetail != null) {
            BeanUtils.copyProperties(customerDetail, detailResp);
        }
        // Set after both property copies, so neither copy can overwrite it.
        detailResp.setMobile1(mobile);
        return detailResp;
    }

    /**
     * Finds the customer row for an identity or creates it, and keeps its union id group current.
     * bizId must be non-null and id1 non-blank, or Preconditions throws IllegalArgumentException.
     * There are three outcomes. An existing row whose union id matches, or a call with no union
     * id, returns the row untouched. An existing row receiving a new union id is updated and, if
     * it has no mainNum, joins that union id's group. A missing row is built, grouped the same
     * way, inserted, and given an empty detail row. The result is never null; failures surface as
     * exceptions.
     */
    public Customer getCustomerByType(Long bizId, int type, String id1, String id2, String unionId) {
        log.info("get customer by type, bizId={}, type={}, id1={}, id2={}, unionId={}", bizId, type, id1, id2, unionId);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id1), "id1 is blank");

        // Registers bizId in BizTableContext before any mapper call in this method.
        BizTableContext.putBizId(bizId);

        // Blank id2 becomes "" so the exact lookup below matches rows that buildCustomer stored
        // with the same normalised value; single-id types such as mobile or contact id pass null
        // here.
        if (StringUtils.isBlank(id2)) {
            id2 = "";
        }

        // A blank union id becomes null, so neither grouping branch runs and a new row is stored
        // without a union id.
        if (StringUtils.isBlank(unionId)) {
            unionId = null;
        }
        // Used only in bind events; H5 cookie and WeCom open id types keep "" and get neither a
        // name lookup nor a module name.
        String moduleType = "";
        if (type == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            moduleType = ModuleType.WEWORK_AUTH.getCode();
        } else if (type == CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue()) {
            moduleType = ModuleType.OFFICIAL_ACCOUNT_AUTH.getCode();
        } else if (type == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            moduleType = ModuleType.MINI_PROGRAM_AUTH.getCode();
        } else if (type == CustomerIdType.MOBILE.getValue()) {
            moduleType = ModuleType.ELECTRICITY_ORDER.getCode();
        }
        // Exact match on type, id1 and id2 within the business.
        Customer record = customerMapper.getByType(bizId, type, id1, id2);
        if (record == null) {
            // buildCustomer throws IllegalArgumentException for an unknown business before
            // anything is written.
            record = buildCustomer(bizId, type, id1, id2, unionId);
            String mainNum = null;
            String id = null;
            Integer idType = null;
            List<Customer> list = null;
            // Chooses the group key from rows sharing the union id, which do not yet include the
            // new row. The first row in list order that has a mainNum supplies it. If none has
            // one, the list is sorted with Customer.compareTo and the first row's own num becomes
            // the key. For rows A (no mainNum) and B (mainNum M), the key is M and id and idType
            // come from B. They go into the event as id2.
            if (StringUtils.isNotBlank(unionId)) {
                list = customerMapper.selectByUnionId(bizId, unionId, null);
                if (CollectionUtils.isNotEmpty(list)) {
                    for (Customer it : list) {
                        if (StringUtils.isNotBlank(it.getMainNum())) {
                            mainNum = it.getMainNum();
                            id = it.getId1();
                            idType = it.getIdType();
                            break;
                        }
                    }
                    if (mainNum != null) {
                        record.setMainNum(mainNum);
                    } else {
                        list.sort(Customer::compareTo);
                        mainNum = list.get(0).getNum();
                        id = list.get(0).getId1();
                        idType = list.get(0).getIdType();
                        record.setMainNum(mainNum);
                    }
                }
            }
            // Inserted before the group update so that the union_id-wide update below also reaches
            // this row, which carries the same union id.
            customerMapper.insert(record);
            // mainNum is set only when the union-id group was non-empty, so list is non-null
            // inside this block. Leaving it early still gives the new row its detail below.
            joinGroup:
            if (mainNum != null && unionId != null) {

                // Event for the new row: id1 and type describe the incoming identity, id2 and
                // id2Type the group row whose mainNum or num was chosen.
                CustomerEventReq req = new CustomerEventReq();
                req.setBizId(bizId);
                req.setCustomerNum(record.getNum());
                req.setEventType(EventType.BIND_RELATIONS.getCode());
                EventData eventData = new EventData();
                EventModule eventModule = new EventModule();
                eventModule.setType(moduleType);
                // Names are looked up by id1, which holds the app id for official and mini-program
                // rows; WeCom contact and mobile modules carry only the type.
                if (moduleType.equals(ModuleType.OFFICIAL_ACCOUNT_AUTH.getCode())) {
                    OfficialResp official = scrmContactService.official(id1);
                    eventModule.setName(official.getNickName());
                    eventModule.setNum(id1);
                } else if (moduleType.equals(ModuleType.MINI_PROGRAM_AUTH.getCode())) {
                    AppletResp appletResp = scrmContactService.miniProgram(id1);
                    eventModule.setName(appletResp.getStoreName());
                    eventModule.setNum(id1);
                }
                eventData.setModule(eventModule);
                eventData.setId1(id1);
                eventData.setId1Type(type);
                eventData.setId2(id);
                eventData.setId2Type(idType);
                req.setEventData(eventData);
                req.setEventTime(new Date());
                log.info("add bindRelation from insert unionId moduleType:{}",moduleType);
                ccCustomerEventService.addBindRelation(req);
                // Writes the key onto every row of this business with the same union id. When the
                // key was a member's own num, because no member had a mainNum, this is what gives
                // that member and the others their mainNum.
                Wrapper<Customer> updateWrapper = new UpdateWrapper<Customer>().eq("biz_id", bizId).eq("union_id", unionId);
                customerMapper.update(Customer.builder().mainNum(mainNum).updateTime(new Date()).build(), updateWrapper);
                if (CollectionUtils.isEmpty(list)) {
                    break joinGroup;
                }
                // The CRM flags are refreshed on the group's mobile customer. With no mobile or no
                // mobile row, the block is left here.
                String mobile = customerMapper.selectMobileByMainNum(bizId, mainNum);
                if (StringUtils.isBlank(mobile)) {
                    break joinGroup;
                }
                // Mobile rows are stored with id2 "", so the lookup passes "".
                Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "");
                if (customer == null) {
                    break joinGroup;
                }
                // Social id types present in the group, plus the new row's type. Each of the three
                // synced types that appears triggers one CRM sync for the mobile customer. For
                // example, group types {official account} with a new WeCom contact cause a WeCom
                // sync and an official-account sync.
                Set<Integer> types = list.stream().map(Customer::getIdType).collect(Collectors.toSet());
                types.add(type);
                if (types.contains(CustomerIdType.WEWORK_CONTACT_ID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
                }
                if (types.contains(CustomerIdType.MINI_PROGRAM_OPENID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
                }
                if (types.contains(CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
                }
            }

            // Each new row gets one empty CustomerDetail.
            CustomerDetail detail = new CustomerDetail();
            // A detail row has its own num and points to the customer through customerNum; bizId
            // and corpId are copied from the new row.
            detail.setNum(idGen.getNum());
            detail.setCustomerNum(record.getNum());
            detail.setBizId(record.getBizId());
            detail.setCorpId(record.getCorpId());
            detail.setCreateTime(new Date());
            detail.setUpdateTime(new Date());
            // createBy and updateBy are -1, as on every row this class creates.
            detail.setCreateBy(-1L);
            detail.setUpdateBy(-1L);
            customerDetailMapper.insert(detail);
        } else if (StringUtils.isNotBlank(unionId) && !unionId.equals(record.getUnionId())) {
            unionIdChangedService.asyncRecord(record.getUnionId(), unionId);
            record.setUnionId(unionId);
            String mainNum = null;
            String id = null;
            Integer idType = null;
            List<Customer> list = null;
            // Only a row with no mainNum joins the union id group. A row already grouped keeps its
            // key, mainNum stays null, and only the new union id is saved; no event or group
            // update follows.
            if (StringUtils.isBlank(record.getMainNum())) {
                list = customerMapper.selectByUnionId(bizId, unionId, null);
                if (CollectionUtils.isNotEmpty(list)) {
                    for (Customer it : list) {
                        if (StringUtils.isNotBlank(it.getMainNum())) {
                            mainNum = it.getMainNum();
                            id = it.getId1();
                            idType = it.getIdType();
                            break;
                        }
                    }
                    if (mainNum != null) {
                        record.setMainNum(mainNum);
                    } else {
                        list.sort(Customer::compareTo);
                        mainNum = list.get(0).getNum();
                        id = list.get(0).getId1();
                        idType = list.get(0).getIdType();
                        record.setMainNum(mainNum);
                    }
                }
            }
            // Saves the new union id, and the adopted mainNum if any, before the group-wide update
            // and event.
            customerMapper.updateById(record);
            // Same event and CRM steps as the insert path. The existing row already has a detail
            // row, so the early exits return directly.
            if (mainNum != null && unionId != null) {

                CustomerEventReq req = new CustomerEventReq();
                req.setBizId(bizId);
                req.setCustomerNum(record.getNum());
                req.setEventType(EventType.BIND_RELATIONS.getCode());
                EventData eventData = new EventData();
                EventModule eventModule = new EventModule();
                eventModule.setType(moduleType);
                if (moduleType.equals(ModuleType.OFFICIAL_ACCOUNT_AUTH.getCode())) {
                    OfficialResp official = scrmContactService.official(id1);
                    eventModule.setName(official.getNickName());
                    eventModule.setNum(id1);
                } else if (moduleType.equals(ModuleType.MINI_PROGRAM_AUTH.getCode())) {
                    AppletResp appletResp = scrmContactService.miniProgram(id1);
                    eventModule.setName(appletResp.getStoreName());
                    eventModule.setNum(id1);
                }
                eventData.setModule(eventModule);

                eventData.setId1(id1);
                eventData.setId1Type(type);
                eventData.setId2(id);
                eventData.setId2Type(idType);
                req.setEventData(eventData);
                req.setEventTime(new Date());
                log.info("add bindRelation from update unionId moduleType:{} ",moduleType);
                ccCustomerEventService.addBindRelation(req);
                Wrapper<Customer> updateWrapper = new UpdateWrapper<Customer>().eq("biz_id", bizId).eq("union_id", unionId);
                customerMapper.update(Customer.builder().mainNum(mainNum).updateTime(new Date()).build(), updateWrapper);
                // The list is non-empty whenever mainNum was set, so this exit does not trigger in
                // practice; the mobile checks below can.
                if (CollectionUtils.isEmpty(list)) {
                    return record;
                }
                String mobile = customerMapper.selectMobileByMainNum(bizId, mainNum);
                if (StringUtils.isBlank(mobile)) {
                    return record;
                }
                Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "");
                if (customer == null) {
                    return record;
                }
                Set<Integer> types = list.stream().map(Customer::getIdType).collect(Collectors.toSet());
                types.add(type);
                if (types.contains(CustomerIdType.WEWORK_CONTACT_ID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
                }
                if (types.contains(CustomerIdType.MINI_PROGRAM_OPENID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
                }
                if (types.contains(CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue())) {
                    touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
                }
            }

        }
        return record;
    }

    @Override
    public String getCustomerNumByType(Long bizId, int type, String id1, String id2, String unionId) {
        log.info("get customer num by type, bizId={}, type={}, id1={}, id2={}, unionId={}", bizId, type, id1, id2, unionId);
        Customer record = null;
        try {
            try {
                record = getCustomerByType(bizId, type, id1, id2, unionId);
            } catch (Exception e) {
                log.error("获取用户信息异常：重试一次，id1:{}", id1, e);
                record = getCustomerByType(bizId, type, id1, id2, unionId);
            }
        } catch (Exception e) {
            log.error("获取用户信息异常：id1:{}", id1, e);
        }

        return Objects.nonNull(record) ? record.getNum() : null;
    }

    /**
     * Returns mobile to customer num for every non-blank mobile given, creating bare MOBILE rows
     * for mobiles not yet stored. Unlike getCustomerByType, new rows get no detail row and no
     * group. An empty collection or an unknown business throws IllegalArgumentException before
     * anything is written.
     */
    public Map<String, String> batchGetCustomerNumByMobile(Long bizId, Collection<String> mobiles) {
        log.info("batchGetCustomerNumByMobile, bizId:{}, mobiles:{}", bizId, mobiles);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(mobiles), "mobiles is null");
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (bizSimpleDto == null) {
            throw new IllegalArgumentException("bizId不正确");
        }
        String corpId = bizSimpleDto.getCorpId();
        Map<String, String> existMap = customerMapper.selectCustomerNumByMobiles(bizId, mobiles);
        // Results go into a new HashMap, which this method extends with the nums it creates.
        Map<String, String> map = Maps.newHashMap();
        map.putAll(existMap);
        List<Customer> addList = Lists.newArrayListWithCapacity(mobiles.size());
        Date now = new Date();
        for (String mobile : mobiles) {
            // containsKey covers both stored mobiles and mobiles added earlier in this loop. Input
            // ["a", "a"] with no stored row creates one row, and the second "a" is logged and
            // skipped. Blank mobiles are missing from the result.
            if (StringUtils.isBlank(mobile) || map.containsKey(mobile)) {
                log.warn("ignore duplicate mobile:{}", mobile);
                continue;
            }
            String customerNum = idGen.getNum();
            map.put(mobile, customerNum);

            Customer customer = new Customer();
            customer.setBizId(bizId);
            customer.setCorpId(corpId);
            customer.setNum(customerNum);
            customer.setIdType(CustomerIdType.MOBILE.getValue());
            customer.setId1(mobile);
            customer.setId2("");
            customer.setUnionId(null);
            customer.setCreateBy(-1L);
            customer.setUpdateBy(-1L);
            customer.setCreateTime(now);
            customer.setUpdateTime(now);
            addList.add(customer);
        }

        if (CollectionUtils.isNotEmpty(addList)) {
            log.info("批量保存customerNum:{}", addList.size());
            // One batch insert for all new rows; nothing is written when every mobile was already
            // known or blank.
            customerMapper.batchInsert(addList);
        }

        return map;
    }

    /**
     * Read-only lookup; a null bizId or an empty collection throws, but a mapper failure is logged
     * and returns null, so callers must handle null as well as a map.
     */
    public Map<String, String> batchGetContactCustomerNumByMobile(Long bizId, Collection<String> mobiles) {
        log.info("getCustomerNumByMobile, bizId:{}, mobile:{}", bizId, JSON.toJSONString(mobiles));
        Preconditions.checkArgument(Objects.nonNull(bizId), "biz is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(mobiles), "mobile is null");
        Map<String, String> contactMobiles = null;
        try {
            contactMobiles = customerMapper.batchGetContactCustomerNumByMobile(bizId, mobiles);
        } catch (Exception e) {
            log.error("batchGetContactCustomerNumByMobile:{}", contactMobiles, e);
        }
        return contactMobiles;
    }

    /**
     * Same contract as the method above, with a list of contact ids per mobile.
     */
    public Map<String, List<String>> batchGetContactIdByMobile(Long bizId, Collection<String> mobiles) {
        log.info("getCustomerNumByMobile, bizId:{}, mobile:{}", bizId, JSON.toJSONString(mobiles));
        Preconditions.checkArgument(Objects.nonNull(bizId), "biz is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(mobiles), "mobile is null");
        Map<String, List<String>> contactMobiles = null;
        try {
            contactMobiles = customerMapper.batchGetContactIdByMobile(bizId, mobiles);
        } catch (Exception e) {
            log.error("batchGetContactCustomerNumByMobile:{}", contactMobiles, e);
        }
        return contactMobiles;
    }

    /**
     * Find-or-create by mobile. A blank mobile throws here, and other failures yield null through
     * getCustomerNumByType.
     */
    public String getCustomerNumByMobile(Long bizId, String mobile) {
        log.info("getCustomerNumByMobile, bizId:{}, mobile:{}", bizId, mobile);
        Preconditions.checkArgument(StringUtils.isNotBlank(mobile), "mobile is null");
        return getCustomerNumByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, null, null);
    }

    /**
     * Read-only path from a mobile to the num of the WeCom contact in the same group. It returns
     * "" when the mobile row is missing or the group has no contact. The final step goes through
     * getCustomerByType, which finds the contact row that getWeworkContactId reported.
     */
    public String getContactCustomerNumByMobile(Long bizId, String mobile) {
        log.info("getContactCustomerNumByMobile, bizId:{}, mobile:{}", bizId, mobile);
        Preconditions.checkArgument(StringUtils.isNotBlank(mobile), "mobile is null");
        BizTableContext.putBizId(bizId);
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, null);
        log.info("getContactCustomerNumByMobile, bizId:{}, record:{}", bizId, customer);
        if (customer == null) {
            return "";
        }

        String weworkContactId = getWeworkContactId(bizId, customer.getNum());
        log.info("getContactCustomerNumByMobile, bizId:{}, weworkContactId:{}", bizId, weworkContactId);
        if (StringUtils.isBlank(weworkContactId)) {
            return "";
        }
        String customerNumByWeworkContactId = getCustomerNumByWeworkContactId(bizId, weworkContactId, null);
        log.info("getContactCustomerNumByMobile, bizId:{}, customerNumByWeworkContactId:{}", bizId, customerNumByWeworkContactId);
        return customerNumByWeworkContactId;
    }

    /**
     * Find-or-create by contact id; a union id can attach the row to that union id's group.
     */
    public String getCustomerNumByWeworkContactId(Long bizId, String contactId, String unionId) {
        log.info("getCustomerNumByWeworkContactId, bizId:{}, contactId:{}, unionId:{}", bizId, contactId, unionId);
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "contactId is null");
        return getCustomerNumByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null, unionId);
    }

    /**
     * App id is stored as id1 and open id as id2; the union id can group the row as in
     * getCustomerByType.
     */
    public String getCustomerNumByOfficialFans(Long bizId, String appId, String openId, String unionId) {
        log.info("getCustomerNumByOfficialFans, bizId:{}, appId:{}, openId:{}, unionId:{}", bizId, appId, openId, unionId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        return getCustomerNumByType(bizId, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue(), appId, openId, unionId);
    }

    /**
     * Same id layout as official fans, with the mini-program id type.
     */
    public String getCustomerNumByMiniProgram(Long bizId, String appId, String openId, String unionId) {
        log.info("getCustomerNumByMiniProgram, bizId:{}, appId:{}, openId:{}, unionId:{}", bizId, appId, openId, unionId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        return getCustomerNumByType(bizId, CustomerIdType.MINI_PROGRAM_OPENID.getValue(), appId, openId, unionId);
    }

    /**
     * No union id is passed, so cookie rows are never grouped by this path.
     */
    public String getCustomerNumByH5Cookie(Long bizId, String cookie) {
        log.info("getCustomerNumByH5Cookie, bizId:{}, cookie:{}", bizId, cookie);
        Preconditions.checkArgument(StringUtils.isNotBlank(cookie), "cookie is null");
        return getCustomerNumByType(bizId, CustomerIdType.H5_COOKIE.getValue(), cookie, null, null);
    }

    /**
     * Also passes no union id, so these rows are grouped only by bind methods such as
     * bindContactIdAndOpenId.
     */
    public String getCustomerNumByWeworkOpenId(Long bizId, String openId) {
        log.info("getCustomerNumByWeworkOpenId, bizId:{}, cookie:{}", bizId, openId);
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        return getCustomerNumByType(bizId, CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue(), openId, null, null);
    }

    /**
     * Returns the row's own id1 when it is a contact row; otherwise the first contact id in its
     * group, or "" when the row has no mainNum or the group has no contact. An unknown num throws
     * IllegalArgumentException.
     */
    public String getWeworkContactId(Long bizId, String customerNum) {
        log.info("getWeworkContactId, bizId:{}, customerNum: {}", bizId, customerNum);
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum is null");

        BizTableContext.putBizId(bizId);
        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");

        if (customer.getIdType() == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            return customer.getId1();
        }

        String contactId = "";
        String mainNum = customer.getMainNum();
        if (StringUtils.isNotBlank(mainNum)) {
            List<String> contactIds = customerMapper.selectContactIdByMainNum(bizId, mainNum);
            if (contactIds.size() > 1) {
                log.info("getWeworkContactId get rather than one contactIds: {}, by mainNum: {}", contactIds, customer.getMainNum());
            }
            if (CollectionUtils.isNotEmpty(contactIds)) {
                contactId = contactIds.get(0);
            }
        }
        return contactId;
    }

    /**
     * Batch form: maps each found num to a contact id or "". Nums with no row are absent from the
     * result, and the call throws only when none of them is found. Each grouped non-contact row
     * costs one extra query.
     */
    public Map<String, String> getWeworkContactId(Long bizId, Collection<String> customerNums) {
        log.info("getWeworkContactId, bizId:{}, customerNums: {}", bizId, customerNums);
        Map<String, String> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(customerNums)) {
            return result;
        }

        List<Customer> customers = customerMapper.getByNums(bizId, customerNums);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(customers), "Invalid customer num");

        for (Customer customer : customers) {
            if (customer.getIdType() == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
                result.put(customer.getNum(), customer.getId1());
                continue;
            }

            if (StringUtils.isNotBlank(customer.getMainNum())) {
                String contactId = "";
                List<String> contactIds = customerMapper.selectContactIdByMainNum(bizId, customer.getMainNum());
                if (contactIds.size() > 1) {
                    log.info("getWeworkContactId get rather than one contactIds: {}, by mainNum: {}", contactIds, customer.getMainNum());
                }
                if (CollectionUtils.isNotEmpty(contactIds)) {
                    contactId = contactIds.get(0);
                }
                // Put first and kept when non-blank; when blank, the put below writes the same ""
                // again.
                result.put(customer.getNum(), contactId);
                if (StringUtils.isNotBlank(contactId)) {
                    continue;
                }
            }
            log.info("getWeworkContactId has no contactId, bizId:{}, customerNum: {}", bizId, customer.getNum());
            result.put(customer.getNum(), "");
        }

        return result;
    }

    /**
     * Maps num to an official-account app id, the id1 of official rows: the row's own id1, else
     * the first in its group, else "". Nums with no row are absent, and an all-unknown input
     * throws.
     */
    public Map<String, String> getOfficialAppId(Long bizId, Collection<String> customerNums) {
        log.info("getOfficialAppId, bizId:{}, customerNums: {}", bizId, customerNums);
        Map<String, String> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(customerNums)) {
            return result;
        }

        List<Customer> customers = customerMapper.getByNums(bizId, customerNums);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(customers), "Invalid customer num");

        for (Customer customer : customers) {
            if (customer.getIdType() == CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue()) {
                result.put(customer.getNum(), customer.getId1());
                continue;
            }

            if (StringUtils.isNotBlank(customer.getMainNum())) {
                List<String> officialAppId = customerMapper.selectId1ByMainNum(bizId, customer.getMainNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
                if (CollectionUtils.isNotEmpty(officialAppId)) {
                    result.put(customer.getNum(), officialAppId.get(0));
                    continue;
                }
            }
            log.info("getOfficialAppId has no officialAppId, bizId:{}, customerNum: {}", bizId, customer.getNum());
            result.put(customer.getNum(), "");
        }

        return result;
    }

    /**
     * Same rules as getOfficialAppId, for mini-program rows.
     */
    public Map<String, String> getMiniAppId(Long bizId, Collection<String> customerNums) {
        log.info("getMiniAppId, bizId:{}, customerNums: {}", bizId, customerNums);
        Map<String, String> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(customerNums)) {
            return result;
        }

        List<Customer> customers = customerMapper.getByNums(bizId, customerNums);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(customers), "Invalid customer num");

        for (Customer customer : customers) {
            if (customer.getIdType() == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
                result.put(customer.getNum(), customer.getId1());
                continue;
            }

            if (StringUtils.isNotBlank(customer.getMainNum())) {
                List<String> miniAppId = customerMapper.selectId1ByMainNum(bizId, customer.getMainNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
                if (CollectionUtils.isNotEmpty(miniAppId)) {
                    result.put(customer.getNum(), miniAppId.get(0));
                    continue;
                }
            }

            log.info("getMiniAppId has no miniAppId, bizId:{}, customerNum: {}", bizId, customer.getNum());
            result.put(customer.getNum(), "");
        }

        return result;
    }

    /**
     * List form used by touchSyncIsAssociate: the row's own app id if it is a mini-program row,
     * otherwise every mini-program app id in its group, empty for an ungrouped row. An unknown num
     * throws.
     */
    public List<String> getMiniAppId(Long bizId, String customerNum) {
        log.info("getMiniAppId, bizId:{}, customerNum: {}", bizId, customerNum);
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum is null");

        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");

        if (customer.getIdType() == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            return Lists.newArrayList(customer.getId1());
        }

        List<String> miniAppId = Lists.newArrayList();
        String mainNum = customer.getMainNum();
        if (StringUtils.isNotBlank(mainNum)) {
            miniAppId = customerMapper.selectId1ByMainNum(bizId, mainNum, CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        }

        return miniAppId;
    }

    /**
     * Same rules as the single mini-program form, for official-account rows.
     */
    public List<String> getOfficialAppId(Long bizId, String customerNum) {
        log.info("getOfficialAppId, bizId:{}, customerNum: {}", bizId, customerNum);
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum is null");

        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");

        if (customer.getIdType() == CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue()) {
            return Lists.newArrayList(customer.getId1());
        }

        List<String> officialAppId = Lists.newArrayList();
        String mainNum = customer.getMainNum();
        if (StringUtils.isNotBlank(mainNum)) {
            officialAppId = customerMapper.selectId1ByMainNum(bizId, mainNum, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        }

        return officialAppId;
    }

    /**
     * An ungrouped row yields its own union id or an empty list. A grouped row yields whatever
     * union ids the mapper finds for the group.
     */
    public List<String> getUnionIds(Long bizId, String customerNum) {
        log.info("getUnionId, bizId:{}, customerNum: {}", bizId, customerNum);
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum is null");

        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");

        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            if (StringUtils.isNotBlank(customer.getUnionId())) {
                return Lists.newArrayList(customer.getUnionId());
            }
            return Collections.emptyList();
        }

        List<String> unionIds = customerMapper.selectUnionIdsByMainNum(bizId, mainNum);
        log.info("getUnionIds, bizId:{}, mainNum: {}, unionIds: {}", bizId, mainNum, unionIds);
        return unionIds;
    }

    /**
     * Unlike the contact id and app id batch methods, an ungrouped row without a union id is left
     * out of the map rather than mapped to an empty value.
     */
    public Map<String, List<String>> getUnionIds(Long bizId, Collection<String> customerNums) {
        log.info("getUnionIds, bizId:{}, customerNums: {}", bizId, customerNums);
        Map<String, List<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(customerNums)) {
            return result;
        }

        List<Customer> customers = customerMapper.getByNums(bizId, customerNums);

        log.info("getUnionIds, bizId:{}, customers: {}", bizId, customers);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(customers), "Invalid customer num");

        for (Customer customer : customers) {
            List<String> unionIds;
            if (StringUtils.isBlank(customer.getMainNum())) {
                if (!StringUtils.isNotBlank(customer.getUnionId())) {
                    continue;
                }
                unionIds = Lists.newArrayList(customer.getUnionId());
            } else {
                unionIds = customerMapper.selectUnionIdsByMainNum(bizId, customer.getMainNum());
            }
            log.info("getUnionIds, bizId:{}, unionIds: {}", bizId, unionIds);
            result.put(customer.getNum(), unionIds);
        }

        return result;
    }

    /**
     * Uses only the first row sharing the union id. If that row has no mainNum, the result is
     * empty even when another row is grouped.
     */
    public List<String> getMobileByUnionId(Long bizId, String unionId, Integer idType) {
        log.info("getMobileByUnionId, bizId:{}, customerNum: {}, idType: {}", bizId, unionId, idType);
        Preconditions.checkArgument(StringUtils.isNotBlank(unionId), "unionId is null");

        List<Customer> list = customerMapper.selectByUnionId(bizId, unionId, idType);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }

        Customer customer = list.get(0);
        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            return Collections.emptyList();
        }

        return customerMapper.selectMobilesByMainNum(bizId, mainNum);
    }

    /**
     * Creates the row if needed, then returns every num in its group, or just its own num when
     * ungrouped. Failures from getCustomerByType propagate.
     */
    public List<String> getCustomerNumsByType(Long bizId, int type, String id1, String id2, String unionId) {
        log.info("get customer nums by type, bizId={}, type={}, id1={}, id2={}, unionId={}", bizId, type, id1, id2, unionId);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id1), "id1 is blank");

        if (StringUtils.isBlank(id2)) {
            id2 = "";
        }

        if (StringUtils.isBlank(unionId)) {
            unionId = null;
        }

        Customer customer = getCustomerByType(bizId, type, id1, id2, unionId);
        if (customer != null) {

            if (StringUtils.isNotBlank(customer.getMainNum())) {
                return customerMapper.selectNumByMainNum(bizId, customer.getMainNum());
            } else {
                return Collections.singletonList(customer.getNum());
            }
        }

        return Collections.emptyList();
    }

    /**
     * These wrappers create missing rows; a blank id reaches the id1 precondition in
     * getCustomerByType and throws.
     */
    public List<String> getCustomerNumsByMobile(Long bizId, String mobile) {
        return getCustomerNumsByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, null, null);
    }

    public List<String> getCustomerNumsByWeworkContactId(Long bizId, String contactId, String unionId) {
        return getCustomerNumsByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null, unionId);
    }

    @Override
    public Map<String, String> butchGetCustomerNumByContactId(Long bizId, Collection<String> contactId) {
        if (CollectionUtils.isEmpty(contactId)) {
            return Maps.newHashMap();
        }
        return customerMapper.selectCustomerNumByContactIds(bizId, contactId);

    }

    public List<String> getCustomerNumsByOfficialFans(Long bizId, String appId, String openId, String unionId) {
        return getCustomerNumsByType(bizId, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue(), appId, openId, unionId);
    }

    public List<String> getCustomerNumsByMiniProgram(Long bizId, String appId, String openId, String unionId) {
        return getCustomerNumsByType(bizId, CustomerIdType.MINI_PROGRAM_OPENID.getValue(), appId, openId, unionId);
    }

    public List<String> getCustomerNumsByH5Cookie(Long bizId, String cookie) {
        return getCustomerNumsByType(bizId, CustomerIdType.H5_COOKIE.getValue(), cookie, null, null);
    }

    public List<String> getCustomerNumsByWeworkOpenId(Long bizId, String openId) {
        return getCustomerNumsByType(bizId, CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue(), openId, null, null);
    }

    @Override
    public boolean bindWeworkContactAndMobile(Long bizId, String contactId, String mobile, String moduleType) {
        log.info("bindWeworkContactAndMobile, bizId={}, contactId={}, mobile={}",
                bizId, contactId, mobile);
        Customer record1 = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "", "");
        Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "", "");
        if (record1 == null || record2 == null) {
            return false;
        }
        setMainNum(record1, record2);

        // Runs when the contact row ended up keyed by another row's num. The group's current
        // mainNum and the contact's num are passed in the same order setMainNum passes the old and
        // new value. mergeCustomerDetail then gives the contact's num a copy of that mainNum's
        // detail if it has none.
        if (StringUtils.isNotBlank(record1.getNum()) && StringUtils.isNotBlank(record1.getMainNum()) && !Objects.equals(record1.getNum(), record1.getMainNum())) {
            customerMapper.updateMainNum(bizId, record1.getMainNum(), record1.getNum());
            mergeCustomerDetail(bizId, record1.getMainNum(), record1.getNum());
        }

        if (StringUtils.isNotBlank(moduleType)) {
            CustomerEventReq req = new CustomerEventReq();
            req.setBizId(bizId);
            // Uses the merged group key, not the contact's own num.
            req.setCustomerNum(record1.getMainNum());
            req.setEventType(EventType.BIND_RELATIONS.getCode());
            EventData eventData = new EventData();
            EventModule eventModule = new EventModule();
            eventModule.setType(moduleType);
            eventData.setModule(eventModule);
            eventData.setId1(record1.getId1());
            eventData.setId1Type(CustomerIdType.WEWORK_CONTACT_ID.getValue());
            eventData.setId2(record2.getId1());
            eventData.setId2Type(CustomerIdType.MOBILE.getValue());
            req.setEventData(eventData);
            req.setEventTime(new Date());
            ccCustomerEventService.addBindRelation(req);
        }
        // All three flags are refreshed for the mobile row, whatever moduleType was, since the
        // merge may change each of them.
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        return true;
    }

    @Override
    public void touchSyncIsAssociate(Long bizId, String customerNum, Integer type) {
        log.info("touchSyncIsAssociate, bizId={}, customerNum={}, type={}",
                bizId, customerNum, type);
        if (StringUtils.isBlank(customerNum) || type == null) {
            return;
        }
        String contactId = null;
        Integer isAssociate;

        if (type == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            String id1 = getWeworkContactId(bizId, customerNum);
            isAssociate = StringUtils.isBlank(id1) ? 0 : 1;
            // Only the WeCom case sends a contact id; the other types send a null contactId.
            contactId = id1;
        } else if (type == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            List<String> id1 = getMiniAppId(bizId, customerNum);
            isAssociate = CollectionUtils.isEmpty(id1) ? 0 : 1;
        } else {
            List<String> id1 = getOfficialAppId(bizId, customerNum);
            isAssociate = CollectionUtils.isEmpty(id1) ? 0 : 1;
        }
        CrmCustomerIsAssociateReq crmCustomerIsAssociateReq = new CrmCustomerIsAssociateReq();
        crmCustomerIsAssociateReq.setBizId(bizId);
        crmCustomerIsAssociateReq.setContactId(contactId);
        crmCustomerIsAssociateReq.setCustomerNum(customerNum);
        crmCustomerIsAssociateReq.setIsAssociate(isAssociate);
        if (type == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            crmCustomerService.syncIsAssociateWework(crmCustomerIsAssociateReq);
        } else if (type == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            crmCustomerService.syncIsAssociateMini(crmCustomerIsAssociateReq);
        } else {
            crmCustomerService.syncIsAssociateOfficial(crmCustomerIsAssociateReq);
        }

        // Stops after the CRM sync when the group has no union id, so no message is produced.
        List<String> unionIds = getUnionIds(bizId, customerNum);
        if (CollectionUtils.isEmpty(unionIds)) {
            log.info("unionIds is empty");
            return;
        }

        Set<String> mobiles = getMobilesByCustomerNum(bizId, customerNum);
        if (CollectionUtils.isEmpty(mobiles) && mobiles.size() != 1) {
            log.info("mobiles is empty");
            return;
        }
        // The set is non-empty here. With several mobiles, the choice follows HashSet iteration
        // order.
        String mobile = Lists.newArrayList(mobiles).get(0);
        CrmCustomerInfoResp infoResp = crmCustomerService.getByMobile(bizId, mobile);
        if (infoResp == null) {
            log.info("inforesp is null, mobile: {}", mobile);
            return;
        }
        String userId = infoResp.getNetSchoolUserId();
        // Only the Kafka send is guarded; a failure there is logged, while earlier CRM or mapper
        // failures propagate.
        try {
            UnionIdUpdateMsgDto msgDto = new UnionIdUpdateMsgDto();
            msgDto.setBizId(bizId);
            msgDto.setCustomerNum(customerNum);
            msgDto.setUserId(userId);
            msgDto.setUnionId(unionIds.get(0));
            kafkaTemplate.send(updateUnionIdTopic, customerNum, JacksonUtil.obj2Str(msgDto));
        } catch (Exception e) {
            log.error("send update unionId msg error: ", e);
        }
    }

    /**
     * Gives newNum a copy of oldNum's detail row, with fresh num and audit fields. Nothing happens
     * when oldNum has no detail. An existing detail for newNum is kept unchanged; fields are not
     * combined.
     */
    private void mergeCustomerDetail(Long bizId, String oldNum, String newNum) {
        CustomerDetail oldDetail = this.customerDetailMapper.selectOne(Wrappers.<CustomerDetail>query()
                .eq("biz_id", bizId)
                .eq("customer_num", oldNum));
        if (oldDetail == null) {
            log.warn("customer_detail not found, bizId={}, customer_num={}", bizId, oldNum);
            return;
        }
        CustomerDetail newDetail = this.customerDetailMapper.selectOne(Wrappers.<CustomerDetail>query()
                .eq("biz_id", bizId)
                .eq("customer_num", newNum));
        if (newDetail == null) {
            newDetail = new CustomerDetail();
            // Ids and audit fields are excluded so the copy gets its own num, owner and
            // timestamps, set just below.
            BeanUtils.copyProperties(oldDetail, newDetail, "id", "num", "customerNum", "createBy", "createTime", "updateBy", "updateTime");
            newDetail.setNum(this.idGen.getNum());
            newDetail.setCustomerNum(newNum);
            newDetail.setCreateBy(-1L);
            newDetail.setCreateTime(new Date());
            newDetail.setUpdateBy(-1L);
            newDetail.setUpdateTime(new Date());
            this.customerDetailMapper.insert(newDetail);
        }
    }


    /**
     * Like the contact bind but with no event. The blank union id means no union grouping. The
     * extra merge step builds a combined detail for the mini-program row's own num.
     */
    public boolean bindMiniProgramAndMobile(Long bizId, String appId, String openId, String mobile) {
        Customer record1 = getCustomerByType(bizId, CustomerIdType.MINI_PROGRAM_OPENID.getValue(), appId, openId, "");
        Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "", "");
        if (record2 == null || record1 == null) {
            return false;
        }
        setMainNum(record1, record2);
        if (StringUtils.isNotBlank(record1.getNum()) && StringUtils.isNotBlank(record1.getMainNum()) && !Objects.equals(record1.getNum(), record1.getMainNum())) {
            customerMapper.updateMainNum(bizId, record1.getMainNum(), record1.getNum());
            this.mergeCustomerDetails(record1, record2, record1.getNum());
        }
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        return true;
    }

    /**
     * 公众号通过openid和appid绑定手机号
     *
     * @param bizId  商户id
     * @param appId  公众号appid
     * @param openId 公众号openid
     * @param mobile 手机号
     * @return true:成功，false:失败
     */
    public boolean bindOfficialAccountAndMobile(Long bizId, String appId, String openId, String unionId, String mobile) {
        // Unlike the plain mini-program bind, the union id is passed, so the official row may join
        // its union id group before being merged with the mobile's group.
        log.info("bindOfficialAccountAndMobile bizId:{} appId:{} openId:{} mobile:{}", bizId, appId, openId, mobile);
        Customer record1 = getCustomerByType(bizId, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue(), appId, openId, unionId);
        Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "", "");
        if (record2 == null || record1 == null) {
            return false;
        }

        setMainNum(record1, record2);
        if (StringUtils.isNotBlank(record1.getNum()) && StringUtils.isNotBlank(record1.getMainNum()) && !Objects.equals(record1.getNum(), record1.getMainNum())) {
            log.info("bindOfficialAccountAndMobile,updateMainNum,bizId:{},r1 mainNum,r1 num:{}", bizId, record1.getMainNum(), record1.getNum());
            customerMapper.updateMainNum(bizId, record1.getMainNum(), record1.getNum());
            this.mergeCustomerDetails(record1, record2, record1.getNum());
        }

        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        return true;
    }


    /**
     * Mini-program counterpart of bindOfficialAccountAndMobile, also passing the union id to the
     * mini-program lookup.
     */
    public boolean bindAppletAccountAndMobile(Long bizId, String appId, String openId, String mobile, String unionId) {
        log.info("bindAppletAccountAndMobile,bizId:{},appId:{},openId:{},mobile:{},unionId:{}", bizId, appId, openId, mobile, unionId);
        Customer record1 = getCustomerByType(bizId, CustomerIdType.MINI_PROGRAM_OPENID.getValue(), appId, openId, unionId);
        Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "", "");
        if (record2 == null || record1 == null) {
            return false;
        }
        setMainNum(record1, record2);
        if (StringUtils.isNotBlank(record1.getNum()) && StringUtils.isNotBlank(record1.getMainNum()) && !Objects.equals(record1.getNum(), record1.getMainNum())) {
            log.info("bindAppletAccountAndMobile,updateMainNum,bizId:{},r1 mainNum,r1 num:{}", bizId, record1.getMainNum(), record1.getNum());
            customerMapper.updateMainNum(bizId, record1.getMainNum(), record1.getNum());
            this.mergeCustomerDetails(record1, record2, record1.getNum());
        }
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        return true;
    }

    /**
     * True when the row whose num is mainNum is a WeCom contact or official-account row; a blank
     * mainNum gives false.
     */
    private boolean mainNumIsWechatSubject(Long bizId, String mainNum) {
        log.info("mainNumIsWechatSubject,bizId:{},mainNum:{}", bizId, mainNum);
        if (StringUtils.isBlank(mainNum)) {
            return false;
        }
        Customer customer = customerMapper.getByNum(bizId, mainNum);
        log.info("mainNumIsWechatSubject,bizId:{},mainNum:{},customer:{}", bizId, mainNum, customer);
        return CustomerIdType.WEWORK_CONTACT_ID.getValue() == customer.getIdType()
                || CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue() == customer.getIdType();
    }

    /**
     * Merges the groups of two rows, with high's key winning. If both have no mainNum, high's num
     * becomes the key of both. If both have the same key, it returns without writing. If the keys
     * differ, every row keyed by low's mainNum moves to high's. If only one has a key, the other
     * adopts it. Example: high in M1 and low in M2 leaves both groups under M1, and detail rows
     * are merged under M1.
     */
    private void setMainNum(Customer high, Customer low) {
        log.info("set main num:{}, {}", high.getNum(), low.getNum());
        // 双方的main num都为空
        if (StringUtils.isAllBlank(high.getMainNum(), low.getMainNum())) {
            high.setMainNum(high.getNum());
            high.setUpdateTime(new Date());
            low.setMainNum(high.getNum());
            low.setUpdateTime(new Date());

            customerMapper.updateById(high);
            customerMapper.updateById(low);
            mergeCustomerDetails(high, low, high.getNum());
            return;
        }

        // 双方的main num 都不为空
        if (StringUtils.isNoneBlank(high.getMainNum(), low.getMainNum())) {
            if (high.getMainNum().equals(low.getMainNum())) {
                return;
            }
            // Uses low's old key, so it must run before low.setMainNum.
            customerMapper.updateMainNum(low.getBizId(), low.getMainNum(), high.getMainNum());
            low.setMainNum(high.getMainNum());
        }

        // After the both-set branch high's key is non-blank, so low adopts it; low's key is used
        // only when high had none.
        if (StringUtils.isNotBlank(high.getMainNum())) {
            low.setMainNum(high.getMainNum());
            low.setUpdateTime(new Date());
            customerMapper.updateById(low);
        } else {
            high.setMainNum(low.getMainNum());
            high.setUpdateTime(new Date());
            customerMapper.updateById(high);
        }
        // high's mainNum is non-blank on every path reaching here, so the combined detail is keyed
        // by the group's final key.
        mergeCustomerDetails(high, low, high.getMainNum());


    }

    /**
     * Builds the CustomerDetail of mainNum from the details of every row grouped under any of
     * the four nums; it replaces mainNum's own detail row. The other detail rows are not deleted.
     */
    private void mergeCustomerDetails(Customer high, Customer low, String mainNum) {
        log.info("mergeCustomerDetails,high:{},low:{},mainNum:{}", high, low, mainNum);
        QueryWrapper<Customer> queryWrapper = new QueryWrapper<>();
        // Matches rows whose main_num is either row's key or either row's own num, covering both
        // sides of the merge before and after re-keying.
        queryWrapper.lambda()
                .select(Customer::getNum)
                .eq(Customer::getBizId, high.getBizId())
                .in(Customer::getMainNum, Arrays.asList(high.getMainNum(), low.getMainNum(), high.getNum(), low.getNum()));

        List<Customer> customers = customerMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(customers)) {
            log.info("mergeCustomerDetails,customers isEmpty");
            return;
        }
        // The set removes duplicate nums before the detail query.
        Set<String> customerNums = customers.stream().map(Customer::getNum).collect(Collectors.toSet());
        List<CustomerDetail> customerDetails = customerDetailMapper.queryByCustomerNums(high.getBizId(), customerNums);
        if (CollectionUtils.isEmpty(customerDetails)) {
            log.info("mergeCustomerDetails,customerDetails isEmpty");
            return;
        }
        log.info("mergeCustomerDetails,customerNums:{}", customerNums);

        // Each call inserts a new detail row keyed by mainNum with its own fresh num.
        CustomerDetail newDetail = new CustomerDetail();
        newDetail.setCustomerNum(mainNum);
        newDetail.setNum(idGen.getNum());
        newDetail.setBizId(high.getBizId());
        newDetail.setCorpId(high.getCorpId());
        newDetail.setCreateBy(-1L);
        newDetail.setCreateTime(new Date());
        newDetail.setUpdateBy(-1L);
        newDetail.setUpdateTime(new Date());
        String avatar = null;
        // -1 marks "no gender found yet", so a real 0 from a detail row is still taken. It becomes
        // 0 after the loop if no detail had a gender.
        Integer gender = -1;
        String remark = null;
        String source = null;
        String region = null;
        String channelId = null;
        Integer type = null;
        // "-" is both the default and the marker that no name has been taken yet.
        String name = "-";
        String area = null;
        String corpName = null;
        String corpFullName = null;
        Long promoterId = null;
        // Each field takes the first non-blank or non-null value in the mapper's order. Example:
        // details [name blank, gender null] then [name "X", gender 1] give name "X" and gender 1.
        // type takes the first non-null type.
        for (CustomerDetail customerDetail : customerDetails) {
            if (StringUtils.isBlank(avatar) && StringUtils.isNotBlank(customerDetail.getAvatar())) {
                avatar = customerDetail.getAvatar();
            }
            if (gender.equals(-1) && customerDetail.getGender() != null) {
                gender = customerDetail.getGender();
            }
            if (StringUtils.isBlank(remark) && StringUtils.isNotBlank(customerDetail.getRemark())) {
                remark = customerDetail.getRemark();
            }
            if (StringUtils.isBlank(source) && StringUtils.isNotBlank(customerDetail.getSource())) {
                source = customerDetail.getSource();
            }
            if (StringUtils.isBlank(region) && StringUtils.isNotBlank(customerDetail.getRegion())) {
                region = customerDetail.getRegion();
            }
            if (StringUtils.isBlank(channelId) && StringUtils.isNotBlank(customerDetail.getChannelId())) {
                channelId = customerDetail.getChannelId();
            }
            if (type == null) {
                type = customerDetail.getType();
            }
            if ("-".equals(name) && StringUtils.isNotBlank(customerDetail.getName())) {
                name = customerDetail.getName();
            }
            if (StringUtils.isBlank(area) && StringUtils.isNotBlank(customerDetail.getArea())) {
                area = customerDetail.getArea();
            }
            if (promoterId == null && customerDetail.getPromoterId() != null) {
                promoterId = customerDetail.getPromoterId();
            }
            if (StringUtils.isBlank(corpName) && StringUtils.isNotBlank(customerDetail.getCorpName())) {
                corpName = customerDetail.getCorpName();
            }
            if (StringUtils.isBlank(corpFullName) && StringUtils.isNotBlank(customerDetail.getCorpFullName())) {
                corpFullName = customerDetail.getCorpFullName();
            }
        }
        if (gender.equals(-1)) {
            gender = 0;
        }
        newDetail.setAvatar(avatar);
        newDetail.setGender(gender);
        newDetail.setRemark(remark);
        newDetail.setSource(source);
        newDetail.setRegion(region);
        newDetail.setChannelId(channelId);
        newDetail.setType(type);
        newDetail.setName(name);
        newDetail.setArea(area);
        newDetail.setPromoterId(promoterId);
        newDetail.setCorpName(corpName);
        newDetail.setCorpFullName(corpFullName);

        log.info("mergeCustomerDetails,newDetail:{}", newDetail);
        // Written through batchInsert with a one-element list.
        customerDetailMapper.batchInsert(Collections.singletonList(newDetail));
    }

    private String selectMainNum(String lowMainNum, String highMainNum) {
        log.info("selectMainNum,lowMainNum:{},highMainNum:{}", lowMainNum, highMainNum);
        return null;
    }

    public boolean bindAccountAndMobile(Long bizId, String account, String mobile) {
        throw new UnsupportedOperationException("暂不支持");
    }

    /**
     * Resolves or creates the contact row and the WeCom open id row and merges their groups with
     * the contact as high. The event is sent even when moduleType is blank. No detail re-keying or
     * CRM sync follows.
     */
    public boolean bindContactIdAndOpenId(Long bizId, String openId, String contactId, String moduleType) {
        Customer record1 = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "", "");
        Customer record2 = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue(), openId, "", "");
        if (record1 == null || record2 == null) {
            return false;
        }
        setMainNum(record1, record2);
        //数据埋点
        CustomerEventReq req = new CustomerEventReq();
        req.setBizId(bizId);
        req.setCustomerNum(record1.getMainNum());
        req.setEventType(EventType.BIND_RELATIONS.getCode());
        EventData eventData = new EventData();
        EventModule eventModule = new EventModule();
        eventModule.setType(moduleType);
        eventData.setModule(eventModule);
        eventData.setId1(record1.getId1());
        eventData.setId1Type(CustomerIdType.WEWORK_CONTACT_ID.getValue());
        eventData.setId2(record2.getId1());
        eventData.setId2Type(CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue());
        req.setEventData(eventData);
        req.setEventTime(new Date());
        ccCustomerEventService.addBindRelation(req);
        return true;
    }

    @Override
    public boolean bindMobile1AndMobile2(Long bizId, String mobile1, String mobile2, String moduleType) {
        log.info("bind mobile {} and {}", mobile1, mobile2);
        Customer record1 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile1, "", "");
        Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile2, "", "");
        if (record1 == null || record2 == null) {
            return false;
        }
        setMainNum(record1, record2);
        //数据埋点
        CustomerEventReq req = new CustomerEventReq();
        req.setBizId(bizId);
        req.setCustomerNum(record1.getMainNum());
        req.setEventType(EventType.BIND_RELATIONS.getCode());
        EventData eventData = new EventData();
        EventModule eventModule = new EventModule();
        eventModule.setType(moduleType);
        eventData.setModule(eventModule);
        eventData.setId1(record1.getId1());
        eventData.setId1Type(CustomerIdType.MOBILE.getValue());
        eventData.setId2(record2.getId1());
        eventData.setId2Type(CustomerIdType.MOBILE.getValue());
        req.setEventData(eventData);
        req.setEventTime(new Date());
        ccCustomerEventService.addBindRelation(req);
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        touchSyncIsAssociate(bizId, record2.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        return true;
    }

    /**
     * 判断手机号是否存在
     *
     * @param bizId  商户id
     * @param mobile 手机号
     * @return true:存在，false:不存在
     */
    @Override
    public boolean mobileIsExist(Long bizId, String mobile) {
        // Read-only count of mobile rows and never creates one, unlike getCustomerNumByMobile. A
        // null argument throws, but a blank mobile is only counted.
        log.info("mobileIsExist bizId:{},mobile:{}", bizId, mobile);
        if (!ObjectUtils.allNotNull(bizId, mobile)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        Long count = customerMapper.selectCount(new QueryWrapper<Customer>().eq("biz_id", bizId).
                eq("id1", mobile).eq("id_type", CustomerIdType.MOBILE.getValue()));
        return count > 0;
    }

    /**
     * 获取客户
     * 一个MainNum 下的所有用户
     *
     * @param bizId       商户id
     * @param customerNum 客户号
     * @return 同一 mainNum 下的所有客户号
     */
    @Override
    public List<String> getCustomerNums(Long bizId, String customerNum) {
        // An unknown num gives an empty list; nothing is created.
        Customer customer = this.customerMapper.getByNum(bizId, customerNum);
        if (Objects.isNull(customer)) {
            log.error("没有找到客户信息： param:{}", customer);
            return Lists.newArrayList();
        }
        // mainNum 为空时只返回自身
        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            return Collections.singletonList(customerNum);
        }
        return this.customerMapper.selectNumByMainNum(bizId, mainNum);
    }

    /**
     * 获取 主依赖ID
     *
     * @param bizId       商户id
     * @param customerNum 客户号
     * @return {@link String}
     */
    @Override
    public String getMainNum(Long bizId, String customerNum) {
        // Returns "" when no row has this num, but the stored value, which may be null or blank,
        // when the row is ungrouped; callers should treat all three as "no group".
        log.info("getMainNum bizId:{},customerNum:{}", bizId, customerNum);
        Customer customer = this.customerMapper.selectOne(new QueryWrapper<Customer>().eq("biz_id", bizId).eq("num", customerNum));
        if (Objects.isNull(customer)) {
            return "";
        }
        return customer.getMainNum();
    }

    /**
     * Nums of the mobile rows in the customer's group. The result is empty when the row is missing
     * or its mainNum is null or empty.
     */
    public List<String> getLeadsCustomerNum(Long bizId, String customerNum) {
        Customer customer = this.customerMapper.selectOne(new QueryWrapper<Customer>().eq("biz_id", bizId).eq("num", customerNum));
        if (Objects.isNull(customer)) {
            return Lists.newArrayList();
        }
        String mainNum = customer.getMainNum();
        if (StringUtils.isEmpty(mainNum)) {
            return Lists.newArrayList();
        }
        List<Customer> customerList = this.customerMapper.selectList(new QueryWrapper<Customer>().eq("biz_id", bizId).eq("main_num", mainNum).eq("id_type", CustomerIdType.MOBILE.getValue()));
        return customerList.stream().map(Customer::getNum).collect(Collectors.toList());
    }

    public Map<String, List<String>> getLeadsCustomerNumByMainNums(Long bizId, Collection<String> mainNums) {
        // An empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(mainNums)) {
            return Maps.newHashMap();
        }
        return this.customerMapper.selectLeadsCustomerNumByMainNums(bizId, mainNums);
    }

    /**
     * Read-only: the first mobile in the contact's group, or "" when an argument is null, the
     * contact row is missing, it is ungrouped, or the group has no mobile.
     */
    public String getMobileByContactId(Long bizId, String contactId) {
        log.info("getMobileByContactId, bizId:{}, customerNum: {}", bizId, contactId);
        if (bizId == null || contactId == null) {
            log.error("getMobileByContactId: 输入参数有误, bizId:{}, contactId:{}", bizId, contactId);
            return "";
        }

        Customer customer = customerMapper.getByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "");
        if (customer == null) {
            log.info("getMobileByContactId: bizId:{}, 根据{}无法查询到记录,", bizId, contactId);
            return "";
        }

        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            log.error("getMobileByContactId: mainNum为空，bizId:{}, contactId:{}", bizId, contactId);
            return "";
        }

        List<String> mobileList = customerMapper.selectMobilesByMainNum(bizId, mainNum);
        if (CollectionUtils.isEmpty(mobileList)) {
            log.info("getMobileByContactId: mobileList为空，bizId:{}, contactId:{}", bizId, contactId);
            return "";
        }

        return mobileList.get(0);
    }

    /**
     * List form of getMobileByContactId with the same early exits, returning an empty list instead
     * of "".
     */
    public List<String> getMobilesByContactId(Long bizId, String contactId) {
        log.info("getMobilesByContactId, bizId:{}, customerNum: {}", bizId, contactId);
        if (bizId == null || contactId == null) {
            log.error("getMobilesByContactId: 输入参数有误, bizId:{}, contactId:{}", bizId, contactId);
            return Lists.newArrayList();
        }

        Customer customer = customerMapper.getByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "");
        if (customer == null) {
            log.info("getMobilesByContactId: bizId:{}, 根据{}无法查询到记录,", bizId, contactId);
            return Lists.newArrayList();
        }

        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            log.error("getMobilesByContactId: mainNum为空，bizId:{}, contactId:{}", bizId, contactId);
            return Lists.newArrayList();
        }

        return customerMapper.selectMobilesByMainNum(bizId, mainNum);
    }

    @Override
    public Map<String, String> getMobileByCustomerNums(Long bizId, Collection<String> customerNums) {
        if (CollectionUtils.isEmpty(customerNums)) {
            return Maps.newHashMap();
        }
        Map<String, String> customerNumMobileMap = customerMapper.selectMobileByNums(bizId, customerNums);
        List<Customer> customerList = customerMapper.selectMobileByMainNums(bizId, customerNums);
        for (Customer customer : customerList) {
            if (!customerNumMobileMap.containsKey(customer.getMainNum())) {
                customerNumMobileMap.put(customer.getMainNum(), customer.getId1());
            }
        }
        return customerNumMobileMap;
    }

    /**
     * Builds, but does not save, a row with a fresh num and the business's corpId. A failing or
     * empty business lookup becomes IllegalArgumentException, so no row is built without a corpId.
     */
    private Customer buildCustomer(Long bizId, Integer idType, String id1, String id2, String unionId) {
        BizSimpleDto bizSimpleDto = null;
        try {
            bizSimpleDto = scrmBizService.getById(bizId);
        } catch (Exception e) {
            log.error("do scrmBizService getById Error: param:{}", bizId, e);
        }
        if (bizSimpleDto == null) {
            throw new IllegalArgumentException("bizId不正确");
        }
        return Customer.builder()
                .num(idGen.getNum())
                .bizId(bizId)
                .corpId(bizSimpleDto.getCorpId())
                .idType(idType)
                .id1(id1)
                .id2(id2)
                .unionId(unionId)
                .createBy(-1L)
                .createTime(new Date())
                .updateBy(-1L)
                .updateTime(new Date())
                .build();
    }


    /**
     * Read-only existence check. The union id filter is added only when it is non-blank, so a
     * blank union id matches on app id and open id alone.
     */
    public boolean appIdAndOpenIdIsExistByMiniProgram(Long bizId, String appId, String openId, String unionId) {
        log.info("check appIdAndOpenIdIsExist, bizId={}, appId={}, openId={}, unionId={}", bizId, appId, openId, unionId);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(appId != null, "appId is null");
        Preconditions.checkArgument(openId != null, "openId is null");
        int type = CustomerIdType.MINI_PROGRAM_OPENID.getValue();
        QueryWrapper<Customer> customerQueryWrapper = new QueryWrapper<>();
        customerQueryWrapper.lambda().eq(Customer::getBizId, bizId)
                .eq(Customer::getIdType, type)
                .eq(Customer::getId1, appId)
                .eq(Customer::getId2, openId)
                .eq(StringUtils.isNotBlank(unionId), Customer::getUnionId, unionId);
        Long count = customerMapper.selectCount(customerQueryWrapper);
        return count > 0;
    }

    /**
     * Batch read of official-account rows by app id and open id pairs. Entries with a blank app id
     * or open id are not removed; they are passed on as pairs with no ids set. The response copies
     * the mapper's rows one for one.
     */
    public List<CustomerNumResp> onlyQueryByOpenId(Long bizId, List<CustomerNumReq> param) {
        Preconditions.checkArgument(Objects.nonNull(bizId), "bizId 不能为空");
        if (CollectionUtils.isEmpty(param)) {
            log.error("查询参数为空");
            return Lists.newArrayList();
        }
        List<AppIdOpenIdPair> pairs = param.stream().map(item -> {
            AppIdOpenIdPair pair = new AppIdOpenIdPair();
            if (StringUtils.isBlank(item.getOpenId()) || StringUtils.isBlank(item.getAppId())) {
                log.info("去除openId 为空的数据:openId:{};appId:{}", item.getOpenId(), item.getAppId());
                return pair;
            }
            pair.setOpenId(item.getOpenId());
            pair.setAppId(item.getAppId());
            return pair;
        }).collect(Collectors.toList());
        List<CustomerInfo> customerInfos = customerMapper.butchSelectContactId(bizId, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue(), pairs);
        if (CollectionUtils.isEmpty(customerInfos)) {
            return Lists.newArrayList();
        }
        return customerInfos.stream().map(item -> {
            CustomerNumResp resp = new CustomerNumResp();
            resp.setOpenId(item.getOpenId());
            resp.setAppId(item.getAppId());
            resp.setContactId(item.getContactId());
            resp.setCustomerNum(item.getCustomerNum());
            resp.setUnionId(item.getUnionId());
            return resp;
        }).collect(Collectors.toList());
    }

    /**
     * Same shape for WeCom contact rows, where each pair carries only the contact id and blank ids
     * give empty pairs.
     */
    public List<CustomerNumResp> onlyQueryByContactId(Long bizId, List<CustomerNumReq> param) {
        Preconditions.checkArgument(Objects.nonNull(bizId), "bizId 不能为空");
        List<AppIdOpenIdPair> pairs = param.stream().map(item -> {
            AppIdOpenIdPair pair = new AppIdOpenIdPair();
            if (StringUtils.isBlank(item.getContactId())) {
                log.info("去除openId 为空的数据:openId:{};appId:{}",
                        item.getOpenId(), item.getAppId());
                return pair;
            }
            pair.setContactId(item.getContactId());
            return pair;
        }).collect(Collectors.toList());
        List<CustomerInfo> customerInfos = customerMapper
                .butchSelectOpenId(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), pairs);
        return customerInfos.stream().map(item -> {
            CustomerNumResp resp = new CustomerNumResp();
            resp.setOpenId(item.getOpenId());
            resp.setAppId(item.getAppId());
            resp.setContactId(item.getContactId());
            resp.setCustomerNum(item.getCustomerNum());
            resp.setUnionId(item.getUnionId());
            return resp;
        }).collect(Collectors.toList());
    }



    /**
     * 手机号是否绑定微信+公众号
     * 即 一个main num 下 有OFFICIAL_ACCOUNT_OPENID
     */
    public boolean mobileBindOfficialAccount(Long bizId, String mobile) {
        // Read-only: false when no mobile row exists. Otherwise it counts official-account rows
        // that share the mobile row's mainNum.
        log.info("mobileBindOfficialAccount,bizId:{},mobile:{}", bizId, mobile);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(mobile), "mobile is null");
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, null);
        if (customer == null) {
            return false;
        }
        // 拿mobile 的 mainNum 查询
        QueryWrapper<Customer> customerQueryWrapper = new QueryWrapper<>();
        customerQueryWrapper.lambda().eq(Customer::getBizId, bizId)
                .eq(Customer::getMainNum, customer.getMainNum())
                .eq(Customer::getIdType, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        Long count = customerMapper.selectCount(customerQueryWrapper);
        log.info("mobileBindOfficialAccount,bizId:{},mobile:{},count:{}", bizId, mobile, count);
        return count > 0;
    }

    /**
     * Same check for mini-program rows in the mobile's group.
     */
    public boolean mobileBindAppletAccount(Long bizId, String mobile) {
        log.info("mobileBindAppletAccount,bizId:{},mobile:{}", bizId, mobile);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(mobile), "mobile is null");
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, null);
        if (customer == null) {
            return false;
        }
        // 拿mobile 的 mainNum 查询
        QueryWrapper<Customer> customerQueryWrapper = new QueryWrapper<>();
        customerQueryWrapper.lambda().eq(Customer::getBizId, bizId)
                .eq(Customer::getMainNum, customer.getMainNum())
                .eq(Customer::getIdType, CustomerIdType.MINI_PROGRAM_OPENID.getValue());
        Long count = customerMapper.selectCount(customerQueryWrapper);
        log.info("mobileBindAppletAccount,bizId:{},mobile:{},count:{}", bizId, mobile, count);
        return count > 0;

    }

    /**
     * Rebuilds customerNum's links around one or two mobiles. It first finds the WeCom contact in
     * mobile1's group, or mobile2's. Then it clears the contact's key and unbinds every num in
     * both mobile groups. Finally it binds the contact to customerNum's row and joins the mobiles.
     * getCustomerNumByMobile creates mobile rows that do not exist yet.
     */
    public void updateCustomerMobile(Long bizId, String customerNum, String mobile1, String mobile2) {
        Customer customer = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(customer != null, "Invalid customer num");

        log.info("bizId: {}, customerNum: {}, mobile1: {}, mobile2: {}", bizId, customerNum, mobile1, mobile2);
        log.info("mainCustomer: {}", customer);

        // The contact id must be read before the unbind steps, because getWeworkContactId follows
        // the mainNum links they clear.
        String customerNum1 = getCustomerNumByMobile(bizId, mobile1);
        String contactId = getWeworkContactId(bizId, customerNum1);
        if (StringUtils.isNotBlank(mobile2) && StringUtils.isBlank(contactId)) {
            String customerNum2 = getCustomerNumByMobile(bizId, mobile2);
            contactId = getWeworkContactId(bizId, customerNum2);
        }
        log.info("bind contactId: {}", contactId);

        // 把 contact id 原来对应的main num清空
        if (StringUtils.isNotBlank(contactId)) {
            Customer contactCustomer = customerMapper.getByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null);
            log.info("contactCustomer: {}", contactCustomer);
            if (contactCustomer != null) {
                // Cleared separately because the contact may sit outside the mobile groups that
                // are unbound below.
                contactCustomer.setMainNum("");
                contactCustomer.setUpdateTime(new Date());
                customerMapper.updateById(contactCustomer);
            }
        }

        // 把bizId，mobile对应customer的mainNum清空
        List<String> mobile1RelNums = getCustomerNumsByMobile(bizId, mobile1);
        if (CollectionUtils.isNotEmpty(mobile1RelNums)) {
            customerMapper.unbind(bizId, mobile1RelNums);
        }
        if (StringUtils.isNotBlank(mobile2)) {
            List<String> mobile2RelNums = getCustomerNumsByMobile(bizId, mobile2);
            if (CollectionUtils.isNotEmpty(mobile2RelNums)) {
                customerMapper.unbind(bizId, mobile2RelNums);
            }
        }

        // 重新绑定手机号
        // 绑定contact id，使它们的main num保持一致
        if (StringUtils.isNotBlank(contactId)) {
            // Re-read after the unbind so setMainNum works with the current mainNum rather than
            // the value loaded at the start.
            Customer mainCustomer = customerMapper.getByNum(bizId, customerNum);
            Customer contactCustomer = getCustomerByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "", null);
            // The contact is high, and its key was cleared above. If customerNum's key was also
            // cleared by an unbind, the contact's num becomes the new group key.
            setMainNum(contactCustomer, mainCustomer);
        }

        // 把手机号和手机号2 绑定
        if (StringUtils.isNotBlank(mobile2)) {
            // mobile1 is high, so its group key wins over mobile2's.
            Customer record1 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile1, "", "");
            Customer record2 = getCustomerByType(bizId, CustomerIdType.MOBILE.getValue(), mobile2, "", "");
            if (record2 != null) {
                setMainNum(record1, record2);
            }
        }
    }

    /**
     * 解绑
     */
    public void unbind(Long bizId, String customerNum) {
        // Unbinds every num in the customer's group, or only the customer itself when ungrouped.
        // An unknown num passes an empty list.
        List<String> customerNums = getCustomerNums(bizId, customerNum);
        customerMapper.unbind(bizId, customerNums);
    }

    /**
     * 获取手机号列表
     *
     * @param bizId     业务id
     * @param contactId 联系id
     * @return {@link List<CustomerMobileNumResp>}
     */
    public List<CustomerMobileNumResp> getMobileNumByContactId(Long bizId, String contactId) {
        // Read-only: for a contact's group, returns each row the mapper yields as its id1 and num.
        // The list is empty when an argument is null, the contact is missing or ungrouped, or
        // nothing is found.
        log.info("getMobileNumByContactId, bizId:{}, customerNum: {}", bizId, contactId);
        if (bizId == null || contactId == null) {
            log.error("getMobileNumByContactId: 输入参数有误, bizId:{}, contactId:{}", bizId, contactId);
            return Lists.newArrayList();
        }
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, "");
        if (customer == null) {
            log.info("getMobileNumByContactId: bizId:{}, 根据{}无法查询到记录,", bizId, contactId);
            return Lists.newArrayList();
        }

        String mainNum = customer.getMainNum();
        if (StringUtils.isBlank(mainNum)) {
            log.error("getMobileNumByContactId: mainNum为空，bizId:{}, contactId:{}", bizId, contactId);
            return Lists.newArrayList();
        }
        List<Customer> customerList = customerMapper.selectCustomersByMainNum(bizId, mainNum);
        if (CollectionUtils.isEmpty(customerList)) {
            log.info("getMobileNumByContactId: mainNum为空，bizId:{}, contactId:{}", bizId, contactId);
            return Lists.newArrayList();
        }
        List<CustomerMobileNumResp> respList = Lists.newArrayList();
        customerList.forEach(member -> {
            CustomerMobileNumResp resp = new CustomerMobileNumResp();
            resp.setMobile(member.getId1());
            resp.setNum(member.getNum());
            respList.add(resp);
        });
        return respList;
    }

    /**
     * 获取mainNum
     *
     * @param bizId        业务id
     * @param customerNums 客户编号
     * @return {@link Map<String, String> }
     */
    public Map<String, String> getMainNumByCustomerNum(Long bizId, Collection<String> customerNums) {
        // A null mainNum maps a num to itself. A mainNum of "", as written by
        // updateCustomerMobile, is not null and maps to "". Nums with no row are absent.
        if (CollectionUtils.isEmpty(customerNums)) {
            return Maps.newHashMap();
        }
        List<Customer> customers = customerMapper.getByNums(bizId, customerNums);
        Map<String, String> result = Maps.newHashMap();
        for (Customer customer : customers) {
            if (customer.getMainNum() != null) {
                result.put(customer.getNum(), customer.getMainNum());
            }else {
                result.put(customer.getNum(), customer.getNum());
            }
        }
        return result;
    }

    /**
     * 通过mainNums获取下所有customerNum
     *
     * @param bizId    业务id
     * @param mainNums mainNum 集合
     * @return {@link Map<String, List<String>> }
     */
    public Map<String, List<String>> getCustomerNumsByMainNums(Long bizId, Collection<String> mainNums) {
        // An empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(mainNums)) {
            return Maps.newHashMap();
        }
        return customerMapper.getCustomerNumsByMainNums(bizId, mainNums);
    }


    /**
     * 根据customerNum获取该记录对应的所有的手机号
     *
     * @param bizId       业务id
     * @param customerNum 客户编号
     * @return {@link Set<String>}
     */
    public Set<String> getMobilesByCustomerNum(Long bizId, String customerNum) {
        // Collects mobiles for a customer. A mobile row adds its own id1 and, when non-blank, its
        // id2. A grouped row then adds every mobile in its group. A null or non-positive bizId, a
        // blank num or an unknown num gives an empty set. Example: mobile row "a" in a group that
        // also holds mobile "b" gives {"a", "b"}.
        log.info("getMobilesByCustomerNum,bizId:{},customerNum:{}", bizId, customerNum);
        if (bizId == null || bizId <= 0) {
            log.info("商户id不合法");
            return Collections.emptySet();
        }
        if (StringUtils.isBlank(customerNum)) {
            log.info("customerNum is blank");
            return Collections.emptySet();
        }
        Customer customer = customerMapper.getByNum(bizId, customerNum);
        if (customer == null) {
            log.info("根据bizId:{},customerNum:{}未查询到记录", bizId, customerNum);
            return Collections.emptySet();

        }
        Set<String> result = Sets.newHashSet();
        //  customer对应的记录为手机号,则取出来
        if (customer.getIdType() == CustomerIdType.MOBILE.getValue()) {
            if(StringUtils.isNotBlank(customer.getId1())){
                result.add(customer.getId1());
            }

            if(StringUtils.isNotBlank(customer.getId2())){
                result.add(customer.getId2());
            }
        }
        if (StringUtils.isBlank(customer.getMainNum())) {
            log.info("customer id:{}对应的mainNum未空", customer.getMainNum());
            return result;
        }
        List<String> mobiles = customerMapper.selectMobilesByMainNum(bizId, customer.getMainNum());
        if (CollectionUtils.isNotEmpty(mobiles)) {
            result.addAll(mobiles);
        }
        return result;

    }

    /**
     * 通过mainNum找到在所有的num ,传入customerNums ,求出所有的customerNum
     *
     * @param bizId        业务id
     * @param customerNums 客户编号
     * @return {@link Set<String>}
     */
    public Set<String> getCustomerNumsUnderMainNums(Long bizId, Collection<String> customerNums) {
        // The input nums are always in the result. Each one's mainNum is looked up by num alone,
        // and the members of those groups are then fetched within bizId. Example: input {"A"} with
        // A's mainNum M whose members are A and B gives {"A", "B"}. A null bizId or an empty input
        // gives an empty set.
        log.info("getCustomerNumsUnderMainNums, bizId:{}, customerNums: {}", bizId, customerNums);
        if (bizId == null || CollectionUtils.isEmpty(customerNums)) {
            log.error("getCustomerNumsUnderMainNums: 输入参数有误, bizId:{}, customerNums:{}", bizId, customerNums);
            return Sets.newHashSet();
        }
        Set<String> resultSet = Sets.newHashSet();
        resultSet.addAll(customerNums);
        //查询出main num
        Map<String, String> customerNumMap = customerMapper.selectMainNumsByNums(customerNums);

        Set<String> mainNumSet = customerNumMap.values().stream()
                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(mainNumSet)) {
            List<String> numsByMainNums= customerMapper.selectCustomerNumsByMainNums(bizId, mainNumSet);
            if (CollectionUtils.isNotEmpty(numsByMainNums)) {
                resultSet.addAll(numsByMainNums);
            }
        }
        return resultSet;
    }
}
