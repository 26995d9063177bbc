/*
 * Keeps one profile record per customer number within a business and merges incoming data into it
 * under field-specific overwrite or fill-only rules. Customer numbers are often first resolved to
 * a main number, so several numbers can share one profile record. The file also syncs customers
 * from third-party e-commerce platforms, decrypting Youzan payloads with a configured AES key. It
 * creates or refreshes CRM leads for orders while holding a distributed lock per business and
 * mobile. It can backfill missing channels on a background thread, and it reads and sets the
 * promoter of a customer.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.enums.LeadsViewStatus;
import cn.mirevo.crm.common.enums.SourceType;
import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;
import cn.mirevo.customer.center.common.service.RedisDistributedLock;
import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.entity.CustomerDetail;
import cn.mirevo.customer.center.dal.mapper.CustomerDetailMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.utils.AESUtil;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;
import com.syrizo.scrm.common.service.dto.resp.ChannelDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.ObjectUtils;

/**
 * Dubbo-exported service built on the MyBatis-Plus base service, so getOne, save, updateById, list
 * and updateBatchById act on the customer detail table through CustomerDetailMapper.
 */
@Service
public class CcCustomerDetailServiceImpl extends ServiceImpl<CustomerDetailMapper, CustomerDetail> implements CcCustomerDetailService  {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerDetailServiceImpl.class);


    @Autowired
    private IdGen idGen;

    @Autowired
    private ScrmBizService scrmBizService;

    @Autowired
    private CcCustomerNumService customerNumService;

    @Autowired
    private CustomerDetailMapper customerDetailMapper;

    @Autowired
    private ScrmChannelService scrmChannelService;

    @Autowired
    private CrmLeadsService crmLeadsService;

    @Autowired
    private CustomerMapper customerMapper;

    @Autowired
    private RedisDistributedLock distributedLock;

    /**
     * AES key used only by decodeYZCustomer to decrypt Youzan mobile, name and address fields.
     */
    @Value("${scrm.electricity.yz.aesKey}")
    private  String aesKey ;

    /**
     * Upserts a single detail keyed by bizId plus the exact customerNum from the request, which is
     * not resolved to a main number here; the business must exist, otherwise
     * IllegalArgumentException is thrown.
     */
    public void add(CustomerDetailReq req) {
        log.info("customerDetail req:{}, bizId: {}, customerNum: {}", req, req.getBizId(), req.getCustomerNum());
        req.validate();
        Long bizId = req.getBizId();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if(ObjectUtils.isEmpty(bizSimpleDto)){
            throw new IllegalArgumentException("bizId不正确");
        }
        String customerNum = req.getCustomerNum();
        // getOne is used here, so the code expects at most one row per business and customer
        // number.
        CustomerDetail detail = getOne(new QueryWrapper<CustomerDetail>()
                .eq("biz_id", req.getBizId()).eq("customer_num", customerNum));
        log.info("customerDetail detail: {}", detail);
        if(ObjectUtils.isEmpty(detail)){
            log.info("customerDetail save detail: {}", detail);
            // The corpId comes from the looked-up business rather than from the request.
            save(buildCustomerDetail(req, bizSimpleDto.getCorpId()));
        } else{
            // A non-blank avatar always replaces the stored one, whatever coverValue is.
            if(StringUtils.isNotBlank(req.getAvatar())) {
                detail.setAvatar(req.getAvatar());
            }
            // When coverValue is 1, a non-blank name and a non-empty gender overwrite the stored
            // values; with any other value, including null, the request only fills gaps.
            if(req.getCoverValue() != null && req.getCoverValue() == 1) {
                if(StringUtils.isNotBlank(req.getName())) {
                    detail.setName(req.getName());
                }
                if(!ObjectUtils.isEmpty(req.getGender())) {
                    detail.setGender(req.getGender());
                }
            } else {
                // In fill-only mode, a stored name of "-" counts as empty, so a request name of
                // "Li" replaces "-" but not "Wang".
                if(StringUtils.isEmpty(detail.getName()) || "-".equals(detail.getName())) {
                    detail.setName(req.getName());
                }
                // A stored gender of 0 is treated like a missing one and is replaced by the
                // request value, which may itself be null.
                if(ObjectUtils.isEmpty(detail.getGender()) || (!ObjectUtils.isEmpty(detail.getGender()) && detail.getGender() == 0)) {
                    detail.setGender(req.getGender());
                }
            }
            // Area, channel and promoter are never overwritten once set, whatever coverValue is;
            // they are only filled when empty.
            if(StringUtils.isEmpty(detail.getArea())) {
                detail.setArea(req.getArea());
            }
            if(ObjectUtils.isEmpty(detail.getChannelId())) {
                detail.setChannelId(req.getChannelId());
            }
            if(ObjectUtils.isEmpty(detail.getPromoterId())) {
                detail.setPromoterId(req.getPromoterId());
            }
            detail.setUpdateTime(new Date());
            log.info("customerDetail update detail: {}", detail);
            updateById(detail);
        }
    }

    /**
     * Bulk variant of add. It splits requests into inserts and updates after a single lookup of
     * existing rows, then issues at most one batchInsert and one batchUpdate.
     */
    public void addBatch(Long bizId, List<CustomerDetailReq> list) {
        log.info("batchCustomerDetail bizId:{}, list: {}", bizId, list);
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if(ObjectUtils.isEmpty(bizSimpleDto)){
            throw new IllegalArgumentException("bizId不正确");
        }
        List<CustomerDetail> addList = Lists.newArrayList();
        List<CustomerDetail> modList = Lists.newArrayList();
        // Stays empty when no request has a non-blank number, so every request falls through to
        // insert.
        Map<String, CustomerDetail> existMap = Collections.emptyMap();
        // 提取所有客户编号，并过滤非空的客户编号，以便进行后续操作
        List<String> customerNums = list.stream().map(req -> req.getCustomerNum())
                .filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(customerNums)) {
            // 如果存在有效的客户编号，则查询数据库中已存在的CustomerDetail列表
            List<CustomerDetail> existList = customerDetailMapper.queryByCustomerNums(bizId, customerNums);
            // 将查询结果转换为Map形式，以便于根据客户编号快速查找
            existMap = existList.stream().collect(Collectors.toMap(item -> item.getCustomerNum(), item -> item));
        }
        for(CustomerDetailReq req : list) {
            String customerNum = req.getCustomerNum();
            // Requests with a blank or null number, or a number that has no row yet, become new
            // records built by buildCustomerDetail.
            CustomerDetail detail = existMap.get(customerNum);
            if(Objects.nonNull(detail)) {
                // Unlike add, existing rows are overwritten field by field, including with null
                // values from the request; only promoterId is fill-only.
                detail.setName(req.getName());
                detail.setArea(req.getArea());
                detail.setAvatar(req.getAvatar());
                detail.setCorpName(req.getCorpName());
                detail.setCorpFullName(req.getCorpFullName());
                detail.setType(req.getType());
                detail.setGender(req.getGender());
                detail.setRemark(req.getRemark());
                if (detail.getPromoterId() ==null) {
                    detail.setPromoterId(req.getPromoterId());
                }
                // If the same existing number appears twice in the list, the same object is
                // mutated twice and added twice, so the last request's values win.
                modList.add(detail);
            } else {
                CustomerDetail customerDetail = buildCustomerDetail(req, bizSimpleDto.getCorpId());
                addList.add(customerDetail);
            }
        }
        if(CollectionUtils.isNotEmpty(addList)) {
            log.info("批量保存客户详情:{}", addList.size());
            customerDetailMapper.batchInsert(addList);
        }
        if(CollectionUtils.isNotEmpty(modList)) {
            log.info("批量更新客户详情:{}", modList.size());
            customerDetailMapper.batchUpdate(modList);
        }
    }

    @Override
    public CustomerDetailResp queryCustomerDetail(Long bizId, String customerNum) {
        log.info("queryCustomerDetail bizId:{}, num: {}", bizId, customerNum);
        // Resolves the number to its main number when one exists, so alias numbers read the
        // profile stored under the main number.
        String mainNum = customerNumService.getMainNum(bizId, customerNum);
        customerNum = StringUtils.isBlank(mainNum) ? customerNum : mainNum;
        CustomerDetail detail = getOne(new QueryWrapper<CustomerDetail>()
                .eq("biz_id", bizId).eq("customer_num", customerNum));
        // Returns an empty response object, never null, when no detail row exists.
        CustomerDetailResp resp = new CustomerDetailResp();
        if(detail != null) {
            BeanUtils.copyProperties(detail, resp);
        }
        return resp;
    }

    /**
     * Batch read that returns one response per input number whose main number has a detail row,
     * with customerNum set back to the input number rather than the main number.
     */
    public List<CustomerDetailResp> queryCustomerDetails(Long bizId, Collection<String> customerNums) {
        log.info("queryCustomerDetails bizId:{}, num: {}", bizId, customerNums);
        if(CollectionUtils.isEmpty(customerNums)){
            return Collections.emptyList();
        }
        // Maps each requested customer number to its main number; numbers missing from this map
        // are dropped from the result.
        Map<String,String> mainNumMap = customerMapper.selectMainNums(bizId,customerNums);
        if(MapUtils.isEmpty(mainNumMap)){
            return Collections.emptyList();
        }
        // Inverts the mapping so that each main number lists the numbers that point to it; for
        // example {A→M, B→M, C→N} becomes {M:{A,B}, N:{C}}.
        Map<String,Set<String>> mainNumCustomerNumMap = new HashMap<>();
        for(Map.Entry<String,String> entry:mainNumMap.entrySet()){
            String customerNum = entry.getKey();
            String mainNum = entry.getValue();
            Set<String> nums = mainNumCustomerNumMap.getOrDefault(mainNum,new HashSet<>());
            nums.add(customerNum);
            mainNumCustomerNumMap.put(mainNum,nums);
        }

        // Fetches the detail rows for the distinct main numbers. With the example above, rows M
        // and N are read and three responses, for A, B and C, are produced.
        List<CustomerDetail>  details = this.list(new QueryWrapper<CustomerDetail>()
                .eq("biz_id", bizId)
                .in("customer_num", mainNumMap.values()));
        if(CollectionUtils.isEmpty(details)){
            return Collections.emptyList();
        }

        List<CustomerDetailResp> respList = Lists.newArrayList();
        for(CustomerDetail detail:details){
            Set<String> nums = mainNumCustomerNumMap.get(detail.getCustomerNum());
            for(String num:nums){
                // The same entity is reused and its customerNum is reassigned before each copy, so
                // every response carries the alias number; the entity itself is only changed in
                // memory.
                detail.setCustomerNum(num);
                CustomerDetailResp resp = new CustomerDetailResp();
                BeanUtils.copyProperties(detail, resp);
                respList.add(resp);
            }
        }
        return respList;
    }

    @Override
    public void updateCustomerDetail(ModMobileReq req, String corpId) {
        log.info("updateCustomerDetail:{}", JSON.toJSONString(req));
        String customerNum = req.getCustomerNum();
        List<String> customerNums = Lists.newArrayList();
        String mainNum = customerNumService.getMainNum(req.getBizId(), req.getCustomerNum());
        customerNums.add(customerNum);
        if (StringUtils.isNotBlank(mainNum)){
            customerNums.add(mainNum);
        }
        log.info("updateCustomerDetail customerNum: {}, mainNum: {}", req.getCustomerNum(), mainNum);
        // This finds zero, one or two rows: zero or one when no main number exists or it equals
        // the given number, and up to two otherwise.
        List<CustomerDetail> details = customerDetailMapper.selectList(new QueryWrapper<CustomerDetail>()
                .eq("biz_id", req.getBizId()).in("customer_num", customerNums));
        if(CollectionUtils.isNotEmpty(details)){
            for (CustomerDetail customerDetail:details){
                // Each field is overwritten only when the request supplies a value, so null or
                // blank request fields leave stored data untouched.
                if (Objects.nonNull(req.getGender())){
                    customerDetail.setGender(req.getGender());
                }
                if (StringUtils.isNotBlank(req.getName())){
                    customerDetail.setName(req.getName());
                }
                if (StringUtils.isNotBlank(req.getChannelId())) {
                    customerDetail.setChannelId(req.getChannelId());
                }
                if (StringUtils.isNotBlank(req.getArea())) {
                    customerDetail.setArea(req.getArea());
                }
                if (StringUtils.isNotBlank(req.getDescription())) {
                    customerDetail.setRemark(req.getDescription());
                }
                // The promoter is fill-only: an existing promoter is kept.
                if (customerDetail.getPromoterId() == null) {
                    customerDetail.setPromoterId(req.getPromoterId());
                }
                if (customerDetail.getPromoterId() ==null) {
                    customerDetail.setPromoterId(req.getPromoterId());
                }
                // Each row is updated separately by id; there is no batching here.
                this.updateById(customerDetail);
            }
        } else {
            // The insert fallback copies only number, name, gender, area, bizId and channel, so
            // description and promoterId from the request are not stored on this path.
            CustomerDetailReq customerDetailReq = new CustomerDetailReq();
            customerDetailReq.setCustomerNum(req.getCustomerNum());
            customerDetailReq.setName(req.getName());
            customerDetailReq.setGender(req.getGender());
            customerDetailReq.setArea(req.getArea());
            customerDetailReq.setBizId(req.getBizId());
            customerDetailReq.setChannelId(req.getChannelId());
            this.save(buildCustomerDetail(customerDetailReq, corpId));
        }
    }

    /**
     * Looks up customers by union ids and returns one response per customer found. Profile fields
     * are added when a detail row exists under that customer's own number, not its main number.
     */
    public List<CustomerDetailResp> queryCustomerDetailInfo(CustomerDetailReq req) {
        //校验参数
        req.validateUnionIds();
        log.info("queryCustomerDetailInfo param:{}", JSON.toJSONString(req));
        //查询客户信息
        List<Customer> customers = customerMapper.batchSelectByUnionId(req.getBizId(), req.getUnionIds(),null);
        Set<String> customerNums = customers.stream().map(item -> item.getNum()).collect(Collectors.toSet());
        //查询客户信息详情
        List<CustomerDetail> customerDetails = customerDetailMapper.queryByCustomerNums(req.getBizId(), customerNums);
        // Grouped by customer number so that duplicate rows do not fail; only the first row of
        // each group is used below.
        Map<String, List<CustomerDetail>> customerDetailsMaps = customerDetails.stream().collect(Collectors.groupingBy(item -> item.getCustomerNum()));

        return customers.stream().map(item -> {
            // Customers without a detail row still produce a response that holds only customerNum
            // and unionId.
            CustomerDetailResp detailResp = new CustomerDetailResp();
            detailResp.setCustomerNum(item.getNum());
            if (MapUtils.isNotEmpty(customerDetailsMaps)) {
                List<CustomerDetail> details = customerDetailsMaps.get(item.getNum());
                if (CollectionUtils.isNotEmpty(details)) {
                    CustomerDetail customerDetail = details.get(0);
                    // Name is not copied into the response, only avatar, area, channel, remark,
                    // type and gender.
                    detailResp.setAvatar(customerDetail.getAvatar());
                    detailResp.setArea(customerDetail.getArea());
                    detailResp.setChannelId(customerDetail.getChannelId());
                    detailResp.setRemark(customerDetail.getRemark());
                    detailResp.setType(customerDetail.getType());
                    detailResp.setGender(customerDetail.getGender());
                }
            }
            detailResp.setUnionId(item.getUnionId());
            return detailResp;
        }).collect(Collectors.toList());
    }

    /**
     * Starts a background backfill of channel ids for details that have none and returns
     * immediately, so callers cannot observe completion or failure.
     */
    public void channelAssignment(Long bizId) {
        log.info("channelAssignment bizId: {}", bizId);
        CompletableFuture.runAsync(() -> {
            // The business id is put into BizTableContext on the thread running the task, before
            // any mapper call, and cleared when the loop finishes.
            BizTableContext.putBizId(bizId);
            List<String> channelNums = Lists.newArrayList(
                    SourceType.SCRM_SYNC.getCode(),
                    SourceType.TRADE_SYNC.getCode(),
                    SourceType.AD_SYNC.getCode(),
                    SourceType.DYNAMIC_FORM_SYNC.getCode(),
                    SourceType.LIVE_COMMERCE.getCode()
            );
            // Preloads channel number lookups for the five sync source types; channelNumMap then
            // serves as a cache that is extended as leads reveal other channel ids.
            Map<String, Long> channelIdMap = scrmChannelService.getIdByNums(bizId, channelNums);
            Map<Long, String> channelNumMap = scrmChannelService.getNumByIds(bizId, channelIdMap.values());
            for(CustomerIdType idType : CustomerIdType.values()) {
                int value = idType.getValue();
                try {
                    // Only WeWork contact and mobile customer types are processed; every other
                    // type is skipped without a query.
                    if(value == CustomerIdType.WEWORK_CONTACT_ID.getValue() ||
                            value == CustomerIdType.MOBILE.getValue()) {
                        List<CustomerDetail> customerDetails = customerDetailMapper.queryEmptyChannelCustomerDetail(
                                bizId,
                                value
                        );
                        if(CollectionUtils.isEmpty(customerDetails)) {
                            log.info("no customerDetails to update channel, bizId: {}, idType: {}", bizId, value);
                            continue;
                        }
                        if(value == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
                            for(CustomerDetail customerDetail : customerDetails) {
                                // WeWork contacts all receive the SCRM sync channel number without
                                // any remote lookup.
                                customerDetail.setChannelId(SourceType.SCRM_SYNC.getCode());
                                customerDetail.setUpdateTime(new Date());
                            }
                            boolean update = updateBatchById(customerDetails);
                            log.info("channelAssignment update: {}, size: {}", update, customerDetails.size());
                        } else if(value == CustomerIdType.MOBILE.getValue()){
                            List<CustomerDetail> updateDetails = Lists.newArrayList();
                            for(CustomerDetail customerDetail : customerDetails) {
                                CrmLeadsInfoReq crmLeadsInfoReq = new CrmLeadsInfoReq();
                                // For mobile-type customers, id1 is sent as the mobile to look up
                                // the CRM lead and its channel.
                                crmLeadsInfoReq.setMobile(customerDetail.getId1());
                                crmLeadsInfoReq.setCorpId(customerDetail.getCorpId());
                                CrmLeadsInfoResp leads = crmLeadsService.getLeads(crmLeadsInfoReq);
                                // A lead with channel id -1, or no lead at all, leaves the detail
                                // out of the update.
                                if(leads != null && leads.getChannelId() != -1) {
                                    String channelNum = channelNumMap.get(leads.getChannelId());
                                    if(StringUtils.isBlank(channelNum)) {
                                        // On a cache miss, the channel is fetched by id and
                                        // cached. If it does not exist, the detail is skipped and
                                        // the loop continues.
                                        ChannelDto channelDto = scrmChannelService.getById(bizId, leads.getChannelId());
                                        if(channelDto == null) {
                                            continue;
                                        }
                                        channelNum = channelDto.getNum();
                                        channelNumMap.put(leads.getChannelId(), channelNum);
                                    }
                                    customerDetail.setChannelId(channelNum);
                                    customerDetail.setUpdateTime(new Date());
                                    updateDetails.add(customerDetail);
                                }
                            }
                            boolean update = updateBatchById(updateDetails);
                            log.info("channelAssignment update: {}, size: {}", update, updateDetails.size());
                        }
                        log.info("channelAssignment end, bizId: {}, idType: {}", bizId, value);
                    }
                } catch (Exception e) {
                    log.error("客户类型：{} 数据渠道处理报错", value, e);
                }
            }
            BizTableContext.clear();
        });
    }

    /**
     * 第三方电商平台客户信息同步
     * @return 返回customerNum
     */
    @Override
    public String syncElectricPlatformCustomer(CustomerDetailReq req) {
        log.info("syncElectricPlatformCustomer param:{}", JSON.toJSONString(req));
        // Validation failures are logged and turned into a null return instead of an exception.
        try {
            if (Objects.isNull(req)) {
                return null;
            }
            this.checkSyncParam(req);
        } catch (Exception e) {
            log.error("同步用户信息失败:{}", e.getMessage());
            return null;
        }

        // Only Youzan payloads are decrypted; for other platforms the plain mobile and name fields
        // are used as sent.
        if (PlatformEnum.YOU_ZAN.getValue() == req.getPlatformCode()) {
            //解密客户信息
            this.decodeYZCustomer(req);
        }
        // Without a mobile, after any decryption, nothing is synced and null is returned.
        if (StringUtils.isBlank(req.getMobile())) {
            log.info("用户关键信息为空，无法同步数据：mobile:{};", req.getMobile());
            return null;
        }
        // Resolves the customer number for the mobile using the MOBILE id type and an empty second
        // identifier.
        String customerNum = customerNumService.getCustomerNumByType(req.getBizId(), CustomerIdType.MOBILE.getValue(),
                req.getMobile(), StringUtils.EMPTY, null);
        req.setCustomerNum(customerNum);
        BizSimpleDto bizSimpleDto = scrmBizService.getById(req.getBizId());
        // A missing business still returns the resolved number but skips the detail update,
        // because corpId is needed for a possible insert.
        if (Objects.isNull(bizSimpleDto)) {
            log.error("当前商户信息不存在：bizId:{}", req.getBizId());
            return customerNum;
        }
        // Only the name is pushed into the profile, through updateCustomerDetail, which updates or
        // creates the detail for this number and its main number.
        if (StringUtils.isNotBlank(req.getName())) {
            ModMobileReq modMobileReq = new ModMobileReq();
            modMobileReq.setBizId(req.getBizId());
            modMobileReq.setCustomerNum(req.getCustomerNum());
            modMobileReq.setName(req.getName());
            modMobileReq.setBizId(req.getBizId());
            this.updateCustomerDetail(modMobileReq, bizSimpleDto.getCorpId());
        }
        return customerNum;
    }

    @Override
    public void addOrderLeads(CustomerDetailReq req) {
        log.info("addOrderLeads param:{}", JSON.toJSONString(req));
        if (Objects.isNull(req)){
            return;
        }
        if (Objects.isNull(req.getBizId())) {
            return;
        }
        if(StringUtils.isBlank(req.getMobile())){
            log.info("addOrderLeads mobile is null, return");
            return;
        }

        // The lock is scoped to one business and mobile; for example, bizId 12 and mobile m give
        // "12_leads_m", so concurrent orders for the same buyer do not create duplicate leads.
        String key = req.getBizId() + "_leads_" + req.getMobile();
        try {
            // 获取分布式锁
            distributedLock.reentrantLock(key);
            this.addLeadsDynamic(req);
        } catch (Exception e) {
            log.error("add order leads failed", e);
            return;
        } finally {
            // 释放分布式锁
            distributedLock.unlock(key);
        }
    }

    /**
     * Runs under the lock taken by addOrderLeads. It refreshes an existing lead as HOT, or
     * otherwise creates a trade-sync lead and marks it NEW.
     */
    private void addLeadsDynamic(CustomerDetailReq req) {
        BizSimpleDto bizSimpleDto = scrmBizService.getById(req.getBizId());
        CrmLeadsInfoReq crmLeadsInfoReq = new CrmLeadsInfoReq();
        crmLeadsInfoReq.setCorpId(bizSimpleDto.getCorpId());
        crmLeadsInfoReq.setMobile(req.getMobile());
        crmLeadsInfoReq.setName(req.getName());
        // The existence check uses the business's corpId, mobile and name.
        if (crmLeadsService.exists(crmLeadsInfoReq)) {
            log.info("addOrderLeads leads exist, corpId:{}, mobile:{}", bizSimpleDto.getCorpId(), req.getMobile());
            //如果已存在线索，则更新最近流转时间
            crmLeadsService.updateLeadsLatestRefreshTime(req.getBizId(), req.getMobile(), new Date(), LeadsViewStatus.HOT);
        } else {
            CrmLeadsReq crmLeadsReq = new CrmLeadsReq();
            crmLeadsReq.setCorpId(bizSimpleDto.getCorpId());
            crmLeadsReq.setMobile(req.getMobile());
            crmLeadsReq.setName(req.getName());
            crmLeadsReq.setAllocUserId(req.getUserId());
            crmLeadsReq.setTradeAmount(req.getTradeAmount());
            // The channel is attached only if a trade-sync channel is configured for the business;
            // otherwise the lead is created without one.
            ChannelDto channelDto = scrmChannelService.getByNum(req.getBizId(), SourceType.TRADE_SYNC.getCode());
            if (channelDto != null) {
                crmLeadsReq.setChannelId(channelDto.getId());
            }
            crmLeadsReq.setSourceType(SourceType.TRADE_SYNC.getValue());
            // Creating the lead and refreshing its time are guarded separately, so the refresh is
            // still attempted when addLeads throws.
            try {
                crmLeadsService.addLeads(crmLeadsReq);
            } catch (Exception e) {
                log.error("调用新增线索异常", e);
            }
            try {
                crmLeadsService.updateLeadsLatestRefreshTime(req.getBizId(), req.getMobile(), new Date(), LeadsViewStatus.NEW);
            } catch (Exception e) {
                log.error("addLeadsDynamic,updateLeadsLatestRefreshTime error", e);
            }
        }
    }


    /**
     * Throws IllegalArgumentException for a null request, bizId or platformCode; the caller turns
     * this into a null result.
     */
    private void checkSyncParam(CustomerDetailReq req) {
        Preconditions.checkArgument(req != null, "参数不能为空");
        Preconditions.checkArgument(req.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(req.getPlatformCode() != null, "platformCode不能为空");
    }

    /**
     * Builds a new detail row with a fresh number from idGen, -1 as creator and updater, and both
     * timestamps set to now.
     */
    private CustomerDetail buildCustomerDetail(CustomerDetailReq req, String corpId) {
        return CustomerDetail.builder()
                .num(idGen.getNum())
                .bizId(req.getBizId())
                .corpId(corpId)
                .customerNum(req.getCustomerNum())
                .name(req.getName())
                .area(req.getArea())
                .avatar(req.getAvatar())
                .corpName(req.getCorpName())
                .corpFullName(req.getCorpFullName())
                .type(req.getType())
                .gender(req.getGender())
                .remark(req.getRemark())
                .createBy(-1L).createTime(new Date()).updateBy(-1L).updateTime(new Date())
                .source(req.getSource())
                .channelId(req.getChannelId())
                .promoterId(req.getPromoterId())
                .build();
    }

    /**
     * Each encrypted field is decrypted only when non-blank and then replaces the plain field; the
     * others keep whatever the request already held.
     */
    private void decodeYZCustomer(CustomerDetailReq req) {
        if (StringUtils.isNotBlank(req.getEncodeMobile())) {
            String mobile = AESUtil.AESDecrypt(req.getEncodeMobile(), aesKey);
            req.setMobile(mobile);
        }
        if (StringUtils.isNotBlank(req.getEncodeName())) {
            String name = AESUtil.AESDecrypt(req.getEncodeName(), aesKey);
            req.setName(name);
        }
        if (StringUtils.isNotBlank(req.getEncodeAddress())) {
            String address = AESUtil.AESDecrypt(req.getEncodeAddress(), aesKey);
            req.setAddress(address);
        }
    }

    /**
     * Returns the promoter recorded for the customer's profile, or null when no detail row exists.
     * It throws IllegalArgumentException for a missing bizId, blank number or unknown customer.
     */
    public Long getPromoterIdByCustomerNum(Long bizId, String customerNum) {
        log.info("getPromoterIdByCustomerNum,bizId:{},customerNum:{}",bizId,customerNum);
        Preconditions.checkArgument(bizId != null,"bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum),"customerNum is null");
        Customer customer = customerMapper.getByNum(bizId,customerNum);
        Preconditions.checkArgument(customer != null,"customer is null");
        // Switches to the main number when one is set, because details are stored under it; for
        // example, alias A with main M reads the row for M.
        customerNum = StringUtils.isNotBlank(customer.getMainNum()) ? customer.getMainNum() : customer.getNum();

        LambdaQueryWrapper<CustomerDetail> queryWrapper = new QueryWrapper<CustomerDetail>().lambda()
                .eq(CustomerDetail::getBizId,bizId)
                .eq(CustomerDetail::getCustomerNum,customerNum);
        List<CustomerDetail> customerDetails = customerDetailMapper.selectList(queryWrapper);
        if(CollectionUtils.isEmpty(customerDetails)){
            return null;
        }
        // If several rows match, only the first one's promoter is returned.
        return customerDetails.get(0).getPromoterId();
    }

    /**
     * Assigns a promoter only once. A customer with no detail row is ignored, while one that
     * already has a promoter causes IllegalArgumentException carrying the old id.
     */
    public void setPromoterIdByCustomerNum(Long bizId, Long promoterId, String customerNum) {
        log.info("setPromoterIdByCustomerNum,bizId:{},promoterId:{},customerNum:{}",bizId,promoterId,customerNum);
        Preconditions.checkArgument(bizId != null,"bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum),"customerNum is null");
        Preconditions.checkArgument(promoterId != null,"promoterId is null");
        Customer customer = customerMapper.getByNum(bizId,customerNum);
        Preconditions.checkArgument(customer != null,"customer is null");
        // Resolves the main number the same way as the getter, so the promoter lands on the shared
        // profile.
        customerNum = StringUtils.isNotBlank(customer.getMainNum()) ? customer.getMainNum() : customer.getNum();

        LambdaQueryWrapper<CustomerDetail> queryWrapper = new QueryWrapper<CustomerDetail>().lambda()
                .eq(CustomerDetail::getBizId,bizId)
                .eq(CustomerDetail::getCustomerNum,customerNum);
        List<CustomerDetail> customerDetails = customerDetailMapper.selectList(queryWrapper);
        if(CollectionUtils.isEmpty(customerDetails)){
            log.info("setPromoterIdByCustomerNum,bizId:{},promoterId:{},customerNum:{},customerDetails isEmpty",bizId,promoterId,customerNum);
            return;
        }
        Long oldPromoterId = customerDetails.get(0).getPromoterId();
        // Checked against the first matching row only; with no existing promoter the update goes
        // ahead.
        Preconditions.checkArgument(oldPromoterId == null,"oldPromoterId is not null,oldPromoterId is "+oldPromoterId);

        UpdateWrapper<CustomerDetail> updateWrapper = new UpdateWrapper<>();
        // The update matches on customer number and sets both the promoter and the update time in
        // one statement, without loading the entity first.
        updateWrapper.lambda()
                .eq(CustomerDetail::getCustomerNum,customerNum)
                .set(CustomerDetail::getPromoterId,promoterId)
                .set(CustomerDetail::getUpdateTime,new Date());
        int update = customerDetailMapper.update(null,updateWrapper);
        log.info("setPromoterIdByCustomerNum,bizId:{},promoterId:{},customerNum:{},update:{}",bizId,promoterId,customerNum,update);

    }

}
