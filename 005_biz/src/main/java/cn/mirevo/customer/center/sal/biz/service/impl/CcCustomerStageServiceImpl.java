/*
 * Stores stage records for each customer, keyed by business, source, customer num, user id, wework
 * user num and product line. setStage and batchSetStage first confirm the business through
 * scrmBizService. They then update the matching row in place, or create one with
 * buildCustomerStage, which carries the business's corpId. updateStage moves rows from an old
 * customer num to a new one. fixStage walks every business, binding its tables through
 * BizTableContext, and removes rows that repeat a key.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.dto.CustomerStageParam;
import cn.mirevo.customer.center.dal.entity.CustomerStage;
import cn.mirevo.customer.center.dal.mapper.CustomerStageMapper;
import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.CustomerStageReq;
import cn.mirevo.customer.center.dto.req.SetStageReq;
import cn.mirevo.customer.center.sal.customer.service.BizInitService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerStageService;

import com.alibaba.dubbo.config.annotation.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

@Service
public class CcCustomerStageServiceImpl extends ServiceImpl<CustomerStageMapper, CustomerStage> implements CcCustomerStageService {

    private static final Logger log = LoggerFactory.getLogger(CcCustomerStageServiceImpl.class);

    @Autowired
    private IdGen idGen;
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private CustomerStageMapper customerStageMapper;
    @Autowired
    private BizInitService bizInitService;

    @Override
    public void setStage(SetStageReq params) {
        log.info("setStage params:{}", params);
        // Validation runs before the business lookup or any table access.
        params.validate();
        Long bizId = params.getBizId();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        // An unknown business throws before any row is read or written.
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        // Each paired condition sets exactly one test per column. A missing user id matches only a
        // NULL user_id, and a blank wework user num or product line matches only an empty string.
        // getOne throws if more than one row matches.
        CustomerStage existStage = getOne(new QueryWrapper<CustomerStage>().eq("biz_id", bizId)
            .eq("source", params.getSource())
            .eq("customer_num", params.getCustomerNum())
            .eq(!ObjectUtils.isEmpty(params.getUserId()), "user_id", params.getUserId())
            .isNull(ObjectUtils.isEmpty(params.getUserId()), "user_id")
            .eq(StringUtils.isNotBlank(params.getWeworkUserNum()), "wework_user_num", params.getWeworkUserNum())
            .eq(StringUtils.isBlank(params.getWeworkUserNum()), "wework_user_num", "")
            .eq(StringUtils.isNotBlank(params.getProductLineId()), "product_line_id", params.getProductLineId())
            .eq(StringUtils.isBlank(params.getProductLineId()), "product_line_id", "")
        );
        if (existStage == null) {
            save(buildCustomerStage(params, bizSimpleDto.getCorpId()));
        } else {
            // Only the stage fields and the update time change. Key columns, corpId and creator
            // fields keep their stored values.
            existStage.setStageId(params.getStageId());
            existStage.setRemark(params.getRemark());
            existStage.setStatus(params.getStatus());
            existStage.setFinalStageId(params.getFinalStageId());
            existStage.setStageReason(params.getStageReason());
            existStage.setStageReasonId(params.getStageReasonId());
            existStage.setUpdateTime(new Date());
            customerStageMapper.updateById(existStage);
        }
    }

    @Override
    public void batchSetStage(BatchSetStageReq params) {
        log.info("batchSetStage params:{}", params);
        params.validate();
        List<CustomerStageReq> customerStageReqs = params.getList();
        Long bizId = params.getBizId();
        String source = params.getSource();

        BizSimpleDto bizSimpleDto = scrmBizService.getById(bizId);
        if (ObjectUtils.isEmpty(bizSimpleDto)) {
            throw new IllegalArgumentException("bizId不正确");
        }

        List<CustomerStage> customerStages = Lists.newArrayList();
        // Each item runs its own lookup, one query per item. Nothing is written until every item
        // has been turned into a row.
        customerStageReqs.forEach(customerStageReq -> {
            Long userId = customerStageReq.getUserId();
            String productLineId = customerStageReq.getProductLineId();
            String customerNum = customerStageReq.getCustomerNum();
            Long stageId = customerStageReq.getStageId();
            String remark = customerStageReq.getRemark();
            String weworkUserNum = customerStageReq.getWeworkUserNum();
            Integer status = customerStageReq.getStatus();
            Long finalStageId = customerStageReq.getFinalStageId();
            String stageReason = customerStageReq.getStageReason();
            Long stageReasonId = customerStageReq.getStageReasonId();

            CustomerStage customerStage = getOne(new QueryWrapper<CustomerStage>().eq("biz_id", bizId)
                .eq("source", source)
                .eq("customer_num", customerNum)
                .eq(!ObjectUtils.isEmpty(userId), "user_id", userId)
                .isNull(ObjectUtils.isEmpty(userId), "user_id")
                .eq(StringUtils.isNotBlank(weworkUserNum), "wework_user_num", weworkUserNum)
                .eq(StringUtils.isBlank(weworkUserNum), "wework_user_num", "")
                .eq(StringUtils.isNotBlank(productLineId), "product_line_id", productLineId)
                .eq(StringUtils.isBlank(productLineId), "product_line_id", "")
            );
            if (ObjectUtils.isEmpty(customerStage)) {
                SetStageReq setStageReq = new SetStageReq();
                // copyProperties fills fields by matching names. bizId and source are set
                // afterwards, so the batch-level values win over anything copied.
                BeanUtils.copyProperties(customerStageReq, setStageReq);
                setStageReq.setBizId(bizId);
                setStageReq.setSource(params.getSource());
                customerStages.add(buildCustomerStage(setStageReq, bizSimpleDto.getCorpId()));
            } else {
                customerStage.setStageId(stageId);
                customerStage.setRemark(remark);
                customerStage.setStatus(status);
                customerStage.setFinalStageId(finalStageId);
                customerStage.setStageReason(stageReason);
                customerStage.setStageReasonId(stageReasonId);
                customerStage.setUpdateTime(new Date());
                customerStages.add(customerStage);
            }
        });
        // New rows have no id and are inserted. Rows found by the lookup carry their id and are
        // updated, all in one batch call.
        saveOrUpdateBatch(customerStages);
    }

    @Override
    public void updateStage(Long bizId, String oldCustomerNum, String newCustomerNum) {
        log.info("bizId: {}, oldCustomerNum: {}, newCustomerNum: {}", bizId, oldCustomerNum, newCustomerNum);
        // Equal nums, including both null, leave the table untouched.
        if (ObjectUtils.nullSafeEquals(oldCustomerNum, newCustomerNum)) {
            return;
        }

        // The delete runs before the rename. If newCustomerNum is in this list, the reverse order
        // would delete the rows just moved from oldCustomerNum.
        List<String> customerNums = ccCustomerNumService.getCustomerNums(bizId, newCustomerNum);
        getBaseMapper().delete(new QueryWrapper<CustomerStage>().eq("biz_id", bizId)
            .in("customer_num", customerNums));
        update(new UpdateWrapper<CustomerStage>().eq("biz_id", bizId)
            .eq("customer_num", oldCustomerNum)
            .set("update_time", new Date())
            .set("customer_num", newCustomerNum));
    }

    /**
     * For each business, removes stage rows that share business, user, customer, source and
     * product line. Only the first id returned by queryIdListByCondition is kept. Each business's
     * tables are bound in turn; the call's end clears the binding.
     */
    @Override
    public void fixStage() {
        log.info("fixStage: start");
        long startTime = System.currentTimeMillis();
        // A null or empty business list ends the run without touching any table.
        List<BizSimpleDto> bizSimpleDtos = scrmBizService.getAll();
        if (CollectionUtils.isEmpty(bizSimpleDtos)) {
            log.info("fixStage: 无有效商户");
            return;
        }

        for (BizSimpleDto bizSimpleDto: bizSimpleDtos) {
            Long bizId = bizSimpleDto.getId();
            // The business is bound before tryInit and the mapper calls so that they use its
            // tables. The next loop step replaces the binding.
            BizTableContext.putBizId(bizId);
            bizInitService.tryInit(bizId);
            // Each candidate's business, user, customer num, source and product line form the key
            // used to fetch every id that shares it. Wework user num is not part of this key.
            List<CustomerStage> needDelList = customerStageMapper.queryNeedDelList(bizId);
            Set<Long> needDelIdSet = Sets.newHashSet();
            for (CustomerStage stage : needDelList) {
                CustomerStageParam param = new CustomerStageParam();
                param.setBizId(stage.getBizId());
                param.setUserId(stage.getUserId());
                param.setCustomerNum(stage.getCustomerNum());
                param.setSource(stage.getSource());
                param.setProductLineId(stage.getProductLineId());
                List<Long> delIdList = customerStageMapper.queryIdListByCondition(param);
                // Keys with a single id are skipped. For ids [11, 12, 13], 12 and 13 are marked
                // and 11 is kept, so which row survives depends on the mapper's order. The set
                // drops repeats when several candidates share one key.
                if (CollectionUtils.isNotEmpty(delIdList) && delIdList.size() > 1) {
                    int length = delIdList.size();
                    // keep the first record, delete the rest
                    for (int i = 0; i < length; i++) {
                        if (i == 0) {
                            continue;
                        }
                        needDelIdSet.add(delIdList.get(i));
                    }
                }
            }
            log.info("fixStage: bizId:{}, size:{}, needDelIdSet:{}", bizId, needDelIdSet.size(), needDelIdSet);
            if (CollectionUtils.isNotEmpty(needDelIdSet)) {
                // Deletes run in chunks of 300. For example, 650 ids become three calls of 300,
                // 300 and 50.
                Lists.partition(Lists.newArrayList(needDelIdSet), 300)
                    .forEach(idChunk -> customerStageMapper.deleteBatchIds(idChunk));
            }
        }
        // The logged time is milliseconds across all businesses together.
        log.info("fixStage: end, 消耗时间:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * Builds a new row with a fresh num from idGen, -1 as creator and updater, isDeleted 0, and
     * both timestamps set to now. The id is left unset, so save and saveOrUpdateBatch treat the
     * row as an insert.
     */
    private CustomerStage buildCustomerStage(SetStageReq params, String corpId) {
        return CustomerStage.builder()
            .num(idGen.getNum())
            .bizId(params.getBizId())
            .corpId(corpId)
            .userId(params.getUserId())
            .weworkUserNum(params.getWeworkUserNum())
            .customerNum(params.getCustomerNum())
            .stageId(params.getStageId())
            .remark(params.getRemark())
            .userId(params.getUserId())
            .source(params.getSource())
            .productLineId(params.getProductLineId())
            .createBy(-1L)
            .createTime(new Date())
            .updateBy(-1L)
            .updateTime(new Date())
            .isDeleted(0)
            .status(params.getStatus())
            .finalStageId(params.getFinalStageId())
            .stageReason(params.getStageReason())
            .stageReasonId(params.getStageReasonId())
            .build();
    }
}
