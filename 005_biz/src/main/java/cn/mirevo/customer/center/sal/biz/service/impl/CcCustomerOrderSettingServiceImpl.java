/*
 * Stores and reads one order-entry configuration per business: custom order sources, optional
 * extend fields, and required flags for mobile, order time and name. orderSetting passes the
 * submitted names and the stored JSON lists to buildFieldDtos, which keeps existing keys, creates
 * keys for new names and soft-deletes omitted ones. It then inserts or updates the OrderDictionary
 * row. getOrderSetting creates a default row when none exists and returns only non-deleted
 * entries. It appends the built-in OrderSource values, which orderSetting strips from the input so
 * they never end up in the stored list.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.entity.OrderDictionary;
import cn.mirevo.customer.center.dal.mapper.CustomerOrderMapper;
import cn.mirevo.customer.center.dal.mapper.OrderDictionaryMapper;
import cn.mirevo.customer.center.dto.req.EntryOrderConfigReq;
import cn.mirevo.customer.center.dto.resp.DynamicFieldDto;
import cn.mirevo.customer.center.dto.resp.EntryOrderConfigresp;
import cn.mirevo.customer.center.enums.OrderSource;
import cn.mirevo.customer.center.service.CcCustomerOrderSettingService;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.enums.YnEnum;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  录入订单设置服务实现类
 * </p>
 *
 */
@Service
public class CcCustomerOrderSettingServiceImpl implements CcCustomerOrderSettingService {
    private static final Logger log = LoggerFactory.getLogger(CcCustomerOrderSettingServiceImpl.class);

    /**
     * Supplies the num that identifies a new dictionary row and the numeric suffix of every
     * generated field key.
     */
    @Autowired
    private IdGen idGen;

    @Resource
    private OrderDictionaryMapper orderDictionaryMapper;

    /**
     * Used only to count orders that already use a source key, before that source may be
     * soft-deleted.
     */
    @Resource
    private CustomerOrderMapper customerOrderMapper;

