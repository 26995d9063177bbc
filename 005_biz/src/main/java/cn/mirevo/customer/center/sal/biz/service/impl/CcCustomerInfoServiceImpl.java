/*
 * Serves customer-center reads and edits for one business id: it builds a customer's detail view,
 * rebinds or unbinds the mobile numbers of a customer, and turns follow records into paged logs.
 * Customer rows each hold an id type and an id1 value such as a mobile or WeWork contact id, and
 * rows are grouped by a shared main number whose detail row holds the group's profile. A mobile
 * edit runs addMobile first to split the wanted mobile into kept, added and to-be-removed lists,
 * then a bind helper may reuse a to-be-removed row, and unbindCustomerNumByMobile detaches
 * whatever remains. Every log query passes through buildFollowQueryParam, which also writes the
 * page totals back into the caller's page object.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.service.CrmCustomerService;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerDetail;
import cn.mirevo.customer.center.dal.entity.CustomerStage;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerStageMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.QueryBindStatusReq;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.dto.req.event.EventModule;
import cn.mirevo.customer.center.dto.req.follow.AllocateInfoDto;
import cn.mirevo.customer.center.dto.req.follow.CsTag;
import cn.mirevo.customer.center.dto.req.follow.FollowQueryParams;
import cn.mirevo.customer.center.dto.req.follow.FormInfoDto;
import cn.mirevo.customer.center.dto.req.follow.LeadTransferDto;
import cn.mirevo.customer.center.dto.req.follow.RadarInfoDto;
import cn.mirevo.customer.center.dto.req.follow.TagInfoDto;
import cn.mirevo.customer.center.dto.resp.CustomerBasicInfoLog;
import cn.mirevo.customer.center.dto.resp.CustomerBasicInfoLogResp;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.CustomerInheritLog;
import cn.mirevo.customer.center.dto.resp.CustomerInheritLogResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerRadarInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerReleaselog;
import cn.mirevo.customer.center.dto.resp.CustomerReleaselogResp;
import cn.mirevo.customer.center.dto.resp.CustomerRouteInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerRouteResp;
import cn.mirevo.customer.center.dto.resp.CustomerStageInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerTagLog;
import cn.mirevo.customer.center.dto.resp.CustomerTagLogResp;
import cn.mirevo.customer.center.dto.resp.FollowListResp;
import cn.mirevo.customer.center.dto.resp.FollowResp;
import cn.mirevo.customer.center.dto.resp.FormFollowInfoResp;
import cn.mirevo.customer.center.enums.CustomerFollowType;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;
import cn.mirevo.customer.center.service.CcCustomerInfoService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmUserService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Slf4j
@Service
public class CcCustomerInfoServiceImpl implements CcCustomerInfoService {
    /**
     * Raw column names for the MyBatis-Plus query wrappers below; they are passed as column
     * strings, so they must match the table columns exactly.
     */
    private static final String BIZ_ID = "biz_id";
    private static final String CUSTOMER_NUM = "customer_num";
    private static final String MAIN_NUM = "main_num";
    private static final String ID_TYPE = "id_type";
    @Autowired
    private CcCustomerDetailService customerDetailService;
    @Autowired
    private CustomerStageMapper stageMapper;
    @Autowired
    private CustomerMapper customerMapper;
    @Autowired
    private CustomerDetailMapper customerDetailMapper;
    @Autowired
    private CcCustomerOrderService customerOrderService;
    @Autowired
    private CcCustomerFollowRecordService customerFollowRecordService;
    @Autowired
    private CcCustomerNumService customerNumService;
    @Resource
    private ScrmUserService scrmUserService;
    /**
     * Supplies the num of any customer detail row created in mergeCustomerDetail.
     */
    @Autowired
    private IdGen idGen;
    /**
     * Used by modCustomerMobiles to reject an unknown bizId and to get the corpId needed for the
     * detail update.
     */
    @Resource
    private ScrmBizService scrmBizService;
    @Resource
    private CrmCustomerService crmCustomerService;
    @Autowired
    private CcCustomerEventService ccCustomerEventService;
    @Resource
    private CcCustomerNumService ccCustomerNumService;

    /**
     * Returns null when customerNum is empty, bizId is null or no customer row matches. The
     * response is filled from the customer row first, then overlaid with the detail row of the
     * group head, and for a grouped customer the mobiles, contact id and channel are then taken
     * from the sibling rows that share the main number.
     */
    @Override
    public CustomerDetailResp queryCustomerDetail(Long bizId, String customerNum) {
        log.info("queryCustomerDetail bizId:{}, customerNum: {}", bizId, customerNum);
        if (StringUtils.isEmpty(customerNum) || Objects.isNull(bizId)) {
            return null;
        }
        BizTableContext.putBizId(bizId);

        Customer customer = customerMapper.getByNum(bizId, customerNum);
        if (Objects.isNull(customer)) {
            return null;
        }
        CustomerDetailResp resp = new CustomerDetailResp();
        String id1 = customer.getId1();
        String id2 = customer.getId2();
        Integer idType = customer.getIdType();
        resp.setIdType(idType);
        resp.setId1(id1);
        resp.setId2(id2);
        resp.setCustomerNum(customerNum);
        // For an ungrouped customer the row's own id1 is the only mobile or contact id available;
        // for a grouped one these values are overwritten further down.
        if (CustomerIdType.MOBILE.getValue() == customer.getIdType()) {
            resp.setMobile1(customer.getId1());
        } else if (CustomerIdType.WEWORK_CONTACT_ID.getValue() == customer.getIdType()) {
            resp.setContactId(customer.getId1());
            resp.setUnionId(customer.getUnionId());
        }

        String mainNum = customer.getMainNum();
        // The detail row is keyed by the head: a row with mainNum "M1" reads the detail stored
        // under "M1", while a row with a blank mainNum reads its own num.
        String customerDetailNum = StringUtils.isBlank(mainNum) ? customerNum : mainNum;
        CustomerDetail customerDetail = customerDetailMapper.queryCustomerDetail(bizId, customerDetailNum);
        if (customerDetail != null) {
            // id1 is listed as ignored, so a detail property of that name cannot overwrite the id1
            // already taken from the customer row.
            BeanUtils.copyProperties(customerDetail, resp, "id1");
        } else {
            log.warn("customer detail is null, bizId={}, customer num={}", bizId, customerDetailNum);
        }

        // Ungrouped customers stop here; everything below merges data from the rows that share
        // mainNum.
        if (StringUtils.isBlank(mainNum)) {
            return resp;
        }
        resp.setMainNum(mainNum);
        List<Customer> customerList = customerMapper.selectList(new QueryWrapper<Customer>()
                .eq(BIZ_ID, bizId)
                .eq(MAIN_NUM, mainNum)
                .eq(ID_TYPE, CustomerIdType.MOBILE.getValue()));

        if (CollectionUtils.isNotEmpty(customerList)) {
            // Only the first two MOBILE rows are used, in the order the query returns them. With
            // rows [A, B, C], mobile1 becomes A, mobile2 becomes B and C is not shown.
            for (int i = 0; i < customerList.size(); i++) {
                String mobile = customerList.get(i).getId1();
                if (i == 0) {
                    resp.setMobile1(mobile);
                }
                if (i == 1) {
                    resp.setMobile2(mobile);
                }
            }
        }
        List<Customer> contactCustomerList = customerMapper.selectList(new QueryWrapper<Customer>()
                .eq(BIZ_ID, bizId)
                .eq(MAIN_NUM, mainNum)
                .eq(ID_TYPE, CustomerIdType.WEWORK_CONTACT_ID.getValue()));

        // Only the first contact row of the group is used, and its unionId is taken along with it.
        if (CollectionUtils.isNotEmpty(contactCustomerList)) {
            Customer contact = contactCustomerList.get(0);
            resp.setContactId(contact.getId1());
            resp.setUnionId(contact.getUnionId());
        }
        // A blank channelId from the head's detail is filled with the first non-blank channelId
        // among all member detail rows, in the order queryByCustomerNums returns them.
        if (StringUtils.isBlank(resp.getChannelId())) {
            List<String> customerNums = customerMapper.selectNumByMainNum(bizId, mainNum);
            List<CustomerDetail> customerDetails = customerDetailMapper.queryByCustomerNums(bizId, customerNums);
            if (CollectionUtils.isNotEmpty(customerDetails)){
                for (CustomerDetail detail : customerDetails) {
                    if (StringUtils.isNotBlank(detail.getChannelId())){
                        resp.setChannelId(detail.getChannelId());
                        break;
                    }
                }
            }
        }
        BizTableContext.clear();
        return resp;
    }

    /**
     * Runs in one transaction that is rolled back on any exception, so an IllegalArgumentException
     * from a check or a bind helper also undoes the detail update and any rows already changed.
     * Only mobile1 from the request is taken as the wanted mobile.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void modCustomerMobiles(ModMobileReq params) {
        log.info("modify customer mobiles, params: {}", params);
        Long bizId = params.getBizId();
        BizTableContext.putBizId(bizId);
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }
        // The detail update runs as soon as any of name, gender, channelId or description is
        // present, before the customer itself is validated; if a check below throws, the
        // transaction rolls it back.
        if (StringUtils.isNotBlank(params.getName()) || Objects.nonNull(params.getGender())
                || StringUtils.isNotBlank(params.getChannelId()) || StringUtils.isNotBlank(params.getDescription())) {
            customerDetailService.updateCustomerDetail(params, bizSimpleDto.getCorpId());
        }
        Customer exist = customerMapper.getByNum(bizId, params.getCustomerNum());
        // Preconditions.checkArgument throws IllegalArgumentException, which also rolls back the
        // transaction.
        Preconditions.checkArgument(exist != null, "Invalid customer");
        CustomerIdType idType = CustomerIdType.getType(exist.getIdType());
        Preconditions.checkArgument(idType != null, "Invalid customer idType");
        String mainNum = exist.getMainNum();

        // existRecords is the customer's current set of mobiles: all MOBILE rows of its group, the
        // row itself for an ungrouped mobile customer, or nothing for an ungrouped customer of
        // another type.
        List<Customer> existRecords;
        if (StringUtils.isNotBlank(mainNum)) {
            existRecords = customerMapper.selectList(Wrappers.<Customer>query()
                    .eq(BIZ_ID, bizId)
                    .eq(ID_TYPE, CustomerIdType.MOBILE.getValue())
                    .eq(MAIN_NUM, mainNum));
        } else if (CustomerIdType.MOBILE.getValue() == exist.getIdType()) {
            existRecords = Collections.singletonList(exist);
        } else {
            existRecords = Collections.emptyList();
        }
        // existMobiles ends up as the list of mobiles to remove. existMobileMap keeps each current
        // mobile's row so a bind helper can reuse that row for a new mobile.
        List<String> existMobiles = Lists.newArrayList();
        Map<String, Customer> existMobileMap = Maps.newHashMap();
        for (Customer it : existRecords) {
            existMobiles.add(it.getId1());
            existMobileMap.put(it.getId1(), it);
        }
        log.info("exist mobiles: {}", existMobiles);

        List<String> addMobiles = Lists.newArrayList();
        Map<String, Customer> addMobileMap = Maps.newHashMap();
        // After this call, existMobiles holds only current mobiles that were not requested again,
        // and addMobiles holds the requested mobile if it is new. Example: with current [A, B],
        // asking for A gives existMobiles [B] and no additions, while asking for C gives
        // existMobiles [A, B] and addMobiles [C].
        addMobile(bizId, params.getMobile1(), existMobiles, addMobiles, addMobileMap);

        log.info("add mobiles:{}, delete mobiles:{}", addMobiles, existMobiles);
        // Returns when the request matches the current state. A blank mobile1 adds nothing, so
        // with current mobiles present every one of them stays in existMobiles and is unbound
        // below, unless delOldMobile is false.
        if (CollectionUtils.isEmpty(addMobiles) && CollectionUtils.isEmpty(existMobiles)) {
            log.info("No need to modify customer mobile");
            return;
        }
        log.info("idtype: {}", idType);
        // The branch follows the id type of the customer being edited. A WeWork contact gets the
        // new mobile bound to its contact id, a mobile customer gets it bound as a further mobile,
        // and other types are only logged.
        if (CollectionUtils.isNotEmpty(addMobiles)) {
            for (String mobile : addMobiles) {
                switch (idType) {
                    case WEWORK_CONTACT_ID:
                        tryBindWeworkContactIdAndMobile(bizId, exist, mobile, addMobileMap.get(mobile), existMobiles, existMobileMap, params.getModuleType());
                        break;
                    case MOBILE:
                        tryBindMobiles(bizId, exist, mobile, addMobileMap.get(mobile), existMobiles, existMobileMap, params.getModuleType());
                        break;
                    default:
                        log.warn("Unknown modify mobile case:{}", idType);
                        break;
                }
            }
        }
        // Only an explicit false keeps the remaining old mobiles; a null delOldMobile is treated
        // like true.
        if (Objects.nonNull(params.getDelOldMobile()) && !params.getDelOldMobile()) {
            log.info("兼容客户更新操作，不解绑手机号");
            return;
        }
        //解绑被替换的手机号
        if (CollectionUtils.isNotEmpty(existMobiles)) {
            // Each mobile still listed was neither requested again nor reused by a bind helper, so
            // its row is detached from its group.
            for (String mobile : existMobiles) {
                log.info("modCustomerMobiles unbindCustomerNumByMobile  mobile : {}", mobile);
                unbindCustomerNumByMobile(bizId, mobile, exist, params.getModuleType());
            }
        }

        BizTableContext.clear();
    }

    /**
     * 新手机号所在的客户已关联其他微信客户时，不能绑定
     **/
    private void tryBindWeworkContactIdAndMobile(Long bizId, Customer exist, String mobile, Customer customer, List<String> existMobiles, Map<String, Customer> existMobileMap, String moduleType) {
        // Throws when the new mobile's existing row is grouped under a main number that already
        // has a WeWork contact row, because that group would then hold two contacts. The throw
        // rolls back the whole modCustomerMobiles transaction.
        log.info("try bind customer, contactId:{}, mobile: {}", exist.getId1(), mobile);
        if (customer != null && StringUtils.isNotBlank(customer.getMainNum())) {
            List<Customer> list = customerMapper.selectList(Wrappers.<Customer>query()
                    .eq(BIZ_ID, bizId)
                    .eq(MAIN_NUM, customer.getMainNum())
                    .eq(ID_TYPE, CustomerIdType.WEWORK_CONTACT_ID.getValue()));
            if (CollectionUtils.isNotEmpty(list)) {
                log.warn("modCustomerMobiles， 当前手机号已绑定其他微信客户，无法在绑定新用户");
                for (Customer it : list) {
                    log.info("已经绑定的客户:{}, mobile:{}", it.getId1(), mobile);
                }
                throw new IllegalArgumentException("手机号[" + mobile + "]已绑定其他微信客户，无法再绑定新客户");
            }
        }
        // A mobile that has no row yet reuses the first old mobile row slated for removal: that
        // row's id1 is rewritten to the new mobile, and it is taken out of existMobiles so the
        // unbind step leaves it alone. Example: old [A] and unused new C leave one row, now
        // holding C, and nothing is unbound. In every other case the contact id and the mobile are
        // bound through customerNumService.
        if (customer == null && !existMobiles.isEmpty()) {
            String existMobile = existMobiles.remove(0);
            Customer reusedRecord = existMobileMap.get(existMobile);
            updateMobileByCustomerNum(bizId, reusedRecord.getNum(), mobile);
        } else {
            customerNumService.bindWeworkContactAndMobile(bizId, exist.getId1(), mobile, moduleType);
        }
    }

    private void tryBindMobiles(Long bizId, Customer exist, String mobile, Customer customer, List<String> existMobiles, Map<String, Customer> existMobileMap, String moduleType) {
        log.info("try bind customer, mobile1:{}, mobile2: {};customer:{};existMobile:{};existMobileMap:{};moduleType:{}",
                exist.getId1(), mobile, customer, existMobiles, existMobileMap, moduleType);
        // Refuses only when the mobile's row and the edited customer are both grouped and their
        // main numbers differ; if either one is ungrouped, binding goes ahead.
        if (customer != null && StringUtils.isNotBlank(customer.getMainNum())
                && StringUtils.isNotBlank(exist.getMainNum()) && !Objects.equals(customer.getMainNum(), exist.getMainNum())) {
            log.warn("modCustomerMobiles， 当前手机号已被绑定，无法在绑定新用户");
            throw new IllegalArgumentException("前手机号[" + mobile + "]已绑定其他客户，无法再绑定新客户");
        }
        // Same reuse rule as for a contact. Otherwise bindMobile1AndMobile2 links the edited
        // customer's id1 with the new mobile.
        if (customer == null && !existMobiles.isEmpty()) {
            String existMobile = existMobiles.remove(0);
            Customer reusedRecord = existMobileMap.get(existMobile);
            updateMobileByCustomerNum(bizId, reusedRecord.getNum(), mobile);
        } else {
            log.warn("绑定2个手机号， bizId:{}, exist:{}, new:{}", bizId, exist.getId1(), mobile);
            customerNumService.bindMobile1AndMobile2(bizId, exist.getId1(), mobile, moduleType);
        }
    }

    /**
     * Sorts one requested mobile. A blank value is ignored. A mobile the customer already has is
     * taken out of existMobiles so it survives the unbind step. Any other mobile is queued for
     * adding, and if getByType finds a MOBILE row holding it, that row is kept for the bind
     * helpers' conflict checks.
     */
    private void addMobile(Long bizId, String mobile, List<String> existMobiles, List<String> addMobiles, Map<String, Customer> addMobileMap) {
        if (StringUtils.isBlank(mobile)) {
            return;
        }
        if (existMobiles.contains(mobile)) {
            existMobiles.remove(mobile);
            return;
        }
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "");
        if (customer != null) {
            addMobileMap.put(mobile, customer);
        }
        addMobiles.add(mobile);
    }

    /**
     * Rewrites the id1 of the row with customerNum to the new mobile, keeping its num, mainNum and
     * id type, and stamps updateTime; the write is by primary key. Throws IllegalArgumentException
     * if the row is missing or if some MOBILE row already holds that mobile.
     */
    @Override
    public void updateMobileByCustomerNum(Long bizId, String customerNum, String mobile) {
        log.info("update customer mobile, bizId={}, customerNum:{}, mobile:{}", bizId, customerNum, mobile);
        Customer exists = customerMapper.getByNum(bizId, customerNum);
        Preconditions.checkArgument(exists != null, "Invalid customer num");
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "");
        Preconditions.checkArgument(customer == null, "该手机号已存在，无法修改。");

        log.info("updateMobileByCustomerNum, bizId:{}, customerNum:{}, mobile:{} -> {}", bizId, customerNum, exists.getId(), mobile);
        exists.setId1(mobile);
        exists.setUpdateTime(new Date());
        customerMapper.updateById(exists);
    }

    /**
     * Detaches the row holding the given mobile from its group; a mobile with no row, or an
     * ungrouped row, is left alone. A group of at most two members is dissolved entirely, while a
     * larger group loses only this row and, if it was the head, passes the head role and the
     * head's detail to another member.
     */
    private void unbindCustomerNumByMobile(Long bizId, String mobile, Customer exist, String moduleType) {
        Customer customer = customerMapper.getByType(bizId, CustomerIdType.MOBILE.getValue(), mobile, "");
        if (customer != null && StringUtils.isNotBlank(customer.getMainNum())) {
            String mainNum = customer.getMainNum();
            List<String> nums = customerMapper.selectNumByMainNum(bizId, mainNum);
            // Example: a group with nums [M1, N2] is dissolved entirely; with [M1, N2, N3] and the
            // mobile held by N3, only N3 leaves and M1 stays head.
            if (nums.size() <= 2) {
                customerMapper.updateMainNum(bizId, mainNum, "");
                List<CustomerEventReq> list = Lists.newArrayList();
                List<Customer> customers = customerMapper.selectList(Wrappers.<Customer>query().eq(BIZ_ID, bizId).in("num", nums));
                // Members are looked up by num so each event can carry a member's id1 and id type
                // as its id2 side; the id1 side and the event's customer num always come from the
                // customer being edited.
                Map<String, Customer> customerMap = customers.stream().collect(Collectors.toMap(Customer::getNum, Function.identity()));
                nums.stream().forEach(num -> {
                    Customer member = customerMap.get(num);
                    CustomerEventReq req = new CustomerEventReq();
                    req.setBizId(bizId);
                    req.setCustomerNum(exist.getNum());
                    req.setEventType(EventType.UNBIND_RELATIONS.getCode());
                    EventData eventData = new EventData();
                    EventModule eventModule = new EventModule();
                    eventModule.setType(moduleType);
                    eventData.setModule(eventModule);
                    eventData.setId1(exist.getId1());
                    eventData.setId1Type(exist.getIdType());
                    eventData.setId2(member.getId1());
                    eventData.setId2Type(member.getIdType());
                    req.setEventData(eventData);
                    req.setEventTime(new Date());
                    list.add(req);
                });
                // One UNBIND_RELATIONS event per former member is written in a single addBatch
                // call, after the group has already been cleared.
                ccCustomerEventService.addBatch(bizId, null, list);
            } else {
                // The row's mainNum is cleared and saved first, so the group rename below no
                // longer matches it.
                customer.setMainNum("");
                customerMapper.updateById(customer);
                // Only a departing head needs a successor. Its num is dropped from the member
                // list, and the first remaining num, in selectNumByMainNum order, becomes the main
                // number of every remaining member; mergeCustomerDetail then carries the head's
                // detail over. Example: with [M1, N2, N3] and M1 leaving, N2 and N3 become a group
                // headed by N2.
                if (mainNum.equals(customer.getNum())) {
                    nums.remove(mainNum);
                    String num = nums.get(0);
                    customerMapper.updateMainNum(bizId, mainNum, num);
                    mergeCustomerDetail(bizId, mainNum, num);
                }
            }
            // Runs for the detached row in both branches, once each with the WeWork contact, mini
            // program and official account id types.
            customerNumService.touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.WEWORK_CONTACT_ID.getValue());
            customerNumService.touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.MINI_PROGRAM_OPENID.getValue());
            customerNumService.touchSyncIsAssociate(bizId, customer.getNum(), CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue());
        }
    }

    /**
     * Copies the old head's detail onto the new head's detail. Nothing changes if the old head has
     * no detail row. If the new head has none, a row is inserted with a num from idGen, the new
     * customer num and -1 as creator and updater. The old head's detail row is left in place here.
     */
    private void mergeCustomerDetail(Long bizId, String oldNum, String newNum) {
        // selectOne expects at most one detail row per customer num within a business.
        CustomerDetail oldDetail = customerDetailMapper.selectOne(Wrappers.<CustomerDetail>query()
                .eq(BIZ_ID, bizId)
                .eq(CUSTOMER_NUM, oldNum));
        if (oldDetail == null) {
            log.warn("customer_detail not found, bizId={}, customer_num={}", bizId, oldNum);
            return;
        }
        CustomerDetail newDetail = customerDetailMapper.selectOne(Wrappers.<CustomerDetail>query()
                .eq(BIZ_ID, bizId)
                .eq(CUSTOMER_NUM, newNum));
        if (newDetail == null) {
            newDetail = new CustomerDetail();
            // Every property except identity and audit fields is copied, so the inserted row
            // starts as a copy of the old head's profile.
            BeanUtils.copyProperties(oldDetail, newDetail, "id", "num", "customerNum", "createBy", "createTime", "updateBy", "updateTime");
            newDetail.setNum(idGen.getNum());
            newDetail.setCustomerNum(newNum);
            newDetail.setCreateBy(-1L);
            newDetail.setCreateTime(new Date());
            newDetail.setUpdateBy(-1L);
            newDetail.setUpdateTime(new Date());
            customerDetailMapper.insert(newDetail);
        } else {
            // An existing target keeps its own id, num, customer num and audit fields, but all
            // other copied values are overwritten by the old head's.
            BeanUtils.copyProperties(oldDetail, newDetail, "id", "num", "customerNum", "createBy", "createTime", "updateBy", "updateTime");
            newDetail.setUpdateTime(new Date());
            customerDetailMapper.updateById(newDetail);
        }
    }

    /**
     * Returns true when the mobile already belongs to a grouped customer whose main number differs
     * from that of the customer with customerNum, meaning a bind would cross groups. A mobile with
     * no row, or an ungrouped one, gives false. A blank mobile is rejected with
     * IllegalArgumentException.
     */
    @Override
    public boolean queryBindStatus(QueryBindStatusReq req) {
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getMobile()), "手机号不能为空");
        boolean ret = false;
        Customer customer = customerMapper.getByType(req.getBizId(), CustomerIdType.MOBILE.getValue(), req.getMobile(), "");
        Customer exists = customerMapper.getByNum(req.getBizId(), req.getCustomerNum());
        if (Objects.nonNull(customer) && StringUtils.isNotBlank(customer.getMainNum()) && !customer.getMainNum().equals(exists.getMainNum())) {
            ret = true;
        }
        return ret;
    }

    /**
     * 查询客户最新阶段
     */
    @Override
    public CustomerStageInfoResp queryCustomerStage(Long bizId, String customerNum) {
        // Collects the stages of every customer num that getCustomerNums returns for this customer
        // and takes the first row from queryCustomerStage; which stage comes first is decided by
        // that mapper query. Returns null when there is no stage.
        log.info("queryCustomerStage baseReq: {},bizId:{}", bizId, customerNum);
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        log.info("queryCustomerStage customerNums: {},bizId:{}", customerNums, bizId);
        List<CustomerStage> stageList = stageMapper.queryCustomerStage(bizId, customerNums);
        if (CollectionUtils.isNotEmpty(stageList)) {
            CustomerStage newStage = stageList.get(0);
            CustomerStageInfoResp infoResp = new CustomerStageInfoResp();
            infoResp.setStageId(newStage.getStageId());
            infoResp.setRemark(newStage.getRemark());
            infoResp.setStatus(newStage.getStatus());
            infoResp.setFinalStageId(newStage.getFinalStageId());
            infoResp.setStageReason(newStage.getStageReason());
            infoResp.setStageReasonId(newStage.getStageReasonId());
            log.info("queryCustomerStage stageList: {},bizId:{}", stageList, bizId);
            return infoResp;
        }
        return null;
    }

    @Override
    public CustomerOrderResp queryOrderInfo(CustomerInfoPageReq pageReq) {
        return customerOrderService.queryCustomerOrderInfo(pageReq);
    }

    /**
     * Lists radar and form follow records by default, queried with asc 0. Returns null when
     * nothing matches. Each radar or form entry gets a detail section plus the customer's avatar,
     * name, company and type.
     */
    @Override
    public CustomerRouteResp queryCustomerRouteInfo(CustomerInfoPageReq pageReq) {
        List<Integer> types = Lists.newArrayList();
        types.add(CustomerFollowType.RADAR.getValue());
        types.add(CustomerFollowType.FORM_CUSTOMER_FOLLOW.getValue());
        // A set routeType replaces both defaults instead of adding to them; any follow type can be
        // asked for, but only radar and form records get a detail section below.
        if (pageReq.getRouteType() != null) {
            types.clear();
            types.add(pageReq.getRouteType());
        }
        List<FollowResp> followResps = buildFollowQueryParam(pageReq, types, 0);
        if (CollectionUtils.isEmpty(followResps)) {
            return null;
        }
        CustomerRouteResp resp = new CustomerRouteResp();
        List<CustomerRouteInfoResp> respList = Lists.newArrayList();
        for (FollowResp followResp : followResps) {
            CustomerRouteInfoResp infoResp = new CustomerRouteInfoResp();
            infoResp.setType(followResp.getFollowType());
            infoResp.setTypeValue(CustomerFollowType.getType(followResp.getFollowType()).getDesc());
            infoResp.setCreateTime(followResp.getFollowTime());
            if (followResp.getFollowType() == CustomerFollowType.RADAR.getValue()) {
                RadarInfoDto infoDto = followResp.getJsonContent().getRadarInfo();
                if (Objects.nonNull(infoDto)) {
                    CustomerRadarInfoResp radarInfoResp = new CustomerRadarInfoResp();
                    infoResp.setRadarInfoResp(radarInfoResp);
                    radarInfoResp.setRadarTitle(infoDto.getTitle());
                    radarInfoResp.setRadarUrl(infoDto.getFileUrl());
                    radarInfoResp.setDuration(infoDto.getDuration());
                    radarInfoResp.setProgress(infoDto.getProgress());
                    radarInfoResp.setViewTime(infoDto.getViewTime());
                    radarInfoResp.setWeworkUserNum(followResp.getWeworkUserNum());
                    radarInfoResp.setShareUserName(followResp.getWeworkUserName());
                    // The detail lookup uses only pageReq's bizId and customerNum, so every radar
                    // entry of the page carries the same customer fields.
                    CustomerDetailResp customerDetailResp = customerDetailService.queryCustomerDetail(pageReq.getBizId(), pageReq.getCustomerNum());
                    if (Objects.nonNull(customerDetailResp)) {
                        radarInfoResp.setCustomerAvatar(customerDetailResp.getAvatar());
                        radarInfoResp.setCustomerName(customerDetailResp.getName());
                        radarInfoResp.setCustomerCorpName(customerDetailResp.getCorpName());
                        radarInfoResp.setCustomerType(customerDetailResp.getType());
                    }
                }
            } else if (followResp.getFollowType() == CustomerFollowType.FORM_CUSTOMER_FOLLOW.getValue()) {
                FormInfoDto formInfo = followResp.getJsonContent().getFormInfoDto();
                if (formInfo != null) {
                    FormFollowInfoResp formInfoResp = new FormFollowInfoResp();
                    infoResp.setFormInfoResp(formInfoResp);
                    formInfoResp.setFormName(formInfo.getFormName());
                    formInfoResp.setWeworkUserNum(formInfo.getWeworkUserNum());
                    formInfoResp.setShareUserName(formInfo.getShareName());
                    formInfoResp.setDynamicFormId(formInfo.getDynamicFormId());
                    formInfoResp.setSubmitList(formInfo.getSubmitList());
                    // As for radar entries, this lookup is the same for every form entry of the
                    // page.
                    CustomerDetailResp customerDetailResp = customerDetailService.queryCustomerDetail(pageReq.getBizId(), pageReq.getCustomerNum());
                    if (Objects.nonNull(customerDetailResp)) {
                        formInfoResp.setCustomerAvatar(customerDetailResp.getAvatar());
                        formInfoResp.setCustomerName(customerDetailResp.getName());
                        formInfoResp.setCustomerCorpName(customerDetailResp.getCorpName());
                        formInfoResp.setCustomerType(customerDetailResp.getType());
                    }
                }
            }
            respList.add(infoResp);
        }
        resp.setRouteInfoResps(respList);
        // The returned page object is pageReq's own, which buildFollowQueryParam has already
        // filled with the totals.
        resp.setPageDto(pageReq.getPageDto());
        return resp;
    }

    /**
     * Turns MOD_CUSTOMER follow records into change-log entries, or returns null when there are
     * none. Records whose source is "crm" show their leads info as JSON and the user name looked
     * up by userId. Records from other sources show the prepared view text and the WeWork user
     * name. All user names of the page come from one getNameByIds call.
     */
    @Override
    public CustomerBasicInfoLog queryBasicLog(CustomerInfoPageReq pageReq) {
        List<Integer> types = Lists.newArrayList();
        types.add(CustomerFollowType.MOD_CUSTOMER.getValue());
        List<FollowResp> followResps = buildFollowQueryParam(pageReq, types, 0);
        log.info("queryBasicLog pageReq: {}", pageReq);
        if (CollectionUtils.isNotEmpty(followResps)) {
            CustomerBasicInfoLog infoLog = new CustomerBasicInfoLog();
            Set<Long> userIds = followResps.stream().map(FollowResp::getUserId).collect(Collectors.toSet());
            Map<Long, String> nameByIds = scrmUserService.getNameByIds(userIds);
            List<CustomerBasicInfoLogResp> basicInfoLogResps = followResps.stream().map(followResp -> {
                CustomerBasicInfoLogResp logResp = new CustomerBasicInfoLogResp();
                String source = followResp.getSource();
                logResp.setModTime(followResp.getFollowTime());
                logResp.setModContent("crm".equals(source) ? JacksonUtil.obj2Str(followResp.getJsonContent().getLeadsInfo()) : followResp.getViewContent());
                logResp.setWeworkUserNum(followResp.getWeworkUserNum());
                logResp.setSource(source);
                logResp.setFollowUserName("crm".equals(source) ? nameByIds.get(followResp.getUserId()) : followResp.getWeworkUserName());
                return logResp;
            }).collect(Collectors.toList());
            infoLog.setInfoLogResps(basicInfoLogResps);
            infoLog.setPageDto(pageReq.getPageDto());
            return infoLog;
        }
        return null;
    }

    /**
     * Covers MOD_TAG and MOD_FOLLOW records, or returns null when there are none. A "crm" record
     * shows its tag info as JSON and the name looked up by userId. A record from another source
     * shows the tag change built by buildTagContent, and a blank WeWork user name is replaced by
     * the fixed system label below.
     */
    @Override
    public CustomerTagLog queryTagLog(CustomerInfoPageReq pageReq) {
        log.info("queryTagLog pageReq: {}", pageReq);
        List<Integer> types = Lists.newArrayList();
        types.add(CustomerFollowType.MOD_TAG.getValue());
        types.add(CustomerFollowType.MOD_FOLLOW.getValue());
        List<FollowResp> followResps = buildFollowQueryParam(pageReq, types, 0);
        if (CollectionUtils.isNotEmpty(followResps)) {
            CustomerTagLog tagLog = new CustomerTagLog();
            Set<Long> userIds = followResps.stream().map(FollowResp::getUserId).collect(Collectors.toSet());
            log.info("queryTagLog userIds: {}", userIds);
            Map<Long, String> nameByIds = scrmUserService.getNameByIds(userIds);
            log.info("queryTagLog nameByIds: {}", nameByIds);
            List<CustomerTagLogResp> tagLogResps = followResps.stream().map(followResp -> {
                CustomerTagLogResp logResp = new CustomerTagLogResp();
                String source = followResp.getSource();
                logResp.setModTime(followResp.getFollowTime());
                TagInfoDto tagInfo = followResp.getJsonContent().getTagInfo();
                // For records from other sources the content is an empty string when the old and
                // new tag names are equal.
                logResp.setModContent("crm".equals(source) ? JacksonUtil.obj2Str(tagInfo) : buildTagContent(tagInfo));
                logResp.setWeworkUserNum(followResp.getWeworkUserNum());
                logResp.setSource(source);
                String followUserName = followResp.getWeworkUserName();
                if (StringUtils.isBlank(followUserName)) {
                    followUserName = "系统";
                }
                logResp.setFollowUserName("crm".equals(source) ? nameByIds.get(followResp.getUserId()) : followUserName);
                return logResp;
            }).collect(Collectors.toList());
            tagLog.setRespList(tagLogResps);
            tagLog.setPageDto(pageReq.getPageDto());
            return tagLog;
        }
        return null;
    }

    /**
     * Lists LEADS_BIND_OR_RELEASE records with asc 1, where the other logs pass 0, and returns
     * null when there are none. Each entry's mobile is filled only when excludeByCustomerNum is
     * true, from one batch lookup over the customer nums of the page; otherwise it stays null.
     */
    @Override
    public CustomerReleaselog queryReleaseLog(CustomerInfoPageReq pageReq) {
        log.info("queryReleaseLog pageReq: {}", pageReq);
        List<Integer> types = Lists.newArrayList();
        types.add(CustomerFollowType.LEADS_BIND_OR_RELEASE.getValue());
        List<FollowResp> followResps = buildFollowQueryParam(pageReq, types, 1);
        if (CollectionUtils.isNotEmpty(followResps)) {
            Map<String, String> customerNumMobileMap = Collections.emptyMap();
            boolean excludeByCustomerNum = pageReq.getExcludeByCustomerNum() != null && pageReq.getExcludeByCustomerNum();
            if (excludeByCustomerNum) {
                Set<String> customerNums = followResps.stream().map(FollowResp::getCustomerNum).collect(Collectors.toSet());
                if (CollectionUtils.isNotEmpty(customerNums)){
                    // 获取客户编号对应的手机号
                    customerNumMobileMap = ccCustomerNumService.getMobileByCustomerNums(pageReq.getBizId(), customerNums);
                }
            }
            CustomerReleaselog releaselog = new CustomerReleaselog();
            // Copied into a variable that is never reassigned so the lambda below may capture it,
            // as Java requires.
            Map<String, String> finalCustomerNumMobileMap = customerNumMobileMap;
            List<CustomerReleaselogResp> releaselogResps = followResps.stream().map(followResp -> {
                CustomerReleaselogResp logResp = new CustomerReleaselogResp();
                LeadTransferDto transferDto = followResp.getJsonContent().getLeadTransfer();
                Date followTime = followResp.getFollowTime();
                // A record without lead transfer data still takes a place in the list, as an entry
                // with every field unset, including op time and customer num.
                if (Objects.nonNull(transferDto)) {
                    logResp.setReleaseReason(transferDto.getReleaseReason());
                    logResp.setReleaseFrom(transferDto.getReleaseFrom());
                    logResp.setBindTo(transferDto.getBindTo());
                    logResp.setOpUser(transferDto.getOpUser());
                    logResp.setOp(transferDto.getOp());
                    logResp.setTaskName(transferDto.getTaskName());
                    logResp.setOpTime(followTime);
                    logResp.setAllocRuleDto(transferDto.getAllocRuleDto());
                    logResp.setCustomerNum(followResp.getCustomerNum());
                    logResp.setMobile(finalCustomerNumMobileMap.get(followResp.getCustomerNum()));
                }
                return logResp;
            }).collect(Collectors.toList());
            releaselog.setRespList(releaselogResps);
            releaselog.setPageDto(pageReq.getPageDto());
            return releaselog;
        }
        return null;
    }

    /**
     * Lists INHERIT records, or returns null when there are none. Allocation type and the handover
     * and takeover user ids are set only when the record carries allocate info. The WeWork user
     * name is used as it is, with no fallback.
     */
    @Override
    public CustomerInheritLog queryInheritLog(CustomerInfoPageReq pageReq) {
        log.info("queryInheritLog pageReq: {}", pageReq);
        List<Integer> types = Lists.newArrayList();
        types.add(CustomerFollowType.INHERIT.getValue());
        List<FollowResp> followResps = buildFollowQueryParam(pageReq, types, 0);
        if (CollectionUtils.isNotEmpty(followResps)) {
            CustomerInheritLog inheritLog = new CustomerInheritLog();
            List<CustomerInheritLogResp> inheritLogResps = followResps.stream().map(followResp -> {
                CustomerInheritLogResp logResp = new CustomerInheritLogResp();
                logResp.setModTime(followResp.getFollowTime());
                logResp.setContent(followResp.getViewContent());
                logResp.setWeworkUserNum(followResp.getWeworkUserNum());
                logResp.setFollowUserName(followResp.getWeworkUserName());
                AllocateInfoDto infoDto = followResp.getJsonContent().getAllocateInfo();
                if (Objects.nonNull(infoDto)) {
                    logResp.setAllocateType(infoDto.getAllocateType());
                    logResp.setHandoverUserId(infoDto.getHandoverUserId());
                    logResp.setTakeoverUserId(infoDto.getTakeoverUserId());
                }
                return logResp;
            }).collect(Collectors.toList());
            inheritLog.setLogResps(inheritLogResps);
            inheritLog.setPageDto(pageReq.getPageDto());
            return inheritLog;
        }
        return null;
    }

    /**
     * Copies the filters from pageReq into FollowQueryParams, runs
     * customerFollowRecordService.list and returns its list. The time range is applied only when
     * both start and end are present; a start or end given alone is dropped. When both pageReq and
     * the response have a page object, pageReq's page receives the total count and the response
     * page size as curPageCount, which is why callers return pageReq.getPageDto().
     */
    private List<FollowResp> buildFollowQueryParam(CustomerInfoPageReq pageReq, List<Integer> types, Integer asc) {
        log.info("buildFollowQueryParam types: {}", types);
        FollowQueryParams params = new FollowQueryParams();
        params.setBizId(pageReq.getBizId());
        params.setCustomerNum(pageReq.getCustomerNum());
        params.setSource(pageReq.getSource());
        params.setUserId(pageReq.getUserId());
        params.setProductLineId(pageReq.getProductLineId());
        params.setWeworkUserNum(pageReq.getWeworkUserNum());
        params.setAsc(asc);
        if (Objects.nonNull(pageReq.getStartTime()) && Objects.nonNull(pageReq.getEndTime())) {
            params.setStartTime(pageReq.getStartTime());
            params.setEndTime(pageReq.getEndTime());
        }
        // types is copied into a new list, so later changes to the caller's list do not reach the
        // query params.
        List<Integer> followType = Lists.newArrayList();
        followType.addAll(types);
        params.setFollowTypes(followType);
        params.setPageDto(pageReq.getPageDto());
        params.setExcludeByCustomerNum(pageReq.getExcludeByCustomerNum());
        params.setOpList(pageReq.getOpList());
        log.info("buildFollowQueryParam params: {}", params);
        FollowListResp resp = customerFollowRecordService.list(params);
        log.info("buildFollowQueryParam dto: {}", params.getPageDto());
        if (resp.getPageDto() != null && pageReq.getPageDto() != null) {
            pageReq.getPageDto().setCount(resp.getPageDto().getCount());
            pageReq.getPageDto().setCurPageCount(resp.getPageDto().getPageSize());
        }
        return resp.getList();
    }

    /**
     * Joins each side's tag names with "/" and describes the change through appendContent with an
     * empty head. Example: old [A, B] and new [A] give "A/B -> A" plus a newline; no old tags and
     * new [C] give the added form with C in quotes; equal names give an empty string.
     */
    private String buildTagContent(TagInfoDto tagInfo) {
        List<CsTag> oldTags = tagInfo.getOldTag();
        List<CsTag> newTags = tagInfo.getNewTag();
        String oldTagName = null;
        String newTagName = null;
        if (CollectionUtils.isNotEmpty(oldTags)) {
            oldTagName = StringUtils.join(oldTags.stream().map(CsTag::getTagName).collect(Collectors.toList()).toArray(), "/");
        }
        if (CollectionUtils.isNotEmpty(newTags)) {
            newTagName = StringUtils.join(newTags.stream().map(CsTag::getTagName).collect(Collectors.toList()).toArray(), "/");
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (!isSame(oldTagName, newTagName)) {
            appendContent("", stringBuilder, oldTagName, newTagName);
        }

        return stringBuilder.toString();
    }

    /**
     * Two blank values count as the same; otherwise both must be non-blank and equal, so blank
     * against non-blank is a change. null and "" are both blank.
     */
    private boolean isSame(String oldValue, String newValue) {
        if (StringUtils.isBlank(oldValue) && StringUtils.isBlank(newValue)) {
            return true;
        } else {
            return StringUtils.isNotBlank(oldValue) && oldValue.equals(newValue);
        }
    }

    /**
     * Writes nothing when the values are the same. A blank old value is written as an addition of
     * newVal, a blank new value as a deletion of oldVal, and anything else as "old -> new". The
     * head goes before each entry and a newline after it.
     */
    private void appendContent(String head, StringBuilder sb, String oldVal, String newVal) {
        if (!isSame(oldVal, newVal) && (!StringUtils.isBlank(oldVal) || !StringUtils.isBlank(newVal))) {
            sb.append(head);
            if (StringUtils.isBlank(oldVal)) {
                sb.append("新增\"").append(newVal).append('"');
            } else if (StringUtils.isBlank(newVal)) {
                sb.append("删除\"").append(oldVal).append('"');
            } else {
                sb.append(oldVal).append(" -> ").append(newVal);
            }
            sb.append('\n');
        }
    }

    /**
     * Throws IllegalArgumentException for a null bizId or an empty mobile collection. Otherwise it
     * returns the map from a single customerMapper.batchGetContactIdByMobiles query as it is.
     */
    @Override
    public Map<String, String> queryContactIdByMobiles(Long bizId, Collection<String> mobiles) {
        log.info("queryContactIdByMobiles,bizId:{},mobiles:{}", bizId, mobiles);
        Preconditions.checkArgument(Objects.nonNull(bizId), "biz is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(mobiles), "mobile is null");
        return customerMapper.batchGetContactIdByMobiles(bizId, mobiles);
    }

}
