package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.entity.UnionIdChanged;
import cn.mirevo.customer.center.dal.entity.UnionIdChangedLog;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.mapper.UnionIdChangedLogMapper;
import cn.mirevo.customer.center.dal.mapper.UnionIdChangedMapper;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.service.UnionIdChangedService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Keeps union ids that were changed into one another in linked groups. Every id in a group has a
 * row whose relatedUnionIds holds the sorted, comma-joined list of the whole group.
 */
@Service
public class UnionIdChangedServiceImpl implements UnionIdChangedService {

    private static final Logger log = LoggerFactory.getLogger(UnionIdChangedServiceImpl.class);

    private static final char SPLIT = ',';

    @Autowired
    private UnionIdChangedMapper unionIdChangedMapper;

    @Autowired
    private UnionIdChangedLogMapper unionIdChangedLogMapper;

    @Autowired
    private CustomerMapper customerMapper;

    @Autowired
    private TransactionTemplate transactionTemplate;

    /**
     * At most 16 threads with a queue of 1000. When both are full, CallerRunsPolicy runs the task
     * on the submitting thread, so asyncRecord blocks the caller instead of dropping the change.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(
            4, 16, 60, TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(1000),
            new ThreadFactoryBuilder().setNameFormat("UnionIdChanged-%d").build(),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    @Override
    public void asyncRecord(String oldUnionId, String newUnionId) {
        log.info("async record unionId change, oldUnionId={}, newUnionId={}", oldUnionId, newUnionId);
        // Exceptions are caught and logged inside the task; otherwise submit would keep them in a
        // Future that nobody reads. The record runs in one transaction, so a failed merge also
        // undoes its change log row and a retry does it again.
        executorService.submit(() -> {
            try {
                transactionTemplate.executeWithoutResult(status -> record(oldUnionId, newUnionId));
            } catch (Exception e) {
                log.error("async record unionId change error, oldUnionId={}, newUnionId={}", oldUnionId, newUnionId, e);
            }
        });
    }

    public void record(String oldUnionId, String newUnionId) {
        // A null or blank id on either side is ignored.
        if (StringUtils.isAnyBlank(oldUnionId, newUnionId)) {
            log.warn("old or new unionId is empty");
            return;
        }
        String fromIdTrim = oldUnionId.trim();
        String toIdTrim = newUnionId.trim();
        // Ids that differ only by surrounding whitespace count as unchanged.
        if (Objects.equals(fromIdTrim, toIdTrim)) {
            log.warn("unionId not changed");
            return;
        }
        log.info("unionId changed, oldUnionId={}, newUnionId={}", oldUnionId, newUnionId);
        Date now = new Date();
        // A from/to pair already logged returns here, so repeating the same change does not
        // rebuild its group.
        UnionIdChangedLog changedLog = unionIdChangedLogMapper.selectByFromIdToId(oldUnionId, newUnionId);
        if (changedLog != null) {
            log.info("UnionIdChangedLog is already exists");
            return;
        }
        log.info("save UnionIdChangedLog, fromId={}, toId={}", oldUnionId, newUnionId);
        changedLog = new UnionIdChangedLog();
        changedLog.setFromId(oldUnionId);
        changedLog.setToId(newUnionId);
        changedLog.setCreateTime(now);
        changedLog.setUpdateTime(now);
        // The change log row is written before the groups are merged.
        unionIdChangedLogMapper.saveOrUpdate(changedLog);

        // Two lookups: first the rows of the old and new ids, then the rows of every id those rows
        // list. For example, after A->B, recording B->C also pulls in A, and A, B and C end up in
        // one group.
        List<String> fromTo = Lists.newArrayList(oldUnionId, newUnionId);
        // TreeSet 排序好
        Set<String> relatedUnionIds = new TreeSet<>(fromTo);
        // 先按 from to 查询一次，再按扩展后的 unionId 集合进一步查询
        List<UnionIdChanged> mainRelated = unionIdChangedMapper.selectByUnionIds(fromTo);
        log.info("mainRelated={}", mainRelated);
        if (CollectionUtils.isNotEmpty(mainRelated)) {
            for (UnionIdChanged it : mainRelated) {
                if (StringUtils.isNotBlank(it.getRelatedUnionIds())) {
                    relatedUnionIds.addAll(Arrays.asList(StringUtils.split(it.getRelatedUnionIds(), SPLIT)));
                }
            }
        }

        // Ids added from these rows go into the group but are not looked up again; they get new
        // rows below.
        List<UnionIdChanged> allRelated = unionIdChangedMapper.selectByUnionIds(relatedUnionIds);
        log.info("allRelated={}", allRelated);
        Map<String, UnionIdChanged> allRelatedMap;
        if (CollectionUtils.isNotEmpty(allRelated)) {
            allRelatedMap = new HashMap<>();
            for (UnionIdChanged it : allRelated) {
                allRelatedMap.put(it.getUnionId(), it);
                if (StringUtils.isNotBlank(it.getRelatedUnionIds())) {
                    relatedUnionIds.addAll(Arrays.asList(StringUtils.split(it.getRelatedUnionIds(), SPLIT)));
                }
            }
        } else {
            allRelatedMap = Collections.emptyMap();
        }

        // The TreeSet keeps ids sorted, so a group always joins to the same string whatever the
        // insertion order; {"b","a","c"} becomes "a,b,c". This makes the equality check below
        // meaningful.
        String relatedUnionIdStr = StringUtils.join(relatedUnionIds, SPLIT);
        List<UnionIdChanged> list = new ArrayList<>();
        // Every id in the group gets the same string. Rows that already hold it are skipped, so a
        // group with no change causes no write.
        for (String unionId : relatedUnionIds) {
            UnionIdChanged existsRecord = allRelatedMap.get(unionId);
            if (existsRecord == null) {
                log.info("create UnionIdChanged, unionId={}, relatedUnionIds={}", unionId, relatedUnionIdStr);
                UnionIdChanged unionIdChanged = new UnionIdChanged();
                unionIdChanged.setUnionId(unionId);
                unionIdChanged.setRelatedUnionIds(relatedUnionIdStr);
                unionIdChanged.setCreateTime(now);
                unionIdChanged.setUpdateTime(now);
                list.add(unionIdChanged);
            } else {
                if (!Objects.equals(existsRecord.getRelatedUnionIds(), relatedUnionIdStr)) {
                    log.info("update UnionIdChanged, unionId={}, relatedUnionIds={}, old={}",
                            unionId, relatedUnionIdStr, existsRecord.getRelatedUnionIds());
                    existsRecord.setRelatedUnionIds(relatedUnionIdStr);
                    existsRecord.setUpdateTime(now);
                    list.add(existsRecord);
                } else {
                    log.info("Not changed, unionId={}", unionId);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(list)) {
            log.info("batch save UnionIdChanged, list={}", list);
            unionIdChangedMapper.batchSaveOrUpdate(list);
        } else {
            log.info("list is empty");
        }
    }

    public List<String> getChangedUnionIds(String unionId) {
        log.info("get getChangedUnionIds, unionId={}", unionId);
        UnionIdChanged unionIdChanged = unionIdChangedMapper.selectByUnionId(unionId);
        // A missing row or a blank list gives an empty list.
        if (unionIdChanged == null || StringUtils.isBlank(unionIdChanged.getRelatedUnionIds())) {
            log.info("record not found, unionId={}", unionId);
            return Collections.emptyList();
        }
        // The returned list is fixed-size.
        return Arrays.asList(StringUtils.split(unionIdChanged.getRelatedUnionIds(), SPLIT));
    }

    /**
     * Ids with no row or a blank list are absent from the map, not mapped to an empty list.
     */
    public Map<String/*源UnionId*/, List<String/*unionId*/>> getChangedUnionIdMap(Collection<String> unionIds) {
        log.info("get getChangedUnionIdMap, unionIds={}", unionIds);
        List<UnionIdChanged> list = unionIdChangedMapper.selectByUnionIds(unionIds);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyMap();
        }
        Map<String, List<String>> result = new HashMap<>();
        for (UnionIdChanged unionIdChanged : list) {
            if (unionIdChanged == null || StringUtils.isBlank(unionIdChanged.getRelatedUnionIds())) {
                continue;
            }
            result.put(unionIdChanged.getUnionId(), Arrays.asList(StringUtils.split(unionIdChanged.getRelatedUnionIds(), SPLIT)));
        }
        return result;
    }

    public String getUnionIdByWeworkContactId(Long bizId, String contactId) {
        log.info("getUnionIdByWeworkContactId, bizId:{}, contactId:{}", bizId, contactId);
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "contactId is null");
        return getUnionIdByType(bizId, CustomerIdType.WEWORK_CONTACT_ID.getValue(), contactId, null);
    }

    public String getUnionIdByOfficialFans(Long bizId, String appId, String openId) {
        log.info("getUnionIdByOfficialFans, bizId:{}, appId:{}, openId:{}", bizId, appId, openId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        return getUnionIdByType(bizId, CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue(), appId, openId);
    }

    public String getUnionIdByMiniProgram(Long bizId, String appId, String openId) {
        log.info("getUnionIdByMiniProgram, bizId:{}, appId:{}, openId:{}", bizId, appId, openId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        return getUnionIdByType(bizId, CustomerIdType.MINI_PROGRAM_OPENID.getValue(), appId, openId);
    }

    /**
     * id1、id2 具体含义如下：
     * <ul>
     *     <li>企微：id1：contactId, id2:</li>
     *     <li>公众号粉丝： id1：app_id, id2：openId</li>
     *     <li>小程序： id1：app_id, id2：openId</li>
     * </ul>
     */
    private String getUnionIdByType(Long bizId, int type, String id1, String id2) {
        log.info("get unionId by type, bizId={}, type={}, id1={}, id2={}", bizId, type, id1, id2);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        // Blank id2 is passed as "" instead of null; the WeWork lookup always arrives here with
        // null.
        if (StringUtils.isBlank(id2)) {
            id2 = "";
        }
        // A failing lookup is logged and returns null instead of throwing.
        try {
            return customerMapper.getUnionIdByType(bizId, type, id1, id2);
        } catch (Exception e) {
            log.error("获取客户unionId失败, id1={}", id1, e);
            return null;
        }
    }
}