    @Transactional
    @Override
    public String orderSetting(EntryOrderConfigReq params) {
        log.info("order setting params: {}", params);
        // 剔除枚举中已有的来源，只保留自定义来源
        List<String> addSource = params.getSources();
        // Built-in sources are matched by description; getOrderSetting appends them on every read,
        // so removing them here keeps them out of the stored JSON.
        List<String> enumSources = Arrays.stream(OrderSource.values()).map(item -> item.getDesc()).collect(Collectors.toList());
        // This mutates the request's own list before validate() runs, so validation sees only the
        // custom names.
        addSource.removeAll(enumSources);
        params.setSources(addSource);

        // 参数校验
        params.validate();
        Long bizId = params.getBizId();
        String corpId = params.getCorpId();
        Long userId = params.getUserId();
        // Finds the row for this business, newest by create_time first; the insert branch below
        // runs only when none exists.
        QueryWrapper<OrderDictionary> queryWrapper = Wrappers.<OrderDictionary>query().eq("biz_id", bizId)
                .orderByDesc("create_time");
        OrderDictionary orderDictionary = orderDictionaryMapper.selectOne(queryWrapper);
        final Date curTime = new Date();
        if (orderDictionary == null) {
            List<DynamicFieldDto> sourceList = buildFieldDtos(bizId, params.getSources(), Lists.newArrayList(), "source_");
            // Stays null unless extendFieldRequire is 1, so a new row records extend fields only
            // when they are required.
            List<DynamicFieldDto> extendFields = null;
            Integer extendRequire = params.getExtendFieldRequire();
            if (extendRequire == 1) {
                extendFields = buildFieldDtos(bizId, params.getExtendField(), Lists.newArrayList(), "extend_");
            }
            String sources = JacksonUtil.obj2Str(sourceList);
            String extendFieldStr = JacksonUtil.obj2Str(extendFields);
            orderDictionary = OrderDictionary.builder().num(idGen.getNum()).bizId(bizId).corpId(corpId)
                    .sources(sources).extendFieldRequire(extendRequire).extendField(extendFieldStr)
                    .mobileRequire(params.getMobileRequire()).orderTimeRequire(params.getOrderTimeRequire())
                    .nameRequire(params.getNameRequire())
                    .createBy(userId).updateBy(userId).updateTime(curTime).createTime(curTime)
                    .build();
            orderDictionaryMapper.insert(orderDictionary);
        } else {
            // 更新
            List<DynamicFieldDto> sourceList = Lists.newArrayList();
            List<DynamicFieldDto> extendFields = Lists.newArrayList();
            // A parse failure is only logged and aborts both parses, leaving both lists empty.
            // buildFieldDtos then treats every submitted name as new and soft-deletes or
            // usage-checks nothing stored.
            try {
                if (StringUtils.isNotBlank(orderDictionary.getSources())) {
                    sourceList = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                }
                if (StringUtils.isNotBlank(orderDictionary.getExtendField())) {
                    extendFields = JacksonUtil.str2List(orderDictionary.getExtendField(), DynamicFieldDto.class);
                }
            } catch (IOException e) {
                log.error("json parse error: ", e);
            }
            sourceList = buildFieldDtos(bizId, params.getSources(), sourceList, "source_");
            orderDictionary.setSources(JacksonUtil.obj2Str(sourceList));
            orderDictionary.setExtendFieldRequire(params.getExtendFieldRequire());
            // When the flag is not 1, the stored extend list is left untouched, and its keys are
            // reused if the flag later returns to 1 with the same names.
            if (params.getExtendFieldRequire() == 1) {
                extendFields = buildFieldDtos(bizId, params.getExtendField(), extendFields, "extend_");
                orderDictionary.setExtendField(JacksonUtil.obj2Str(extendFields));
            }
            orderDictionary.setMobileRequire(params.getMobileRequire());
            orderDictionary.setOrderTimeRequire(params.getOrderTimeRequire());
            orderDictionary.setNameRequire(params.getNameRequire());
            orderDictionaryMapper.updateById(orderDictionary);
        }
        // The update branch keeps the row's existing num; only the insert branch draws a new one
        // from idGen.
        return orderDictionary.getNum();
    }

