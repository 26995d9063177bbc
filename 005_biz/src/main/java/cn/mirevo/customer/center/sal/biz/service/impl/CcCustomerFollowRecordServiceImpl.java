/*
 * Stores customer follow-up records in Elasticsearch, one index per business (the configured base
 * name plus "_" plus the bizId), and reads, counts and repairs them. Records come in through add,
 * which indexes synchronously, or addBatch, which hands chunks of 100 to a thread pool; both then
 * pass the records to followRecordToKafka, which publishes them only when the first record is a
 * user-follow or mod-follow type. The list and listBatch methods widen a customer number to its
 * linked numbers before searching, and listBatch groups the hits back under the number that was
 * asked for. countByUserIdOrWeworkNum and aggAllocRecord build terms aggregations over the same
 * indices, while mergeFollowRecord and fixCustomerFollow rewrite fields of stored documents
 * through bulk partial updates.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.CustomerAllocAggReq;
import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.follow.FollowQueryParams;
import cn.mirevo.customer.center.dto.req.follow.FollowRecordMsg;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.resp.CustomerAllocAggResp;
import cn.mirevo.customer.center.dto.resp.FollowListResp;
import cn.mirevo.customer.center.dto.resp.FollowResp;
import cn.mirevo.customer.center.enums.CustomerFollowType;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.enums.FollowRecordMsgType;
import com.syrizo.scrm.common.service.ScrmUserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;

@Service
@Slf4j
public class CcCustomerFollowRecordServiceImpl implements CcCustomerFollowRecordService {
    /**
     * Base index name only; every request appends "_" and the bizId to it, so records of different
     * businesses never share an index.
     */
    @Value("${scrm.elasticsearch.customerFollowRecordIndex}")
    private String index;

    /**
     * Kafka topic that followRecordToKafka publishes serialized FollowRecordMsg payloads to.
     */
    @Value("${kafka.topic.follow_record}")
    private String topic;

    /**
     * Supplies the document id, through getNum, for each record that newIndexRequest builds.
     */
    @Autowired
    private IdGen idGen;
    @Autowired
    private RestHighLevelClient restHighLevelClient;

    /**
     * Runs the chunked bulk writes of asyncBatchWrite, so addBatch returns before its records are
     * stored.
     */
    @Autowired
    @Qualifier("esStoreThreadPool")
    private ExecutorService executorService;

    /**
     * Expands a customer number to its linked numbers (list, fixCustomerFollow) and looks up
     * mobiles (aggAllocRecord).
     */
    @Autowired
    private CcCustomerNumService customerNumService;

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    /**
     * Gives main numbers for customer numbers and all numbers under a main number; listBatch uses
     * it to build its grouping map.
     */
    @Autowired
    private CustomerMapper customerMapper;

    /**
     * Resolves user ids from wework user names for fixCustomerFollow.
     */
    @Autowired
    private ScrmUserService scrmUserService;

    /**
     * Checks the required fields, indexes the record synchronously and then publishes it. A failed
     * checkArgument throws IllegalArgumentException before anything is written.
     */
    public void add(FollowReq params){
        log.info("add follow record:{}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getCustomerNum()),
                "customerNum is null");
        Preconditions.checkArgument(params.getFollowType() != null, "followType is null");
        Preconditions.checkArgument(params.getFollowTime() != null, "followTime is null");
        Preconditions.checkArgument(params.getJsonContent() != null, "jsonContent is null");
        // Writing comes first because write turns an IOException into a RuntimeException, so a
        // record that failed to index is never announced on Kafka.
        write(params);
        followRecordToKafka(Lists.newArrayList(params));
    }

    /**
     * Stamps the given bizId onto every item, replacing any bizId it carried, then validates all
     * items before any write starts, so one invalid item rejects the whole batch and nothing is
     * stored.
     */
    public void addBatch(Long bizId, String source, List<FollowReq> list) {
        log.info("add follow list, bizId:{}, list:{}", bizId, list);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(list), "list is empty");
        for (FollowReq it:list) {
            it.setBizId(bizId);
            Preconditions.checkArgument(StringUtils.isNotBlank(it.getCustomerNum()),
                    "customerNum is null");
            Preconditions.checkArgument(it.getFollowType() != null, "followType is null");
            Preconditions.checkArgument(it.getFollowTime() != null, "followTime is null");
            Preconditions.checkArgument(it.getJsonContent() != null, "jsonContent is null");
        }

        // The writes run in the background, so the Kafka message below goes out whether or not
        // they later succeed; their failures only reach the log.
        asyncBatchWrite(list);
        followRecordToKafka(list);
    }

    /**
     * Sends the whole list as one message, deciding by the first element alone: if it is a
     * user-follow or mod-follow record the list is sent, including items of other types; otherwise
     * nothing is sent. The message's bizId is also taken from the first element.
     */
    public void followRecordToKafka(List<FollowReq> followReqList) {

        if (CollectionUtils.isEmpty(followReqList)) {
            log.info("followRecordToKafka: followReqList为空");
            return;
        }
        FollowReq firstReq = followReqList.get(0);
        if (CustomerFollowType.USER_FOLLOW.getValue() != firstReq.getFollowType() &&
            CustomerFollowType.MOD_FOLLOW.getValue() != firstReq.getFollowType()) {
            log.info("followRecordToKafka: 类型不是【主动跟进】或【编辑跟进信息】");
            return;
        }
        log.info("followRecordToKafka: 发送到kafka消息，followReqList:{}", followReqList);
        FollowRecordMsg msg = new FollowRecordMsg();
        msg.setBizId(firstReq.getBizId());
        msg.setFollowReqList(followReqList);
        msg.setFollowRecordMsgType(
                FollowRecordMsgType.ACTIVE_FOLLOW.getValue());
        try {
            // Only exceptions thrown by send itself are caught and logged, so a publishing problem
            // never fails the caller; the future that send returns is not inspected.
            kafkaTemplate.send(topic, JacksonUtil.obj2Str(msg));
        }
        catch (Exception e) {
            log.error("发送消息到跟进记录topic:{}, 失败,", topic, e);
        }
    }

    /**
     * Returns the records of one customer and its linked numbers, or, with excludeByCustomerNum,
     * of every customer in the business. An empty followTypes list returns an empty result without
     * querying, and a search failure also yields an empty result rather than an exception.
     */
    @Override
    public FollowListResp list(FollowQueryParams params){
        log.info("list, params:{}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Long bizId = params.getBizId();
        String customerNum = params.getCustomerNum();
        Integer asc = params.getAsc();
        // A null flag counts as false, so customer filtering is the default.
        boolean excludeByCustomerNum = params.getExcludeByCustomerNum() != null && params.getExcludeByCustomerNum();
        Preconditions.checkArgument(bizId != null, "bizId is null");
        // customerNum is required only when filtering by customer.
        Preconditions.checkArgument(excludeByCustomerNum || customerNum != null, "customerNum is null");
        if (CollectionUtils.isEmpty(params.getFollowTypes())) {
            return new FollowListResp(Collections.emptyList(), new PageDto());
        }

        List<String> customerNums = Collections.emptyList();
        if (!excludeByCustomerNum) {
            //获取连号的其它customerNum
            customerNums = customerNumService.getCustomerNums(bizId, customerNum);
            log.info("list, customerNums:{}", customerNums);
        }

        List<FollowResp> list = Lists.newArrayList();
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("bizId", params.getBizId()))
                .must(QueryBuilders.termsQuery("followType", params.getFollowTypes()));
        if (!excludeByCustomerNum) {
            queryBuilder.must(QueryBuilders.termsQuery("customerNum.keyword", customerNums));
        }
        if (StringUtils.isNotBlank(params.getProductLineId())) {
            // A match query, unlike the term filters above, so the product line value goes through
            // the field's analysis.
            queryBuilder.must(QueryBuilders.matchQuery("productLineId", params.getProductLineId()));
        }
        // The time range applies only when both ends are set; a single start or end is ignored.
        // DateUtil turns each Date into the epoch-millisecond bound, and from/to are inclusive.
        if (ObjectUtils.allNotNull(params.getStartTime(), params.getEndTime())) {
            Date startTime = params.getStartTime();
            Long startTimestamp = DateUtil.getStartTime(startTime);
            Date endTime = params.getEndTime();
            Long endTimestamp = DateUtil.getEndTime(endTime);
            queryBuilder.must(QueryBuilders.rangeQuery("followTime").from(startTimestamp).to(endTimestamp));
        }
        if (CollectionUtils.isNotEmpty(params.getOpList())) {
            // Filters on the op value stored inside the record's jsonContent.leadTransfer object.
            queryBuilder.must(QueryBuilders.termsQuery("jsonContent.leadTransfer.op", params.getOpList()));
        }

        searchSourceBuilder.query(queryBuilder);
        // Only asc == 1 sorts oldest first; null or any other value sorts newest first.
        searchSourceBuilder.sort("followTime", asc != null && asc == 1 ? SortOrder.ASC : SortOrder.DESC);

        if (params.getPageDto() != null) {
            // pageNum is 1-based: pageNum 3 with pageSize 20 gives from 40, size 20.
            searchSourceBuilder.from((params.getPageDto().getPageNum() - 1) * params.getPageDto().getPageSize());
            searchSourceBuilder.size(params.getPageDto().getPageSize());
        }
        else {
            // Without paging the query returns at most 10000 hits, the default Elasticsearch
            // result window.
            searchSourceBuilder.size(10000);
        }
        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        // Requests target mapping type "doc", matching the type used when documents are indexed.
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse = null;
        try{
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            log.error("Failed query follow from Elastic Search.", e);
            return new FollowListResp(Collections.emptyList(), new PageDto());
        }
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        // No hits returns a fresh PageDto, so the caller's PageDto is left without count values in
        // this case.
        if (searchHits == null || searchHits.length == 0) {
            return new FollowListResp(Collections.emptyList(), new PageDto());
        }

        for(SearchHit searchHit:searchHits){
            try {
                String doc = searchHit.getSourceAsString();
                // Each hit's source is read back as FollowResp; a hit that fails to parse is
                // skipped and the rest are still returned.
                FollowResp msg = JacksonUtil.str2Obj(doc, FollowResp.class);
                list.add(msg);
            }catch (IOException e){
            e.printStackTrace();
        }
            }
        if (params.getPageDto() != null) {
            // count is the total hits over all pages and curPageCount the parsed hits on this
            // page; toIntExact throws ArithmeticException if the total exceeds int range. The
            // caller's PageDto is updated in place and returned.
            params.getPageDto().setCount(Math.toIntExact(hits.getTotalHits()));
            params.getPageDto().setCurPageCount(list.size());
        }
        return new FollowListResp(list, params.getPageDto());
    }

    /**
     * Fetches records for several customer numbers in one search and returns them keyed by the
     * requested number, so records of linked numbers are filed under the number the caller asked
     * about. Empty customerNums or followTypes return an empty map without searching.
     */
    public Map<String, List<FollowResp>> listBatch(FollowQueryParams params) {
        log.info("listBatch, params:{}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Long bizId = params.getBizId();
        List<String> customerNums = params.getCustomerNums();
        Integer asc = params.getAsc();
        Preconditions.checkArgument(bizId != null, "bizId is null");
        if (CollectionUtils.isEmpty(customerNums)) {
            log.info("listBatch: customerNums is null");
            return Maps.newHashMap();
        }
        if (CollectionUtils.isEmpty(params.getFollowTypes())) {
            return Maps.newHashMap();
        }
        // 获取连号的其他customerNum
        Set<String> allCustomerNums = Sets.newHashSet();
        allCustomerNums.addAll(customerNums);
        // Maps a stored customerNum to the requested number its records should be filed under.
        Map<String, String> customerNumRelationMap = Maps.newHashMap();

        // Requested number to main number; blank main numbers are dropped before the reverse
        // lookup.
        Map<String, String> customerNumMap = customerMapper.selectMainNumsByNums(customerNums);
        Set<String> mainNumSet = customerNumMap.values().stream().filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        Map<String, List<String>> mainNumMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(mainNumSet)) {
            // Main number to every number under it, queried only when at least one main number
            // exists.
            mainNumMap = customerMapper.selectNumsByMainNums(bizId, mainNumSet);
        }

        // Example: requested A has main M whose numbers are [A, B], so A→A and B→A and B is added
        // to the search; requested C with no main gets C→C. If two requested numbers share a main,
        // the later one in the list takes over the shared entries.
        for (String customerNum : customerNums) {
            String mainNum = customerNumMap.get(customerNum);
            if (StringUtils.isBlank(mainNum)) {
                customerNumRelationMap.put(customerNum, customerNum);
                continue;
            }
            List<String> numsByMainNum = mainNumMap.get(mainNum);
            if (CollectionUtils.isNotEmpty(numsByMainNum)) {
                for (String num : numsByMainNum) {
                    customerNumRelationMap.put(num, customerNum);
                    allCustomerNums.add(num);
                }
            }
        }
        log.info("listBatch: allCustomerNums:{}, customerNumRelationMap:{}", allCustomerNums, customerNumRelationMap);

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("bizId", params.getBizId()))
                .must(QueryBuilders.termsQuery("followType", params.getFollowTypes()))
                .must(QueryBuilders.termsQuery("customerNum.keyword",  allCustomerNums));
        if (StringUtils.isNotBlank(params.getProductLineId())) {
            queryBuilder.must(QueryBuilders.matchQuery("productLineId", params.getProductLineId()));
        }
        if (ObjectUtils.allNotNull(params.getStartTime(), params.getEndTime())) {
            Date startTime = params.getStartTime();
            Long startTimestamp = DateUtil.getStartTime(startTime);
            Date endTime = params.getEndTime();
            Long endTimestamp = DateUtil.getEndTime(endTime);
            queryBuilder.must(QueryBuilders.rangeQuery("followTime").from(startTimestamp).to(endTimestamp));
        }

        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.sort("followTime", asc != null && asc == 1 ? SortOrder.ASC : SortOrder.DESC);
        // No paging here: one search returns at most 10000 hits across all requested customers
        // together.
        searchSourceBuilder.size(10000);
        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse = null;
        try{
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            log.error("listBatch: Failed query follow from Elastic Search.", e);
            return Maps.newHashMap();
        }
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        if (searchHits == null || searchHits.length == 0) {
            return Maps.newHashMap();
        }

        Map<String, List<FollowResp>> result = new HashMap<>();
        for(SearchHit searchHit:searchHits){
            try {
                String doc = searchHit.getSourceAsString();
                FollowResp msg = JacksonUtil.str2Obj(doc, FollowResp.class);
                // Hits are appended in search order, so each list keeps the followTime order
                // chosen above.
                String key = customerNumRelationMap.get(msg.getCustomerNum());
                List<FollowResp> respList = result.getOrDefault(key, Lists.newArrayList());
                respList.add(msg);
                result.put(key, respList);
            }catch (IOException e){
                log.error("listBatch: add error : ", e);
            }
        }
        return result;
    }

    /**
     * Counts distinct customers followed per user id and per wework user number within a time
     * window. Empty both lists, or a missing bizId, start or end, returns an empty response; a
     * failed search returns null.
     */
    public FollowListResp countByUserIdOrWeworkNum(FollowQueryParams params) {
        final List<Long> userIds = params.getUserIds();
        final List<String> weworkNums = params.getWeworkNums();

        FollowListResp followListResp = new FollowListResp();
        if (CollectionUtils.isEmpty(userIds) && CollectionUtils.isEmpty(weworkNums)) {
            log.info("查询用户信息为空：{}", JSON.toJSONString(params));
            return followListResp;
        }

        if (Objects.isNull(params.getBizId()) || Objects.isNull(params.getStartTime()) ||
                Objects.isNull(params.getEndTime())) {
            log.info("查询商家或时间为空：{}", JSON.toJSONString(params));
            return followListResp;
        }

        RangeQueryBuilder rangeByFollowTime = QueryBuilders.rangeQuery("followTime");
        // Raw epoch milliseconds with inclusive bounds, without the DateUtil conversion that list
        // applies.
        rangeByFollowTime.gte(params.getStartTime().getTime());
        rangeByFollowTime.lte(params.getEndTime().getTime());
        // minimumShouldMatch(1) with must clauses present requires a document to match either a
        // wework number or a user id; emptyIfNull lets the caller pass only one of the two lists.
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(rangeByFollowTime)
                .must(QueryBuilders.termQuery("bizId", params.getBizId()))
                .should(QueryBuilders.termsQuery("weworkUserNum.keyword", CollectionUtils.emptyIfNull(weworkNums)))
                .should(QueryBuilders.termsQuery("userId", CollectionUtils.emptyIfNull(userIds)))
                .minimumShouldMatch(1);

        // Every user and every customer gets a bucket, not only the default 10.
        TermsAggregationBuilder subAgg = AggregationBuilders
                .terms("customerNum").field("customerNum.keyword").size(10000);

        TermsAggregationBuilder userIdAgg = AggregationBuilders
                .terms("userId").field("userId").size(10000);
        // The same customerNum sub-aggregation builder is attached to both parent aggregations, so
        // each user bucket and each wework bucket gets its own customer breakdown.
        userIdAgg.subAggregation(subAgg);

        TermsAggregationBuilder weworkUserNumAgg = AggregationBuilders
                .terms("weworkUserNum").field("weworkUserNum.keyword").size(10000);
        weworkUserNumAgg.subAggregation(subAgg);

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // size 0 returns only aggregations, no hit documents.
        searchSourceBuilder.size(0);
        searchSourceBuilder.aggregation(userIdAgg);
        searchSourceBuilder.aggregation(weworkUserNumAgg);

        searchSourceBuilder.query(queryBuilder);

        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            log.error("Search es failed, searchRequest={}", searchRequest, e);
            searchResponse = null;
        }

        if (Objects.isNull(searchResponse)) {
            return null;
        }

        Aggregations aggregations = searchResponse.getAggregations();
        // These names must match the ones given to the builders above.
        Terms weworkUserNumAggResp = aggregations.get("weworkUserNum");
        Terms userIdAggResp = aggregations.get("userId");

        // Buckets come from every matched document, so a record matched by its userId can also add
        // a wework number bucket, and either map may hold keys that were not requested.
        List<? extends Terms.Bucket> numBuckets = weworkUserNumAggResp.getBuckets();
        List<? extends Terms.Bucket> userIdBuckets = userIdAggResp.getBuckets();

        Map<String, Long> numCount = Maps.newHashMap();
        for (Terms.Bucket numBucket : numBuckets) {
            String key = numBucket.getKeyAsString();
            // The count is the number of distinct customer buckets: a user with 5 records across 3
            // customers gets 3.
            Long counts = countByCustomerNum(numBucket.getAggregations(), "customerNum");
            numCount.put(key, counts);
        }

        Map<Long, Long> userIdCount = Maps.newHashMap();
        for (Terms.Bucket userIdBucket : userIdBuckets) {
            // userId is aggregated as a numeric field, so the key is read as a number.
            long key = userIdBucket.getKeyAsNumber().longValue();
            Long counts = countByCustomerNum(userIdBucket.getAggregations(), "customerNum");
            userIdCount.put(key, counts);
        }

        followListResp.setWeworkNumCount(numCount);
        followListResp.setUserIdsCount(userIdCount);

        return followListResp;
    }

    /**
     * Reassigns the user-follow records of the given customer numbers to mainCustomerNum; other
     * follow types keep their customer number. Up to 10000 matching records are updated per call,
     * and any failure is rethrown as a BusinessException carrying the original message.
     */
    public void mergeFollowRecord(Long bizId, String mainCustomerNum, List<String> customerNums) {
        if (CollectionUtils.isEmpty(customerNums)) {
            return;
        }
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("bizId", bizId))
                .must(QueryBuilders.termsQuery("followType",
                        Lists.newArrayList(CustomerFollowType.USER_FOLLOW.getValue())))
                .must(QueryBuilders.termsQuery("customerNum.keyword",
                        customerNums));
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.size(10000);
        SearchRequest searchRequest = new SearchRequest(index + "_" + bizId);
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        try{
            SearchResponse response = restHighLevelClient.search(searchRequest);
            SearchHit[] hits = response.getHits().getHits();
            if (hits.length == 0) {
                return;
            }
            BulkRequest bulkRequest = new BulkRequest();
            for (SearchHit searchHit : hits) {
                UpdateRequest updateRequest = new UpdateRequest(index + "_" + bizId, "doc", searchHit.getId());
                // A partial update that sets only customerNum, leaving the rest of each document
                // as stored.
                updateRequest.doc(XContentFactory.jsonBuilder().startObject().field("customerNum", mainCustomerNum).endObject());
                bulkRequest.add(updateRequest);
            }
            restHighLevelClient.bulk(bulkRequest);
        }
        catch (Exception e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

    /**
     * Backfills userId on records that carry a weworkUserName but whose userId is -1 or absent, by
     * looking each name up in the user service. A null bizId returns at once, and all other
     * failures are logged rather than thrown.
     */
    public void fixCustomerFollow(Long bizId, List<String> customerNums, Integer isAllFollowType) {
        if (bizId == null) {
            return;
        }
        log.info("fixCustomerFollow: bizId:{}, customerNums:{}", bizId, customerNums);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("bizId", bizId))
                .must(QueryBuilders.existsQuery("weworkUserName"));
        BoolQueryBuilder subQuery = QueryBuilders.boolQuery();
        // The sub-query matches either a userId of -1 or a missing userId field;
        // minimumShouldMatch makes one of the two mandatory.
        subQuery.should(QueryBuilders.termQuery("userId", -1L));
        subQuery.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery("userId")));
        subQuery.minimumShouldMatch(NumberUtils.INTEGER_ONE);
        queryBuilder.must(subQuery);

        // null or 0 limits the repair to user-follow and mod-follow records; any other value
        // repairs all follow types.
        if (isAllFollowType == null || isAllFollowType.equals(NumberUtils.INTEGER_ZERO)) {
            queryBuilder.must(QueryBuilders.termsQuery("followType",
                    Lists.newArrayList(CustomerFollowType.USER_FOLLOW.getValue(),
                            CustomerFollowType.MOD_FOLLOW.getValue())));
        }
        if (CollectionUtils.isNotEmpty(customerNums)) {
            Set<String> allCustomerNums = Sets.newHashSet();
            // Each given number is widened to its linked numbers, and the union is used as the
            // customer filter.
            customerNums.forEach(customerNum -> {
                List<String> tempList = customerNumService.getCustomerNums(bizId, customerNum);
                if (CollectionUtils.isNotEmpty(tempList)) {
                    allCustomerNums.addAll(tempList);
                }
            });
            log.info("fixCustomerFollow: bizId:{}, allCustomerNums:{}", bizId, allCustomerNums);
            if (CollectionUtils.isNotEmpty(allCustomerNums)) {
                queryBuilder.must(QueryBuilders.termsQuery("customerNum.keyword", allCustomerNums));
            }
        }
        searchSourceBuilder.query(queryBuilder);
        SearchRequest searchRequest = new SearchRequest(index + "_" + bizId);
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        // Setting size after the source is attached still takes effect because the request holds
        // this same builder object.
        searchSourceBuilder.size(10000);
        try{
            SearchResponse response = restHighLevelClient.search(searchRequest);
            SearchHit[] hits = response.getHits().getHits();
            if (hits == null || hits.length == 0) {
                log.info("fixCustomerFollow: hits为空, bizId:{}", bizId);
                return;
            }
            // First pass collects the distinct names, so each name is looked up only once however
            // many records carry it.
            Set<String> nameSet = Sets.newHashSet();
            for(SearchHit searchHit:hits){
                try {
                    String doc = searchHit.getSourceAsString();
                    FollowResp msg = JacksonUtil.str2Obj(doc, FollowResp.class);
                    if (StringUtils.isNotBlank(msg.getWeworkUserName())) {
                        nameSet.add(msg.getWeworkUserName());
                    }
                } catch (IOException e){
                    log.error("fixCustomerFollow: e = " + e);
                }
            }
            if (CollectionUtils.isEmpty(nameSet)) {
                log.info("fixCustomerFollow: 没有需要更新的用户名, bizId:{}", bizId);
                return;
            }

            Map<String, Long> name2UserIdMap = Maps.newHashMap();
            // Names are looked up in chunks of 300; a name found in more than one chunk keeps the
            // last value.
            Lists.partition(Lists.newArrayList(nameSet), 300).forEach(list -> {
                Map<String, Long> tmpMap = scrmUserService.getUserIdByName(bizId, list);
                if (MapUtils.isNotEmpty(tmpMap)) {
                    name2UserIdMap.putAll(tmpMap);
                }
            });
            if (MapUtils.isEmpty(name2UserIdMap)) {
                log.info("fixCustomerFollow: 根据名字无法查询到userId, bizId:{}, nameSet:{}", bizId, nameSet);
                return;
            }

            // These two sets feed only the log line below.
            Set<Long> updateUserIds = Sets.newHashSet();
            Set<String> updateCustomerNums = Sets.newHashSet();
            BulkRequest bulkRequest = new BulkRequest();
            // Second pass re-reads each hit and queues an update only when its name resolved to a
            // user id.
            for (SearchHit searchHit : hits) {
                FollowResp msg = null;
                try {
                    String doc = searchHit.getSourceAsString();
                    msg = JacksonUtil.str2Obj(doc, FollowResp.class);
                } catch (IOException e){
                    log.error("fixCustomerFollow: 更新 e = " + e);
                }
                if (msg != null && !StringUtils.isBlank(msg.getWeworkUserName())) {
                    Long userId = name2UserIdMap.get(msg.getWeworkUserName());
                    if (userId != null) {
                        UpdateRequest updateRequest = new UpdateRequest(index + "_" + bizId, "doc", searchHit.getId());
                        updateRequest.doc(XContentFactory.jsonBuilder().startObject().field("userId",
                                userId).endObject());
                        bulkRequest.add(updateRequest);
                        updateUserIds.add(userId);
                        updateCustomerNums.add(msg.getCustomerNum());
                    }
                }
            }
            log.info("fixCustomerFollow: bizId:{}, updateUserIds:{}, updateCustomerNums:{}, size:{}",
                    bizId, updateUserIds, updateCustomerNums, bulkRequest.numberOfActions());
            // The bulk call is skipped when no record resolved to a user id.
            if (bulkRequest.numberOfActions() > 0) {
                restHighLevelClient.bulk(bulkRequest);
            }
        } catch (Exception e){
            log.error("fixCustomerFollow: 修复失败, e = ", e);
        }
    }

    /**
     * Returns the number of buckets in the named terms aggregation, which is the count of distinct
     * customers; a null aggregation set, a missing aggregation or no buckets all give 0.
     */
    private Long countByCustomerNum(final Aggregations agg, final String itemsName) {
        if (Objects.isNull(agg)) {
            return 0L;
        }

        final Terms customerNumTerms = agg.get(itemsName);
        if (Objects.isNull(customerNumTerms)) {
            return 0L;
        }

        List<? extends Terms.Bucket> buckets = customerNumTerms.getBuckets();
        if (CollectionUtils.isEmpty(buckets)) {
            return 0L;
        }

        return (long) customerNumTerms.getBuckets().size();
    }

    /**
     * Converts the request to a map, adds a write timestamp and targets the business index with a
     * fresh id from idGen.
     */
    private IndexRequest newIndexRequest(FollowReq params){
        Map<String, Object> map = JacksonUtil.toMap(params);

        // 插入时间戳
        map.put("timestamp", System.currentTimeMillis());

        IndexRequest indexRequest = new IndexRequest(index + "_" + params.getBizId(), "doc", idGen.getNum());
        indexRequest.source(map, XContentType.JSON);

        return indexRequest;
    }

    /**
     * Indexes one record synchronously and rethrows an IOException as RuntimeException so the
     * caller stops.
     */
    private void write(FollowReq params){
        IndexRequest indexRequest = newIndexRequest(params);
        try {
            restHighLevelClient.index(indexRequest);
        } catch (IOException e) {
            log.error("es插入异常", e);
            throw new RuntimeException("es插入异常", e);
        }
    }

    private void asyncBatchWrite(List<FollowReq> list){
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Chunks of 100, each sent as its own task: 250 items give tasks of 100, 100 and 50.
        // Guava's partition returns views of the caller's list, so that list must not be changed
        // while the tasks run.
        List<List<FollowReq>> partition = Lists.partition(list, 100);
        for (List<FollowReq> part : partition) {
            executorService.submit(() -> {
                try {
                    batchWrite(part);
                } catch (Exception e) {
                    // Each chunk fails on its own; the error is only logged and the returned
                    // Future is not kept.
                    log.error("write data failed", e);
                }
            });
        }
    }

    /**
     * Sends one bulk request for the chunk; per-item failures are logged by document id and not
     * thrown, so only a failure of the whole request raises IOException.
     */
    private void batchWrite(List<FollowReq> list) throws IOException {
        BulkRequest bulkRequest = new BulkRequest();
        for(FollowReq it:list){
            bulkRequest.add(newIndexRequest(it));
        }
        BulkResponse bulkResponse = restHighLevelClient.bulk(bulkRequest);
        log.info("bulk response:{}", bulkResponse.status());
        for(BulkItemResponse response:bulkResponse){
            if (response.getFailureMessage() != null) {
                log.error("response.id:{}, error:{}",response.getId(),response.getFailureMessage());
            }
        }
    }

    /**
     * Groups lead bind-or-release records by user number, the user bound to when aggType is null
     * or 1, otherwise the user released from, and lists each user's customers with their mobiles.
     * Customers without a mobile are dropped, and users left with no customers are omitted.
     */
    public List<CustomerAllocAggResp> aggAllocRecord(CustomerAllocAggReq req) {
        log.info("aggAllocRecord,req:{}", req);
        req.validate();
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery()
                .must(QueryBuilders.matchQuery("bizId", req.getBizId()))
                .must(QueryBuilders.matchQuery("followType", CustomerFollowType.LEADS_BIND_OR_RELEASE.getValue()));

        if (ObjectUtils.allNotNull(req.getStartTime(), req.getEndTime())) {
            Date startTime = req.getStartTime();
            Date endTime = req.getEndTime();
            queryBuilder.must(QueryBuilders.rangeQuery("followTime").from(startTime.getTime()).to(endTime.getTime()));
        }
        if (CollectionUtils.isNotEmpty(req.getOpList())) {
            queryBuilder.must(QueryBuilders.termsQuery("jsonContent.leadTransfer.op", req.getOpList()));
        }
        if (CollectionUtils.isNotEmpty(req.getUserNums())) {
            // The filter field follows the same aggType choice as the aggregation field below, so
            // the filtered user numbers are the bucket keys.
            if (req.getAggType() == null || NumberUtils.INTEGER_ONE.equals(req.getAggType())) {
                queryBuilder.must(QueryBuilders.termsQuery("jsonContent.leadTransfer.bindTo.id.keyword",
                        req.getUserNums()));
            }
            else {
                queryBuilder.must(QueryBuilders.termsQuery("jsonContent.leadTransfer.releaseFrom.id.keyword",
                        req.getUserNums()));
            }
        }
        if (CollectionUtils.isNotEmpty(req.getCustomerNums())) {
            queryBuilder.must(QueryBuilders.termsQuery("customerNum.keyword", req.getCustomerNums()));
        }

        // With user numbers given, the bucket limit is their count plus one (3 numbers give 4);
        // otherwise 10000. The field is set below before the request is built.
        TermsAggregationBuilder userNumsAggregation = AggregationBuilders.terms("userNums")
                        .size(CollectionUtils.isNotEmpty(req.getUserNums()) ?
                                req.getUserNums().size() + 1 : 10000)
                        .subAggregation(AggregationBuilders.terms("customerNums")
                                .field("customerNum.keyword")
                                .size(10000));

        if (req.getAggType() == null || NumberUtils.INTEGER_ONE.equals(req.getAggType())) {
            userNumsAggregation.field("jsonContent.leadTransfer.bindTo.id.keyword");
        }
        else {
            userNumsAggregation.field("jsonContent.leadTransfer.releaseFrom.id.keyword");
        }

        searchSourceBuilder.query(queryBuilder);
        // size 0 returns aggregations only, without hit documents.
        searchSourceBuilder.size(0);
        searchSourceBuilder.aggregation(userNumsAggregation);
        searchSourceBuilder.sort("followTime", SortOrder.ASC);

        SearchRequest searchRequest = new SearchRequest(index + "_" + req.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);

        SearchResponse searchResponse;
        try{
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            log.error("aggAllocRecord,error,searchRequest:{}", searchRequest, e);
            return Collections.emptyList();
        }

        // Collects each user's distinct customers, plus the set of all customers for the mobile
        // lookup.
        Map<String, Set<String>> userNumAndCustomerNumMap = new HashMap<>();
        Set<String> customerNumSet = new HashSet<>();
        Terms userNumsTerms = searchResponse.getAggregations().get("userNums");
        for (Terms.Bucket userNumsBucket : userNumsTerms.getBuckets()) {
            String userNum = userNumsBucket.getKeyAsString();
            // Cast to ParsedStringTerms because the sub-aggregation is on a keyword field, whose
            // keys are strings.
            ParsedStringTerms customerNumsTerms = userNumsBucket.getAggregations().get("customerNums");
            for (Terms.Bucket customerNumsBucket : customerNumsTerms.getBuckets()) {
                String customerNum = customerNumsBucket.getKeyAsString();
                Set<String> userCustomerNums =
                        userNumAndCustomerNumMap.getOrDefault(userNum, new HashSet<>());
                userCustomerNums.add(customerNum);
                userNumAndCustomerNumMap.put(userNum, userCustomerNums);
                customerNumSet.add(customerNum);
            }
        }

        if (userNumAndCustomerNumMap.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> customerNumList = new ArrayList<>(customerNumSet);
        customerNumSet = null;
        // Mobiles are fetched 100 customers per call, so 250 customers take 3 calls.
        List<List<String>> partition = Lists.partition(customerNumList, 100);
        Map<String, String> customerNumMobileMap = new HashMap<>();
        for (List<String> customerNums : partition) {
            Map<String, String> map = customerNumService.getMobileByCustomerNums(req.getBizId(),
                    customerNums);
            customerNumMobileMap.putAll(map);
        }

        List<CustomerAllocAggResp> list = new ArrayList<>();
        // The map is a HashMap, so the order of users in the result is unspecified.
        for (Map.Entry<String, Set<String>> entry : userNumAndCustomerNumMap.entrySet()) {
            String userNum = entry.getKey();
            Set<String> customerNums = entry.getValue();
            CustomerAllocAggResp resp = new CustomerAllocAggResp();
            resp.setUserNum(userNum);
            List<IdAndNameDto> customerNumAndMobile = new ArrayList<>();
            for (String customerNum : customerNums) {
                if (StringUtils.isBlank(customerNum)) {
                    continue;
                }
                String mobile = customerNumMobileMap.get(customerNum);
                if (StringUtils.isBlank(mobile)) {
                    continue;
                }
                customerNumAndMobile.add(new IdAndNameDto(customerNum, mobile));
            }
            if (CollectionUtils.isEmpty(customerNumAndMobile)) {
                continue;
            }
            resp.setCustomerNums(customerNumAndMobile);
            list.add(resp);
        }
        log.info("aggAllocRecord list:{}", list.size());
        return list;
    }
}
