/*
 * A Dubbo service that keeps rows binding customers to salespeople. setBinding upserts one row,
 * batchSetBinding upserts a list in chunks of 100 by matching requests against existing rows
 * through composite string keys, binding lists matching rows as response DTOs, and cancelBind
 * hands off to the mapper. The write paths and binding first look up bizId through ScrmBizService
 * and reject unknown ones, and new rows take their corp id from that lookup. Both upsert paths
 * change existing rows through buildUpdateFields and create new ones through buildCustomerBinding.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.CustomerBinding;
import cn.mirevo.customer.center.dal.mapper.CustomerBindingMapper;
import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;
import cn.mirevo.customer.center.dto.req.CustomerBindReq;
import cn.mirevo.customer.center.dto.req.SetBindingReq;
import cn.mirevo.customer.center.dto.resp.CustomerBindingResp;
import cn.mirevo.customer.center.service.CcCustomerBindService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 * 客户绑定关系 服务实现类
 * </p>
 *
 */
@Service
public class CcCustomerBindServiceImpl extends ServiceImpl<CustomerBindingMapper, CustomerBinding> implements CcCustomerBindService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerBindServiceImpl.class);

    @Autowired
    private IdGen idGen;
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private CustomerBindingMapper customerBindingMapper;

    /**
     * 设置客户与销售的绑定关系，已存在则更新，否则新增
     * @param params 商机参数
     */
    @Override
    public void setBinding(SetBindingReq params) {
        log.info("setBinding params:{}", params);
        params.validate();
        Long bizId = params.getBizId();
        // An unknown bizId fails with IllegalArgumentException before any binding query runs, and
        // the returned corp id is used for new rows.
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if(ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }
        String productLineId = params.getProductLineId();
        Long userId = params.getUserId();
        String customerNum = params.getCustomerNum();
        String source = params.getSource();
        String weworkUserNum = params.getWeworkUserNum();
        CustomerBinding customerBinding = customerBindingMapper.queryByUserIdOrWeworkUserNumAndCustomerNum(
                bizId, source, userId, weworkUserNum, customerNum, productLineId
        );
        // With no existing row a new one is saved with a generated num; otherwise the row's fields
        // are adjusted in place and written back by id.
        if(ObjectUtils.isEmpty(customerBinding)) {
            save(buildCustomerBinding(params, bizSimpleDto.getCorpId()));
        } else {
            buildUpdateFields(params.getIsDeleted(), params.getDeleteTime(), productLineId, userId, weworkUserNum, customerBinding);
            customerBindingMapper.updateById(customerBinding);
        }
    }

    /**
     * userId is replaced only when it differs and is positive, and weworkUserNum only when it
     * differs and is non-blank, so a null, 0 or blank value never clears them. productLineId is
     * replaced whenever it differs, including with null. isDeleted is always overwritten, and
     * deleteTime is kept only when isDeleted is 1. For example, isDeleted 0 with a deleteTime
     * given stores a null deleteTime.
     */
    private void buildUpdateFields(Integer isDeleted, Date deleteTime, String productLineId, Long userId, String weworkUserNum, CustomerBinding customerBinding) {
        if(!Objects.equals(userId, customerBinding.getUserId()) && Objects.nonNull(userId) && userId > 0) {
            customerBinding.setUserId(userId);
        }
        if(!StringUtils.equals(weworkUserNum, customerBinding.getWeworkUserNum()) && StringUtils.isNotBlank(weworkUserNum)) {
            customerBinding.setWeworkUserNum(weworkUserNum);
        }
        if(!StringUtils.equals(productLineId, customerBinding.getProductLineId())) {
            customerBinding.setProductLineId(productLineId);
        }
        customerBinding.setIsDeleted(isDeleted);
        if(Objects.equals(NumberUtils.INTEGER_ONE, customerBinding.getIsDeleted())) {
            customerBinding.setDeleteTime(deleteTime);
        } else {
            customerBinding.setDeleteTime(null);
        }
        customerBinding.setUpdateTime(new Date());
    }

    /**
     * 判断是否有变化
     */
    private boolean diffCustomerBinding(CustomerBindReq req, CustomerBinding customerBinding) {
        if(!Objects.equals(req.getUserId(), customerBinding.getUserId())) {
            return true;
        }
        if(!Objects.equals(req.getWeworkUserNum(), customerBinding.getWeworkUserNum())) {
            return true;
        }
        if(!Objects.equals(req.getProductLineId(), customerBinding.getProductLineId())) {
            return true;
        }
        if(!Objects.equals(req.getIsDeleted(), customerBinding.getIsDeleted())) {
            return true;
        }
        if(!Objects.equals(req.getDeleteTime(), customerBinding.getDeleteTime())) {
            return true;
        }
        return false;
    }

    @Override
    public void batchSetBinding(BatchSetBindingReq params) {
        log.info("batchSetBinding params:{}", params);
        params.validate();
        Long bizId = params.getBizId();
        String source = params.getSource();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if(ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }
        // Lists.partition gives consecutive views of 100 items, so 250 requests become chunks of
        // 100, 100 and 50. Each chunk is queried and written separately, and the counts are
        // summed.
        List<List<CustomerBindReq>> partition = Lists.partition(params.getList(), 100);
        int updateCount = 0;
        int insertCount = 0;
        for (List<CustomerBindReq> list : partition) {
            // Requests are copied into entities carrying bizId and source so the mapper can look
            // up existing rows by the same fields.
            List<CustomerBinding> customerBindingList = list.stream().map(bindReq -> {
                CustomerBinding item = new CustomerBinding();
                BeanUtils.copyProperties(bindReq, item);
                item.setBizId(bizId);
                item.setSource(source);
                return item;
            }).collect(Collectors.toList());
            List<CustomerBinding> userList = Lists.newArrayList();
            List<CustomerBinding> weworkUserNumList = Lists.newArrayList();
            for (CustomerBinding customerBinding : customerBindingList) {
                if(Objects.nonNull(customerBinding.getUserId()) && customerBinding.getUserId() > 0) {
                    userList.add(customerBinding);
                }
                if(StringUtils.isNotBlank(customerBinding.getWeworkUserNum())) {
                    weworkUserNumList.add(customerBinding);
                }
            }
            // Rows returned by either lookup are gathered into one set, and a null or empty result
            // is skipped.
            Set<CustomerBinding> existsCustomerBindings = Sets.newHashSet();
            List<CustomerBinding> existsCustomerBindingsByUserId = customerBindingMapper.queryListByCustomerBindingListUserId(customerBindingList);
            List<CustomerBinding> existsCustomerBindingsByWeworkUserNum = customerBindingMapper.queryListByCustomerBindingListWeworkUserNum(customerBindingList);
            if(CollectionUtils.isNotEmpty(existsCustomerBindingsByUserId)){
                existsCustomerBindings.addAll(existsCustomerBindingsByUserId);
            }
            if(CollectionUtils.isNotEmpty(existsCustomerBindingsByWeworkUserNum)){
                existsCustomerBindings.addAll(existsCustomerBindingsByWeworkUserNum);
            }
            List<CustomerBinding> updateList = Lists.newArrayList();
            List<CustomerBinding> insertList = Lists.newArrayList();
            Map<String, CustomerBinding> userIdCustomerNumMap = Maps.newHashMap();
            Map<String, CustomerBinding> weworkUserNumCustomerNumMap = Maps.newHashMap();
            // Rows with a non-blank weworkUserNum are keyed by bizId, customerNum, weworkUserNum,
            // productLineId and source. Rows with a userId, and those with neither, are also keyed
            // by the same fields with userId in place of weworkUserNum. For example, bizId 7,
            // customer "c1", weworkUserNum "w1", no product line and source "s" give "7#c1#w1#null#s".
            for (CustomerBinding existsCustomerBinding : existsCustomerBindings) {
                if(StringUtils.isNotBlank(existsCustomerBinding.getWeworkUserNum())) {
                    String key = getWeworkUserNumCustomerNumKey(existsCustomerBinding);
                    weworkUserNumCustomerNumMap.put(key, existsCustomerBinding);
                }
                if(Objects.nonNull(existsCustomerBinding.getUserId()) || StringUtils.isBlank(existsCustomerBinding.getWeworkUserNum())) {
                    String key = getUserIdCustomerNumKey(existsCustomerBinding);
                    userIdCustomerNumMap.put(key, existsCustomerBinding);
                }
            }
            for (CustomerBindReq customerBindReq : list) {
                // The weworkUserNum key is tried first, and the userId key is the fallback. A null
                // weworkUserNum formats as "null", which cannot match, because stored rows with a
                // blank weworkUserNum are never put in that map.
                String weworkUserNumKey = getWeworkUserNumCustomerNumKey(bizId, source, customerBindReq);
                CustomerBinding entity = weworkUserNumCustomerNumMap.get(weworkUserNumKey);
                if(Objects.isNull(entity)) {
                    // A null userId also formats as "null". A request with neither value therefore
                    // matches a stored row with neither, for example "7#c1#null#null#s".
                    String userIdKey = getUserIdCustomerNumKey(bizId, source, customerBindReq);
                    entity = userIdCustomerNumMap.get(userIdKey);
                }
                // Unmatched requests go through SetBindingReq so new rows are built exactly as
                // setBinding builds them, with the batch's bizId and source.
                if(Objects.isNull(entity)) {
                    SetBindingReq setBindingReq = new SetBindingReq();
                    BeanUtils.copyProperties(customerBindReq, setBindingReq);
                    setBindingReq.setBizId(bizId);
                    setBindingReq.setSource(params.getSource());
                    insertList.add(buildCustomerBinding(setBindingReq, bizSimpleDto.getCorpId()));
                } else {
                    // Matched rows with no difference are left out of the update list and are not
                    // written.
                    if(diffCustomerBinding(customerBindReq, entity)) {
                        buildUpdateFields(customerBindReq.getIsDeleted(),
                                customerBindReq.getDeleteTime(),
                                customerBindReq.getProductLineId(),
                                customerBindReq.getUserId(),
                                customerBindReq.getWeworkUserNum(),
                                entity);
                        updateList.add(entity);
                    }
                }
            }
            if(CollectionUtils.isNotEmpty(updateList)) {
                // Updates are written before inserts within each chunk, and the totals add up the
                // counts the mapper returns.
                updateCount += customerBindingMapper.batchUpdate(updateList);
            }
            if(CollectionUtils.isNotEmpty(insertList)) {
                insertCount += customerBindingMapper.batchInsert(insertList);
            }
        }
        log.info("batchSetBinding insertCount={}, updateCount={}", insertCount, updateCount);
    }

    /**
     * The entity and request versions of each key must format the same fields in the same order,
     * or keys from stored rows would never match keys from requests. %d prints a null Long as
     * "null".
     */
    private String getUserIdCustomerNumKey(CustomerBinding item) {
        return String.format("%d#%s#%d#%s#%s", item.getBizId(), item.getCustomerNum(), item.getUserId(),
                item.getProductLineId(), item.getSource());
    }

    private String getWeworkUserNumCustomerNumKey(CustomerBinding item) {
        return String.format("%d#%s#%s#%s#%s", item.getBizId(), item.getCustomerNum(), item.getWeworkUserNum(),
                item.getProductLineId(), item.getSource());
    }

    private String getUserIdCustomerNumKey(Long bizId, String source, CustomerBindReq item) {
        return String.format("%d#%s#%d#%s#%s", bizId, item.getCustomerNum(), item.getUserId(),
                item.getProductLineId(), source);
    }

    private String getWeworkUserNumCustomerNumKey(Long bizId, String source, CustomerBindReq item) {
        return String.format("%d#%s#%s#%s#%s", bizId, item.getCustomerNum(), item.getWeworkUserNum(),
                item.getProductLineId(), source);
    }

    @Override
    public List<CustomerBindingResp> binding(SetBindingReq params) {
        log.info("binding params:{}", params);
        Long bizId = params.getBizId();
        String customerNum = params.getCustomerNum();
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if(ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }
        String productLineId = params.getProductLineId();
        Long userId = params.getUserId();
        String source = params.getSource();
        String weworkUserNum = params.getWeworkUserNum();
        // userId, source and weworkUserNum narrow the query only when given, and a userId of 0
        // still filters. A blank productLineId matches rows whose product_line_id is NULL (as
        // setBinding stores a missing one) or "".
        List<CustomerBinding> customerBindings = list(
                new QueryWrapper<CustomerBinding>()
                        .eq("biz_id", bizId)
                        .eq("customer_num", customerNum)
                        .eq(!ObjectUtils.isEmpty(userId), "user_id", userId)
                        .eq(StringUtils.isNotBlank(source), "source", source)
                        .eq(StringUtils.isNotBlank(weworkUserNum), "wework_user_num", weworkUserNum)
                        .eq(StringUtils.isNotBlank(productLineId), "product_line_id", productLineId)
                        .and(StringUtils.isBlank(productLineId), w -> w.isNull("product_line_id").or().eq("product_line_id", ""))
        );
        // No matching rows gives an empty mutable list, never null.
        if(CollectionUtils.isEmpty(customerBindings)) {
            return Lists.newArrayList();
        }
        List<CustomerBindingResp> result = Lists.newArrayList();
        customerBindings.forEach(customerBinding -> {
            CustomerBindingResp customerBindingResp = new CustomerBindingResp();
            // Properties are copied by matching names, so response fields with no counterpart stay
            // unset.
            BeanUtils.copyProperties(customerBinding, customerBindingResp);
            result.add(customerBindingResp);
        });
        return result;
    }

    /**
     * deleteTime is stored only when isDeleted is 1, a missing isDeleted defaults to 0, and the
     * creator and updater are recorded as -1. num comes from idGen for every new row.
     */
    private CustomerBinding buildCustomerBinding(SetBindingReq params, String corpId) {
        return CustomerBinding.builder()
                .num(idGen.getNum())
                .bizId(params.getBizId())
                .corpId(corpId)
                .userId(params.getUserId())
                .weworkUserNum(params.getWeworkUserNum())
                .customerNum(params.getCustomerNum())
                .deleteTime(Objects.nonNull(params.getIsDeleted()) && Objects.equals(NumberUtils.INTEGER_ONE, params.getIsDeleted()) ?
                        params.getDeleteTime() : null)
                .userId(params.getUserId())
                .source(params.getSource())
                .productLineId(params.getProductLineId())
                .createBy(-1L)
                .createTime(new Date())
                .updateBy(-1L)
                .updateTime(new Date())
                .isDeleted(Objects.nonNull(params.getIsDeleted())?params.getIsDeleted():0)
                .build();
    }

    @Override
    public void cancelBind(Long bizId) {
        log.info("cancel bind bizId:{}", bizId);
        customerBindingMapper.cancelBind(bizId);
    }
}