    /**
     * 根据提交的名称构建字段列表：已存在的沿用并恢复，新名称生成新key，未提交的标记为删除
     *
     * @param list         提交的名称列表
     * @return 合并后的字段列表
     */
    private List<DynamicFieldDto> buildFieldDtos(Long bizId, List<String> list, List<DynamicFieldDto> existList, String preStr) {
        // Example: stored A(source_1) and B(source_2, deleted) with submitted [B, C] yield B
        // restored with its key, then C with a fresh source_ key, then A marked deleted once its
        // usage check passes.
        List<DynamicFieldDto> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(existList)) {
            existList = Lists.newArrayList();
        }
        // Indexed by name; Collectors.toMap throws IllegalStateException if two stored entries
        // share a name.
        Map<String, DynamicFieldDto> existMap = existList.stream().collect(Collectors.toMap(DynamicFieldDto::getName, Function.identity()));
        for (String source : list) {
            if (existMap.containsKey(source)) {
                DynamicFieldDto exist = existMap.get(source);
                exist.setIsDeleted(0);
                result.add(exist);
            } else {
                String key = preStr + idGen.getNum();
                DynamicFieldDto dto = new DynamicFieldDto();
                dto.setKey(key);
                dto.setName(source);
                dto.setIsDeleted(0);
                result.add(dto);
            }
            // Removing the matched name leaves only stored entries missing from the submission; a
            // name submitted twice finds nothing the second time and gets a fresh key.
            existMap.remove(source);
        }
        if(!existMap.isEmpty()) {
            for (DynamicFieldDto dto : existMap.values()) {
                // Only sources that are still live are checked against orders; extend fields and
                // already-deleted entries are marked deleted without a query.
                if (preStr.equals("source_") && dto.getIsDeleted() == 0) {
                    int use = customerOrderMapper.querySourceUse(bizId, dto.getKey());
                    if (use > 0) {
                        // Thrown before any insert or update; as a runtime exception inside
                        // @Transactional it rolls the transaction back, so the whole setting is
                        // rejected.
                        throw new IllegalArgumentException("来源: " + dto.getName() + " 已经使用过不能删除");
                    }
                }
                dto.setIsDeleted(1);
                // Omitted entries stay in the list after the submitted ones, so a name submitted
                // again later is restored with its original key.
                result.add(dto);
            }
        }
        return result;
    }


    /**
     * Transactional because a missing row is inserted here with every flag 0 and creator -1, so
     * the first read persists a default setting.
     */
    @Transactional
    @Override
    public EntryOrderConfigresp getOrderSetting(Long bizId, String corpId) {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId不能为空");
        QueryWrapper<OrderDictionary> queryWrapper = Wrappers.<OrderDictionary>query()
                .eq("biz_id", bizId).orderByDesc("create_time");
        OrderDictionary orderDictionary = orderDictionaryMapper.selectOne(queryWrapper);
        log.info("getOrderSetting: bizId:{},corpId:{}", bizId, corpId);
        final Date curTime = new Date();
        if (orderDictionary == null) {
            orderDictionary = OrderDictionary.builder().num(idGen.getNum()).bizId(bizId).corpId(corpId)
                    .extendFieldRequire(0)
                    .mobileRequire(0).orderTimeRequire(0)
                    .nameRequire(0)
                    .createBy(-1L).updateBy(-1L).updateTime(curTime).createTime(curTime)
                    .build();
            orderDictionaryMapper.insert(orderDictionary);
        }
        EntryOrderConfigresp result = new EntryOrderConfigresp();
        List<DynamicFieldDto> source = null;
        List<DynamicFieldDto> extendFields = null;
        try {
            // When no custom sources are stored, the result carries the built-in sources alone.
            if (StringUtils.isNotBlank(orderDictionary.getSources())) {
                source = JacksonUtil.str2List(orderDictionary.getSources(), DynamicFieldDto.class);
                // Soft-deleted custom sources are dropped from the response, though they remain
                // stored.
                source = source.stream().filter(it -> it.getIsDeleted() == 0).collect(Collectors.toList());
                //添加枚举来源
                source.addAll(sourceToDynamicField());
            } else {
                source = sourceToDynamicField();
            }
            // Extend fields are returned only while the flag is 1; otherwise extendField stays
            // null even when a list is stored.
            if (orderDictionary.getExtendFieldRequire() == 1 && StringUtils.isNotBlank(orderDictionary.getExtendField())) {
                extendFields = JacksonUtil.str2List(orderDictionary.getExtendField(), DynamicFieldDto.class);
                extendFields = extendFields.stream().filter(it -> it.getIsDeleted() == 0).collect(Collectors.toList());
            }
        } catch (IOException e) {
            // If the stored sources fail to parse, both lists are null in the response; if only
            // the extend fields fail, the sources are still returned.
            log.error("json parse error: ", e);
        }
        result.setSources(source);
        result.setExtendFieldRequire(orderDictionary.getExtendFieldRequire());
        result.setExtendField(extendFields);
        result.setMobileRequire(orderDictionary.getMobileRequire());
        result.setOrderTimeRequire(orderDictionary.getOrderTimeRequire());
        result.setNameRequire(orderDictionary.getNameRequire());
        return result;
    }

    /**
     * 枚举转动态字段
     *
     * @return List<DynamicFieldDto>
     */
    private List<DynamicFieldDto> sourceToDynamicField() {
        // Each OrderSource becomes an entry keyed by its enum value rather than a generated
        // source_ key, flagged as default and not deleted.
        return Arrays.stream(OrderSource.values()).map(item -> {
            DynamicFieldDto dynamicFieldDto = new DynamicFieldDto();
            dynamicFieldDto.setName(item.getDesc());
            dynamicFieldDto.setKey(item.getValue());
            dynamicFieldDto.setIsDefault(YnEnum.YES.getValue());
            dynamicFieldDto.setIsDeleted(YnEnum.NO.getValue());
            return dynamicFieldDto;
        }).collect(Collectors.toList());
    }
}
