/*
 * Maintains customer-to-tag rows for a business. Removal is a soft delete that sets is_deleted to
 * 1, and reads return only rows with is_deleted 0. Every write path first resolves bizId through
 * the biz service, rejects an unknown one, and copies its corpId onto each new row. setTags and
 * batchSetTags replace the tag set for one exact customer, user, source and product-line key.
 * attachTag and updateAllTag work across every customer number linked to the given one by merging,
 * and insert only tags not already present; transferCustomerTag moves rows onto a main customer
 * number, and getTags reads tag ids back with names.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.CustomerTag;
import cn.mirevo.customer.center.dal.mapper.CustomerTagMapper;
import cn.mirevo.customer.center.dto.req.AttachAllTag;
import cn.mirevo.customer.center.dto.req.AttachTagReq;
import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.CustomerTagReq;
import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerTagService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.ScrmTagService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

/**
 * 用户标签
 *
 */
@Slf4j
@Service
public class CcCustomerTagServiceImpl extends ServiceImpl<CustomerTagMapper, CustomerTag> implements
    CcCustomerTagService {
    @Autowired
    private IdGen idGen;
    /**
     * Resolves bizId to the business record whose corpId is copied onto new rows; an empty result
     * makes each public method that uses it throw.
     */
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private ScrmTagService scrmTagService;
    /**
     * Returns the customer numbers linked to one number before and after a merge, so reads and
     * removals also reach rows kept under older numbers.
     */
    @Autowired
    private CcCustomerNumService customerNumService;

    /**
     * Replaces the tag set of one exact key: rows matching biz, source, customer, user, WeWork
     * user number and product line are soft-deleted, then one fresh row per distinct tag id is
     * inserted.
     */
    @Override
    public void setTags(SetTagReq params) {
        log.info("setTags params:{}", params);
        params.validate();
        List<String> tagIds = params.getTagIds();
        Long bizId = params.getBizId();
        String customerNum = params.getCustomerNum();
        Long userId = params.getUserId();
        String productLineId = params.getProductLineId();
        String source = params.getSource();
        String weworkUserNum = params.getWeworkUserNum();

        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }
        // 先删除, 再添加
        UpdateWrapper<CustomerTag> updateWrapper = new UpdateWrapper<>();
        // A null userId matches only rows whose user_id IS NULL, and a blank WeWork user number or
        // product line matches only rows storing an empty string, so a request without a user
        // never clears tags stored for a specific user.
        updateWrapper.eq("biz_id", bizId)
            .eq("source", source)
            .eq("customer_num", customerNum)
            .eq(!ObjectUtils.isEmpty(userId), "user_id", userId)
            .isNull(ObjectUtils.isEmpty(userId), "user_id")
            .eq(StringUtils.isNotBlank(weworkUserNum), "wework_user_num", weworkUserNum)
            // 企微用户编号为空
            .eq(StringUtils.isBlank(weworkUserNum), "wework_user_num", "")
            .eq(StringUtils.isNotBlank(productLineId), "product_line_id", productLineId)
            .eq(StringUtils.isBlank(productLineId), "product_line_id", "")
            .set("is_deleted", 1);
        // Must run before saveBatch, otherwise the freshly inserted rows would match the same key
        // and be soft-deleted too.
        update(updateWrapper);

        List<CustomerTag> customerTags = Lists.newArrayList();
        // The HashSet drops duplicate ids, so tagIds [a, a, b] yields two rows in no fixed order.
        Sets.newHashSet(tagIds).stream()
            .forEach(tagId -> customerTags.add(buildCustomerTag(params,
                bizSimpleDto.getCorpId(), tagId)));

        saveBatch(customerTags);
    }

    /**
     * Applies the setTags replace rule to each entry, with a shared bizId and source. All
     * soft-deletes run inside the loop and one saveBatch runs after it, so if two entries share a
     * key, the second delete finds no new rows and both entries' tags end up inserted.
     */
    @Override
    public void batchSetTags(BatchSetTagReq params) {
        log.info("batchSetTags params:{}", params);
        params.validate();
        List<CustomerTagReq> customerTagReqs = params.getList();
        Long bizId = params.getBizId();
        String source = params.getSource();

        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        List<CustomerTag> customerTags = Lists.newArrayList();
        customerTagReqs.forEach(customerTagReq -> {
            Long userId = customerTagReq.getUserId();
            String productLineId = customerTagReq.getProductLineId();
            String customerNum = customerTagReq.getCustomerNum();
            List<String> tagIds = customerTagReq.getTagIds();
            String weworkUserNum = customerTagReq.getWeworkUserNum();

            UpdateWrapper<CustomerTag> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("source", source)
                .eq("biz_id", bizId)
                .eq("customer_num", customerNum)
                .eq(!ObjectUtils.isEmpty(userId), "user_id", userId)
                .isNull(ObjectUtils.isEmpty(userId), "user_id")
                // 企微用户编号不为空
                .eq(StringUtils.isNotBlank(weworkUserNum), "wework_user_num", weworkUserNum)
                // 企微用户编号为空
                .eq(StringUtils.isBlank(weworkUserNum), "wework_user_num", "")
                .eq(StringUtils.isNotBlank(productLineId), "product_line_id", productLineId)
                .eq(StringUtils.isBlank(productLineId), "product_line_id", "")
                .set("is_deleted", 1);
            update(updateWrapper);

            // Rows are only collected here; inserting them now would let a later entry with the
            // same key delete them.
            customerTags.addAll(buildCustomerTags(params, customerTagReq, bizSimpleDto.getCorpId(), tagIds));
        });

        saveBatch(customerTags);
    }

    /**
     * Adds and removes individual tags without touching the others; removal and the existing-tag
     * lookup span every customer number linked to the given one.
     */
    @Override
    public void attachTag(AttachTagReq params) {
        log.info("attachTag params:{}", params);
        params.validate();

        Long bizId = params.getBizId();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        String customerNum = params.getCustomerNum();
        // 获取合并前后的用户编号
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        // 先移除标签
        List<String> removeTagIds = params.getRemoveTagIds();
        if (CollectionUtils.isNotEmpty(removeTagIds)) {
            UpdateWrapper<CustomerTag> updateWrapper = new UpdateWrapper<>();
            // Unlike setTags, removal ignores source, user, WeWork user number and product line,
            // so a listed tag is cleared from every such row of the linked customers.
            updateWrapper.eq("biz_id", bizId)
                .in("customer_num", customerNums)
                .in("tag_id", removeTagIds)
                .set("is_deleted", 1);
            update(updateWrapper);
        }

        List<String> addTagIds = params.getAddTagIds();
        if (CollectionUtils.isEmpty(addTagIds)) {
            return;
        }

        // 找出已有的标签
        List<String> existTagIds = baseMapper.queryExistsTagIds(bizId, params.getWeworkUserNum(), customerNums);

        // Example: addTagIds [a, b, c] with existing [b] leaves {a, c}, so b is not inserted
        // twice.
        Set<String> addTagSet = Sets.newHashSet(addTagIds);
        // 去除已有的标签
        addTagSet.removeAll(existTagIds);

        List<CustomerTag> customerTags = Lists.newArrayList();

        SetTagReq setTagReq = new SetTagReq();
        // Spring copies same-named, type-compatible properties, so each new row carries the
        // customer number given in the request rather than the other linked numbers.
        BeanUtils.copyProperties(params, setTagReq);
        // 为新的标签构建记录
        addTagSet.forEach(tagId ->
            customerTags.add(buildCustomerTag(setTagReq, bizSimpleDto.getCorpId(), tagId)));

        log.info("attachTag customerTags:{}", customerTags);
        // 插入剩余的标签
        saveBatch(customerTags);
    }

    @Override
    public List<IdAndNameDto> getTags(SetTagReq params) {
        log.info("getTags params:{}", params);
        Long bizId = params.getBizId();
        String source = params.getSource();
        String customerNum = params.getCustomerNum();
        Long userId = params.getUserId();
        String productLineId = params.getProductLineId();
        String weworkUserNum = params.getWeworkUserNum();
        // 获取合并前后的用户编号
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);

        QueryWrapper<CustomerTag> wrapper = new QueryWrapper<>();
        wrapper.eq("biz_id", bizId)
            .in("customer_num", customerNums)
            .eq(StringUtils.isNotBlank(source),"source", source)
            .eq(!ObjectUtils.isEmpty(userId), "user_id", userId)
            .eq(StringUtils.isNotBlank(weworkUserNum), "wework_user_num", weworkUserNum)
            .eq(StringUtils.isNotBlank(productLineId), "product_line_id", productLineId)
            .eq("is_deleted", 0);
        List<CustomerTag> list = list(wrapper);

        // Returns before the biz lookup, so an unknown bizId with no matching rows yields an empty
        // list instead of an exception.
        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }

        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        Map<String, String> tagNameMap = scrmTagService.getNameByIds(bizSimpleDto.getCorpId(),
            list.stream().map(CustomerTag::getTagId).collect(Collectors.toSet()));
        List<IdAndNameDto> result = Lists.newArrayList();

        list.forEach(customerTag -> {
            IdAndNameDto idAndNameDto = new IdAndNameDto(customerTag.getTagId(), tagNameMap.get(customerTag.getTagId()));
            // Several rows can carry the same tag for different users or sources; contains relies
            // on IdAndNameDto's equals to keep one entry per id and name, in first-seen order.
            if (!result.contains(idAndNameDto)) {
                result.add(idAndNameDto);
            }
        });

        return result;
    }

    /**
     * Builds one row per distinct tag id for a batch entry, taking customer, user, product line
     * and WeWork values from the entry and source and bizId from the batch.
     */
    private List<CustomerTag> buildCustomerTags(BatchSetTagReq params, CustomerTagReq customerTagReq,
        String corpId, List<String> tagIds) {
        List<CustomerTag> customerTags = Lists.newArrayList();
        Sets.newHashSet(tagIds).forEach(tagId -> {
            SetTagReq tagReq = new SetTagReq();
            BeanUtils.copyProperties(customerTagReq, tagReq);
            tagReq.setSource(params.getSource());
            tagReq.setBizId(params.getBizId());
            customerTags.add(buildCustomerTag(tagReq, corpId, tagId));
        });
        return customerTags;
    }

    /**
     * Fills a new active row with a generated num and the business corpId; creator and updater are
     * recorded as -1, and each timestamp comes from its own new Date call.
     */
    private CustomerTag buildCustomerTag(SetTagReq params, String corpId, String tagId) {

        return CustomerTag.builder()
            .num(idGen.getNum())
            .bizId(params.getBizId())
            .corpId(corpId)
            .userId(params.getUserId())
            .weworkUserNum(params.getWeworkUserNum())
            .customerNum(params.getCustomerNum())
            .tagId(tagId)
            .userId(params.getUserId())
            .source(params.getSource())
            .productLineId(params.getProductLineId())
            .createBy(-1L)
            .createTime(new Date())
            .updateBy(-1L)
            .updateTime(new Date())
            .isDeleted(0)
            .build();
    }

    @Override
    public void transferCustomerTag(Long bizId, String mainCustomerNum, List<String> customerNums) {
        if (CollectionUtils.isNotEmpty(customerNums)) {
            UpdateWrapper<CustomerTag> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("biz_id", bizId)
                .in("customer_num", customerNums)
                .set("update_time", new Date())
                .set("customer_num", mainCustomerNum);
            update(updateWrapper);
        }
    }

    @Override
    public void updateAllTag(AttachAllTag params) {
        log.info("updateAllTag params:{}", params);
        // Checked before validate: null is rejected, while an empty list is allowed and means
        // clear all.
        Preconditions.checkArgument(params.getAllTagIds() != null, "allTagIds不能为null");
        params.validate();

        Long bizId = params.getBizId();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        String customerNum = params.getCustomerNum();
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);
        List<String> allTagIds = params.getAllTagIds();

        // 找出已有的标签
        List<String> existTagIds = baseMapper.queryExistsTagIds(bizId, params.getWeworkUserNum(), customerNums);
        log.info("updateAllTag allTagIds: {}, existTagIds: {}", allTagIds, existTagIds);
        if (CollectionUtils.isNotEmpty(existTagIds)) {
            Set<String> rmTagSet = Sets.newHashSet(existTagIds);
            // 移除所有存在且最新的标签列表没有的标签
            rmTagSet.removeAll(allTagIds);
            log.info("updateAllTag rm tagIds :{}", rmTagSet);
            // 先删除需要移除的标签
            if (CollectionUtils.isNotEmpty(rmTagSet)) {
                UpdateWrapper<CustomerTag> updateWrapper = new UpdateWrapper<>();
                // Removal spans every source, user and product line of the linked customers, as in
                // attachTag.
                updateWrapper.eq("biz_id", bizId)
                    .in("customer_num", customerNums)
                    .in("tag_id", rmTagSet)
                    .set("is_deleted", 1);
                update(updateWrapper);
            }
        }

        if (CollectionUtils.isNotEmpty(allTagIds)) {
            Set<String> addTagSet = Sets.newHashSet(allTagIds);
            // 解析要添加的标签id
            addTagSet.removeAll(existTagIds);
            log.info("updateAllTag add tagIds :{}", addTagSet);
            List<CustomerTag> customerTags = Lists.newArrayList();
            // 添加最新的标签列表所有标签
            SetTagReq setTagReq = new SetTagReq();
            // Copies same-named properties, so new rows carry the request's own customer number
            // rather than the other linked numbers.
            BeanUtils.copyProperties(params, setTagReq);
            addTagSet.forEach(tagId ->
                customerTags.add(buildCustomerTag(setTagReq, bizSimpleDto.getCorpId(), tagId)));
            saveBatch(customerTags);
        }
    }
}
