/*
 * Builds operator audience lists of customer number and adviser user id pairs for three kinds of
 * query: customers carrying tags, customers at given stages, and newly added customers. Each
 * public method validates its request and creates a request id from a random UUID. It then passes
 * a lambda to operatorTaskService.executeOperator, keyed by bizId and that id, and returns the id
 * so the caller can match the later OperatorResult. The tag query intersects the matches from its
 * tag groups. The stage query gathers each adviser's bound customers and filters them by each
 * customer's latest stage. The new-customer query merges contact-based and binding-based results
 * and drops repeated pairs.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.crm.common.service.CrmCustomerService;
import cn.mirevo.customer.center.dal.dto.CustomerNumUserIdPair;
import cn.mirevo.customer.center.dal.dto.CustomerNumWeworkUserNumPair;
import cn.mirevo.customer.center.dal.entity.CustomerBinding;
import cn.mirevo.customer.center.dal.entity.CustomerStage;
import cn.mirevo.customer.center.dal.mapper.CustomerBindingMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerStageMapper;
import cn.mirevo.customer.center.dal.mapper.CustomerTagMapper;
import cn.mirevo.customer.center.dto.req.operator.CustomerStageQueryReq;
import cn.mirevo.customer.center.dto.req.operator.CustomerTagQueryReq;
import cn.mirevo.customer.center.dto.req.operator.NewCustomerQueryReq;
import cn.mirevo.customer.center.sal.biz.operator.executor.OperatorTaskService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcOperatorService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.scrm.common.dto.OperatorResult;
import com.syrizo.scrm.common.dto.OperatorResultItemDto;
import com.syrizo.scrm.common.enums.OperatorResultCustomerType;
import com.syrizo.scrm.common.enums.OperatorResultMemberType;
import com.syrizo.scrm.common.service.ScrmUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 面向运营功能提供的接口实现
 */
@Service
public class CcOperatorServiceImpl implements CcOperatorService {

    private static final Logger log = LoggerFactory.getLogger(CcOperatorServiceImpl.class);

    @Autowired
    private OperatorTaskService operatorTaskService;
    @Autowired
    private CustomerTagMapper customerTagMapper;
    @Resource
    private CustomerStageMapper customerStageMapper;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private CrmCustomerService crmCustomerService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Resource
    private CustomerBindingMapper customerBindingMapper;

    @Override
    public String customerTagAsync(CustomerTagQueryReq req) {
        log.info("customerTagAsync with req={}", req);
        req.validate();

        // A UUID string has 36 characters including four dashes, so this id is 32 hex characters.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        operatorTaskService.executeOperator(req.getBizId(), requestId, () -> {

            // Keyed by "customerNum##userId"; after each group it holds the pairs that have
            // matched all groups seen so far.
            Map<String, OperatorResultItemDto> key2Item = Maps.newHashMap();
            // 第一组先全部加进来
            boolean firstGroup = true;

            // Inverts the request map so wework-side hits can be reported under a user id; if two
            // user ids share one weworkUserNum, the one put last wins.
            Map<String, Long> weworkUserNum2UserIdMap = Maps.newHashMap();
            req.getUserId2WeworkUserNumMap().forEach((k, v) -> {
                weworkUserNum2UserIdMap.put(v, k);
            });

            // weworkUserNums is made distinct because several advisers may share one
            // weworkUserNum, while the user id keys are already unique.
            List<Long> userIds =
                    req.getUserId2WeworkUserNumMap().keySet().stream().collect(Collectors.toList());
            List<String> weworkUserNums =
                    req.getUserId2WeworkUserNumMap().values().stream().distinct().collect(Collectors.toList());
            // An empty list of tag groups skips the loop, leaving key2Item empty, so the result
            // list is empty.
            for (List<String> tagGroup : req.getTagGroups()) {

                // Each group is queried with both flag values, by userId and by weworkUserNum, and
                // the four results are merged into groupKey2Item as one union for this group.
                List<CustomerNumUserIdPair> customerNumUserIdPairsScrm =
                        customerTagMapper.queryByUserIdsTagList(req.getBizId(), 1, req.getProductLineId(), userIds, tagGroup);
                List<CustomerNumUserIdPair> customerNumUserIdPairsOthers =
                        customerTagMapper.queryByUserIdsTagList(req.getBizId(), 0, req.getProductLineId(), userIds, tagGroup);
                List<CustomerNumWeworkUserNumPair> customerNumWeworkUserNumPairsScrm =
                        customerTagMapper.queryByWeworkUserNumsTagList(req.getBizId(), 1, req.getProductLineId(), weworkUserNums, tagGroup);
                List<CustomerNumWeworkUserNumPair> customerNumWeworkUserNumPairsOthers =
                        customerTagMapper.queryByWeworkUserNumsTagList(req.getBizId(), 0, req.getProductLineId(), weworkUserNums, tagGroup);
                // Rebuilt for every group so that only this group's matches are compared with the
                // running intersection.
                Map<String, OperatorResultItemDto> groupKey2Item = Maps.newHashMap();
                // 数据转化进行塞入
                collectCustomerAndMemberByCustomerNumberUserIdPair(customerNumUserIdPairsScrm, groupKey2Item);
                collectCustomerAndMemberByCustomerNumberUserIdPair(customerNumUserIdPairsOthers, groupKey2Item);
                collectCustomerAndMemberByCustomerNumberWeworkUserNumPair(weworkUserNum2UserIdMap, customerNumWeworkUserNumPairsScrm, groupKey2Item);
                collectCustomerAndMemberByCustomerNumberWeworkUserNumPair(weworkUserNum2UserIdMap, customerNumWeworkUserNumPairsOthers, groupKey2Item);
                // One group with no match makes the intersection empty whatever later groups
                // return, so clearing and breaking skips their four queries.
                if (MapUtils.isEmpty(groupKey2Item)) {
                    // 任何组没找到客户,直接break,表示没有客户
                    key2Item.clear();
                    break;
                }

                // The first non-empty group seeds the intersection; without this flag,
                // intersecting with the initially empty key2Item would always give nothing.
                if (firstGroup) {
                    key2Item.putAll(groupKey2Item);
                    firstGroup = false;
                } else {
                    // Maps.difference keeps only keys present in both maps whose values are also
                    // equal, so after each later group key2Item is the intersection of the pairs
                    // matched so far, and a pair must match every tag group to survive. It is copied,
                    // as the view is unmodifiable and a later empty group clears key2Item.
                    key2Item = Maps.newHashMap(Maps.difference(key2Item, groupKey2Item).entriesInCommon());
                }
            }

            // The order follows HashMap iteration, so callers get no particular ordering.
            List<OperatorResultItemDto> list = key2Item.values().stream().collect(Collectors.toList());
            OperatorResult result = new OperatorResult();
            result.setBizId(req.getBizId());
            result.setRequestId(requestId);
            // customerId carries the customer number and memberId the user id in every item, which
            // these two type codes declare.
            result.setCustomerType(OperatorResultCustomerType.CUSTOMER_NUM.getType());
            result.setMemberType(OperatorResultMemberType.USER_ID.getType());
            result.setList(list);
            return result;
        });
        return requestId;
    }

    /**
     * Adds one item per distinct key; for customerNum "C1" and userId 7 the key is "C1##7". A pair
     * already present, from this or another query of the same group, is left as first added.
     */
    private void collectCustomerAndMemberByCustomerNumberUserIdPair(List<CustomerNumUserIdPair> customerNumUserIdPairs, Map<String, OperatorResultItemDto> key2Item) {
        customerNumUserIdPairs.stream().forEach(pair -> {
            String key = String.format("%s##%d", pair.getCustomerNum(), pair.getUserId());
            if (!key2Item.containsKey(key)) {
                OperatorResultItemDto dto = new OperatorResultItemDto();
                dto.setCustomerId(pair.getCustomerNum());
                dto.setMemberId(String.valueOf(pair.getUserId()));
                key2Item.put(key, dto);
            }
        });
    }

    /**
     * Does the same for wework-side hits, mapping each weworkUserNum back to a user id first so
     * that both lookups produce the same key for the same adviser and customer.
     */
    private void collectCustomerAndMemberByCustomerNumberWeworkUserNumPair(Map<String, Long> weworkUserNum2UserIdMap, List<CustomerNumWeworkUserNumPair> customerNumWeworkUserNumPairs, Map<String, OperatorResultItemDto> key2Item) {
        customerNumWeworkUserNumPairs.stream().forEach(pair -> {
            Long userId = weworkUserNum2UserIdMap.get(pair.getWeworkUserNum());
            String key = String.format("%s##%d", pair.getCustomerNum(), userId);
            if (!key2Item.containsKey(key)) {
                OperatorResultItemDto dto = new OperatorResultItemDto();
                dto.setCustomerId(pair.getCustomerNum());
                dto.setMemberId(String.valueOf(userId));
                key2Item.put(key, dto);
            }
        });
    }

    @Override
    public String customerStageAsync(CustomerStageQueryReq req) {
        log.info("customerStageAsync,req:{}", req);
        req.validate();

        String requestId = UUID.randomUUID().toString().replace("-", "");
        operatorTaskService.executeOperator(req.getBizId(), requestId, () -> {
            // 运营结果
            List<OperatorResultItemDto> list = new ArrayList<>();

            // Blank weworkUserNums are left out of both the lookup set and the reverse map, so
            // those advisers are found by user id only.
            Set<Long> userIds = new HashSet<>();
            Set<String> weworkUserNums = new HashSet<>();
            Map<String, Long> weworkUserNumUserIdMap = new HashMap<>();
            Map<Long, String> userIdWeworkUserNumMap = req.getUserIdWeworkUserNumMap();
            for (Map.Entry<Long, String> entry : userIdWeworkUserNumMap.entrySet()) {
                userIds.add(entry.getKey());
                String weworkUserNum = entry.getValue();
                if (StringUtils.isNotBlank(weworkUserNum)) {
                    weworkUserNums.add(weworkUserNum);
                    weworkUserNumUserIdMap.put(weworkUserNum, entry.getKey());
                }
            }
            // 从绑定记录中查询顾问关系下的客户关系
            Map<Long, Set<String>> userIdCustomerNumMap = new HashMap<>();
            // 查询已经绑定的客户
            if (CollectionUtils.isNotEmpty(userIds)) {
                // Groups the bindings into a set of customer numbers per user id; the set
                // deduplicates repeated bindings.
                List<CustomerBinding> customerBindings =
                        customerBindingMapper.queryBindCustomerNumByUserIds(req.getBizId(), userIds);
                for (CustomerBinding customerBinding : customerBindings) {
                    Set<String> customerNums =
                            userIdCustomerNumMap.getOrDefault(customerBinding.getUserId(), new HashSet<>());
                    customerNums.add(customerBinding.getCustomerNum());
                    userIdCustomerNumMap.put(customerBinding.getUserId(), customerNums);
                }
            }
            // 查询已经绑定的客户
            if (CollectionUtils.isNotEmpty(weworkUserNums)) {
                // Bindings found through weworkUserNum are first grouped by weworkUserNum and then
                // merged into the same per-user sets.
                Map<String, Set<String>> weworkUserNumCustomerNumMap = new HashMap<>();
                List<CustomerBinding> customerBindings =
                        customerBindingMapper.queryBindCustomerNumByWeworkUserNums(req.getBizId(), weworkUserNums);
                for (CustomerBinding customerBinding : customerBindings) {
                    // Every customerNum bound through the weworkUserNum is kept.
                    weworkUserNumCustomerNumMap.computeIfAbsent(customerBinding.getWeworkUserNum(), k -> new HashSet<>())
                            .add(customerBinding.getCustomerNum());
                }
                for (Map.Entry<String, Set<String>> entry : weworkUserNumCustomerNumMap.entrySet()) {
                    Long userId = weworkUserNumUserIdMap.get(entry.getKey());
                    // A weworkUserNum that maps to no requested user id cannot be reported under a
                    // member id, so its customers are dropped.
                    if (userId == null) {
                        continue;
                    }
                    Set<String> customerNums =
                            userIdCustomerNumMap.getOrDefault(userId, new HashSet<>());
                    customerNums.addAll(entry.getValue());
                    userIdCustomerNumMap.put(userId, customerNums);
                }
            }

            // 拼装客户编号
            Set<String> customerNums = new HashSet<>();
            // When one customer is bound to several advisers, the adviser whose entry is iterated
            // last wins, so each customer appears at most once in the result.
            Map<String, Long> customerNumUserIdMap = new HashMap<>();
            for (Map.Entry<Long, Set<String>> entry : userIdCustomerNumMap.entrySet()) {
                customerNums.addAll(entry.getValue());
                for (String customerNum : entry.getValue()) {
                    customerNumUserIdMap.put(customerNum, entry.getKey());
                }
            }

            if (CollectionUtils.isNotEmpty(customerNums)) {
                Set<Long> stageIds = req.getStageIds();
                Long firstStageId = req.getFirstStageId();
                // One latest-stage query is made per customer, so the cost grows with the number
                // of bound customers.
                for (String customerNum : customerNums) {
                    // 客户最近阶段
                    CustomerStage customerStage =
                            customerStageMapper.queryCustomerRecentStage(req.getBizId(), customerNum);
                    // 判断阶段ID是否和当前一样
                    if (null == customerStage && stageIds.contains(firstStageId)) {
                        // userId is present here because every customer number in the set was also
                        // put into customerNumUserIdMap.
                        Long userId = customerNumUserIdMap.get(customerNum);
                        OperatorResultItemDto dto = new OperatorResultItemDto();
                        dto.setCustomerId(customerNum);
                        dto.setMemberId(userId.toString());
                        // 默认阶段为未跟进
                        list.add(dto);
                    } else {
                        // A customer without a stage record is reported only when the first stage
                        // was requested; otherwise it is skipped.
                        if (customerStage == null) {
                            continue;
                        }
                        // A recorded stage outside the requested stage ids excludes the customer.
                        if (!stageIds.contains(customerStage.getStageId())) {
                            continue;
                        }
                        // 判断是否顾问的客户如果weworkUserNum和userId 对不上,说明不是顾问的客户
                        String weworkUserNum = customerStage.getWeworkUserNum();
                        Long customerStageUserId = customerStage.getUserId();
                        // The stage record must belong to one of the requested advisers. A blank
                        // weworkUserNum, a null user id or -1 count as unset, and an unset field
                        // does not exclude the customer.
                        boolean containsByWeworkUserNum = weworkUserNumUserIdMap.containsKey(weworkUserNum);
                        boolean containsByUserId = userIdWeworkUserNumMap.containsKey(customerStageUserId);
                        if (StringUtils.isNotBlank(weworkUserNum) && !containsByWeworkUserNum) {
                            continue;
                        }
                        if (customerStageUserId != null && !customerStageUserId.equals(-1L) && !containsByUserId) {
                            continue;
                        }

                        // The reported member is the binding's adviser from customerNumUserIdMap,
                        // not the user id stored on the stage record.
                        Long userId = customerNumUserIdMap.get(customerNum);
                        if (userId == null) {
                            continue;
                        }

                        OperatorResultItemDto dto = new OperatorResultItemDto();
                        dto.setCustomerId(customerNum);
                        dto.setMemberId(userId.toString());
                        list.add(dto);
                    }
                }
            }

            OperatorResult result = new OperatorResult();
            result.setBizId(req.getBizId());
            result.setRequestId(requestId);
            result.setCustomerType(OperatorResultCustomerType.CUSTOMER_NUM.getType());
            result.setMemberType(OperatorResultMemberType.USER_ID.getType());
            result.setList(list);
            return result;
        });
        return requestId;
    }

    @Override
    public String newCustomerAsync(NewCustomerQueryReq req) {
        log.info("new customer async params: {}", req);
        req.valid();

        String requestId = UUID.randomUUID().toString().replace("-", "");
        operatorTaskService.executeOperator(req.getBizId(), requestId, () -> {
            List<OperatorResultItemDto> list = new ArrayList<>();

            // 查询企微的新客户
            if (req.getCustomerType() == 1) {
                Map<Long, List<String>> userContactMap = scrmUserService
                        .queryUserQyNewContact(req.getBizId(), req.getUserIds(), req.getAddFriendStart(), req.getAddFriendEnd());
                // Contact ids are turned into customer numbers per adviser, so type 1 results are
                // expressed in the same customer-number terms as type 2.
                list = buildByUserContactId(req.getBizId(), userContactMap);
            } else if (req.getCustomerType() == 2) {
                Map<Long, List<String>> userCustomerNumMap = crmCustomerService.queryUserNewCustomer(req.getBizId(), req.getProductLineId(),
                        req.getUserIds(), req.getBindStart(), req.getBindEnd());
                list = buildByUserCustomerNum(userCustomerNumMap);
            } else if (req.getCustomerType() == 3) {
                Map<Long, List<String>> userContactMap = scrmUserService
                        .queryUserQyNewContact(req.getBizId(), req.getUserIds(), req.getAddFriendStart(), req.getAddFriendEnd());
                list = buildByUserContactId(req.getBizId(), userContactMap);
                Map<Long, List<String>> userCustomerNumMap = crmCustomerService.queryUserNewCustomer(req.getBizId(), req.getProductLineId(),
                        req.getUserIds(), req.getBindStart(), req.getBindEnd());
                // The list from buildByUserContactId is a fresh ArrayList, so the binding-based
                // items can be appended to it.
                list.addAll(buildByUserCustomerNum(userCustomerNumMap));
            }

            // Keeps the first item for each customerId followed by memberId and keeps the input
            // order, so a pair found by both sources under type 3 is listed once.
            List<OperatorResultItemDto> filterList = Lists.newArrayList();
            if (CollectionUtils.isNotEmpty(list)) {
                Set<String> exists = Sets.newHashSet();
                for (OperatorResultItemDto dto : list) {
                    String key = dto.getCustomerId() + dto.getMemberId();
                    if (!exists.contains(key)) {
                        filterList.add(dto);
                    }
                    exists.add(key);
                }
            }

            OperatorResult result = new OperatorResult();
            result.setBizId(req.getBizId());
            result.setRequestId(requestId);
            result.setCustomerType(OperatorResultCustomerType.CUSTOMER_NUM.getType());
            result.setMemberType(OperatorResultMemberType.USER_ID.getType());
            result.setList(filterList);
            log.info("newCustomerAsync result: {}", result);
            return result;
        });
        return requestId;
    }

    /**
     * Makes one customer-number lookup call per adviser with a non-empty contact list and emits an
     * item for each customer number returned in the map's values.
     */
    private List<OperatorResultItemDto> buildByUserContactId(Long bizId, Map<Long, List<String>> userContactMap) {
        List<OperatorResultItemDto> result = Lists.newArrayList();

        for (Map.Entry<Long, List<String>> entry : userContactMap.entrySet()) {
            Long userId = entry.getKey();
            List<String> contactIds = userContactMap.get(userId);
            if (CollectionUtils.isNotEmpty(contactIds)) {
                Map<String, String> contactCustomerMap = ccCustomerNumService.butchGetCustomerNumByContactId(bizId, contactIds);
                // Only the customer numbers are used, so an adviser gets one item per returned
                // mapping, and repeats are removed later by the caller's filter.
                List<String> customerNums = Lists.newArrayList(contactCustomerMap.values());
                for (String customerNum : customerNums) {
                    OperatorResultItemDto dto = new OperatorResultItemDto();
                    dto.setMemberId(String.valueOf(userId));
                    dto.setCustomerId(customerNum);
                    result.add(dto);
                }
            }
        }
        return result;
    }

    /**
     * Flattens the per-adviser customer number lists into items; advisers with null or empty lists
     * add nothing.
     */
    private List<OperatorResultItemDto> buildByUserCustomerNum(Map<Long, List<String>> userCustomerNumMap) {
        List<OperatorResultItemDto> result = Lists.newArrayList();
        for (Map.Entry<Long, List<String>> entry : userCustomerNumMap.entrySet()) {
            Long userId = entry.getKey();
            List<String> customerNums = userCustomerNumMap.get(userId);
            if (CollectionUtils.isNotEmpty(customerNums)) {
                for (String customerNum : customerNums) {
                    OperatorResultItemDto dto = new OperatorResultItemDto();
                    dto.setMemberId(String.valueOf(userId));
                    dto.setCustomerId(customerNum);
                    result.add(dto);
                }
            }
        }
        return result;
    }
}
