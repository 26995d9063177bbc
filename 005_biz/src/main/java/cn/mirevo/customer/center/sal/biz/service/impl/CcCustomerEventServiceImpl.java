/*
 * Records customer events as documents in an Elasticsearch index whose name is a configured prefix
 * plus the business id, and reads them back. Single writes use the client's async index call,
 * while batches are cut into chunks of 100 and bulk-written on the esStoreThreadPool executor.
 * Every write method therefore returns before the data is stored, and write failures only reach
 * the log. Bind-relation events are normalized before writing: the two ids are ordered by
 * compareIdType, their types are joined into bindRelationsType, and the customer's avatar and name
 * are copied in. list and count build the same bool query, and updateVisitPage finds a stored
 * visit event by accessNum and patches it in place.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.IdGen;
import cn.mirevo.customer.center.dal.util.DateUtil;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.event.AccessInfo;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.dto.req.event.EventListQueryParams;
import cn.mirevo.customer.center.dto.req.event.EventQueryParams;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.EventListResp;
import cn.mirevo.customer.center.dto.resp.EventResp;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import com.alibaba.dubbo.config.annotation.Service;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * Every index, search and update call targets index + "_" + bizId with type doc, so each business
 * id has its own index; queries still add a bizId term filter inside that index.
 */
@Slf4j
@Service
public class CcCustomerEventServiceImpl implements CcCustomerEventService {


    /**
     * Holds only the prefix of the index name; for example, prefix events and bizId 7 address
     * events_7.
     */
    @Value("${scrm.elasticsearch.customerEventIndex}")
    private String index;
    /**
     * Supplies the document id for each new event through getNum, called once per written
     * document.
     */
    @Autowired
    private IdGen idGen;
    @Autowired
    private RestHighLevelClient restHighLevelClient;
    /**
     * Runs each 100-item bulk write submitted by asyncBatchWrite; the returned futures are not
     * kept, so batch callers never see the outcome.
     */
    @Autowired
    @Qualifier("esStoreThreadPool")
    private ExecutorService executorService;

    /**
     * Expands one customer number into the related numbers whose events list and count search
     * together.
     */
    @Autowired
    private CcCustomerNumService customerNumService;

    /**
     * Called once per bind-relation event, synchronously on the caller's thread, to copy the
     * avatar and name into the event data.
     */
    @Autowired
    private CcCustomerDetailService ccCustomerDetailService;

    /**
     * Checks five required fields, each failure throwing IllegalArgumentException, and passes the
     * request to asyncWrite unchanged; no normalization is applied and the method returns before
     * the index call completes.
     */
    @Override
    public void add(CustomerEventReq params) {
        log.info("add customer event:{}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getCustomerNum()), "customerNum is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getEventType()), "eventType is null");
        Preconditions.checkArgument(params.getEventTime() != null, "eventTime is null");
        Preconditions.checkArgument(params.getEventData() != null, "eventData is null");

        asyncWrite(params);
    }

    /**
     * eventType is not required here because it is replaced with the bind-relation code below; the
     * request and its EventData are modified in place, so the caller sees the swapped ids
     * afterwards.
     */
    @Override
    public void addBindRelation(CustomerEventReq params) {
        log.info("add bindRelation event:{}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getCustomerNum()), "customerNum is null");
        Preconditions.checkArgument(params.getEventTime() != null, "eventTime is null");
        Preconditions.checkArgument(params.getEventData() != null, "eventData is null");

        // 按顺序保存
        EventData eventData = params.getEventData();
        String id1 = eventData.getId1();
        Integer id1Type = eventData.getId1Type();
        String id2 = eventData.getId2();
        Integer id2Type = eventData.getId2Type();

        // compareIdType is negative only when id2's type ranks ahead of id1's, so after a swap id1
        // holds the higher-ranked id. For example, id1Type MOBILE with id2Type
        // OFFICIAL_ACCOUNT_OPENID swaps, leaving the openid in id1. Whenever at least one type is
        // ranked or null, the same pair yields the same bindRelationsType whichever side the
        // caller used. A null type is concatenated as the text null.
        if (compareIdType(id1Type, id2Type) < 0) {
            eventData.setId1(id2);
            eventData.setId1Type(id2Type);
            eventData.setId2(id1);
            eventData.setId2Type(id1Type);
        }
        //bindRelationsType 就是两端id的类型
        eventData.setBindRelationsType(eventData.getId1Type() + "," + eventData.getId2Type());
        //事件类型赋值  绑定关系
        params.setEventType(EventType.BIND_RELATIONS.getCode());
        //添加用户昵称和头像
        CustomerDetailResp customerDetailResp = ccCustomerDetailService.queryCustomerDetail(params.getBizId(), params.getCustomerNum());
        // The detail lookup finishes before asyncWrite starts, so its latency is part of this call
        // even though the write itself is asynchronous.
        eventData.setAvatar(customerDetailResp.getAvatar());
        eventData.setName(customerDetailResp.getName());

        log.info("add bindRelation about bindRelationsType event:{}", params);
        asyncWrite(params);
    }

    /**
     * Stamps the given bizId and source onto every item, then normalizes each one as
     * addBindRelation does. Checks run item by item, so an invalid item throws after earlier items
     * were already modified and looked up. Nothing is written in that case, because
     * asyncBatchWrite runs only after the loop. Each item must carry a non-blank eventType, even
     * though it is then replaced.
     */
    @Override
    public void addBindRelations(Long bizId, String source, List<CustomerEventReq> list) {
        log.info("add bindRelation list, bizId:{}, list:{}", bizId, list);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(list), "list is empty");

        for (CustomerEventReq it : list) {
            // The arguments override any bizId or source the items carried.
            it.setBizId(bizId);
            it.setSource(source);
            Preconditions.checkArgument(StringUtils.isNotBlank(it.getCustomerNum()), "customerNum is null");
            Preconditions.checkArgument(StringUtils.isNotBlank(it.getEventType()), "eventType is null");
            Preconditions.checkArgument(it.getEventTime() != null, "eventTime is null");
            Preconditions.checkArgument(it.getEventData() != null, "eventData is null");

            // 按顺序保存
            EventData eventData = it.getEventData();
            String id1 = eventData.getId1();
            Integer id1Type = eventData.getId1Type();
            String id2 = eventData.getId2();
            Integer id2Type = eventData.getId2Type();

            if (compareIdType(id1Type, id2Type) < 0) {
                eventData.setId1(id2);
                eventData.setId1Type(id2Type);
                eventData.setId2(id1);
                eventData.setId2Type(id1Type);
            }
            eventData.setBindRelationsType(eventData.getId1Type() + "," + eventData.getId2Type());
            //绑定关系
            it.setEventType(EventType.BIND_RELATIONS.getCode());
            //添加用户昵称和头像
            CustomerDetailResp customerDetailResp = ccCustomerDetailService.queryCustomerDetail(bizId, it.getCustomerNum());
            eventData.setAvatar(customerDetailResp.getAvatar());
            eventData.setName(customerDetailResp.getName());
        }

        asyncBatchWrite(list);
    }

    /**
     * Stamps and checks every item like addBindRelations, but stores the events as given. All
     * items are checked before any is queued, so one invalid item rejects the whole list with
     * nothing written.
     */
    @Override
    public void addBatch(Long bizId, String source, List<CustomerEventReq> list) {
        log.info("add event list, bizId:{}, list:{}", bizId, list);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(list), "list is empty");

        for (CustomerEventReq it : list) {
            it.setBizId(bizId);
            it.setSource(source);
            Preconditions.checkArgument(StringUtils.isNotBlank(it.getCustomerNum()), "customerNum is null");
            Preconditions.checkArgument(StringUtils.isNotBlank(it.getEventType()), "eventType is null");
            Preconditions.checkArgument(it.getEventTime() != null, "eventTime is null");
            Preconditions.checkArgument(it.getEventData() != null, "eventData is null");
        }

        asyncBatchWrite(list);
    }

    /**
     * Returns events newest first, one page at a time. A search exception or an empty hit array
     * yields an empty list with a fresh PageDto, not the caller's. Otherwise the caller's PageDto,
     * if one was given, receives totalHits and the number of parsed hits and is returned with the
     * list.
     */
    @Override
    public EventListResp list(EventQueryParams params) {
        log.info("list, params:{}", params);

        Long bizId = params.getBizId();
        String customerNum = params.getCustomerNum();

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(customerNum != null, "customerNum is null");

        List<EventListQueryParams> typeParams = params.getTypeParams();

        // Resolved before the query is built; a non-empty result replaces customerNum in the
        // customerNum.keyword filter below.
        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);

        log.info("list, customerNums:{}", customerNums);

        List<EventResp> list = Lists.newArrayList();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("bizId", params.getBizId()));

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // Each typeParam becomes one should clause requiring its eventType and, when moduleTypes
        // are given, one of them. Bind-relation events match on bindRelationsType, the
        // "id1Type,id2Type" text stored on write; all other events match on eventData.module.type.
        if (CollectionUtils.isNotEmpty(typeParams)) {
            for (EventListQueryParams listQueryParams : typeParams) {
                BoolQueryBuilder typeQuery = QueryBuilders.boolQuery();
                String eventType = listQueryParams.getEventType();
                List<String> moduleTypes = listQueryParams.getModuleTypes();
                typeQuery.must(QueryBuilders.termsQuery("eventType.keyword", new String[]{eventType}));
                if (CollectionUtils.isNotEmpty(moduleTypes)) {
                    if (eventType.equals(EventType.BIND_RELATIONS.getCode())) {
                        typeQuery.must(QueryBuilders.termsQuery("eventData.bindRelationsType.keyword", moduleTypes));
                    } else {
                        typeQuery.must(QueryBuilders.termsQuery("eventData.module.type.keyword", moduleTypes));
                    }
                }
                queryBuilder.should(typeQuery);
            }
            // The bool query also has must clauses, so without minimumShouldMatch(1) the should
            // clauses would only affect scoring and events of any type would match.
            queryBuilder.minimumShouldMatch(1);
        }

        // Term filter on a caller-chosen field; count applies it too.
        if (StringUtils.isNotBlank(params.getField())) {
            queryBuilder.must(QueryBuilders.termQuery(params.getField(), params.getValue()));
        }

        // getCustomerNums returns nothing for a number without a customer row: then only that
        // number's own events are searched.
        queryBuilder.must(QueryBuilders.termsQuery("customerNum.keyword",
                CollectionUtils.isNotEmpty(customerNums) ? customerNums : Collections.singletonList(customerNum)));

        // The range applies only when both dates are given; a single bound is ignored. DateUtil
        // turns the dates into timestamp bounds compared with eventTime, and from/to are inclusive
        // by default.
        if (ObjectUtils.allNotNull(params.getStartTime(), params.getEndTime())) {
            Date endTime = params.getEndTime();
            Long endTimestamp = DateUtil.getEndTime(endTime);
            Date startTime = params.getStartTime();
            Long startTimestamp = DateUtil.getStartTime(startTime);
            queryBuilder.must(QueryBuilders.rangeQuery("eventTime").from(startTimestamp).to(endTimestamp));
        }
        log.info("list, queryBuilder:{}", queryBuilder);
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.sort("eventTime", SortOrder.DESC);
        // pageNum is 1-based; pageNum 3 with pageSize 20 gives from 40 and size 20. Without a
        // PageDto, up to 10000 hits come back in one response.
        if (params.getPageDto() != null) {
            searchSourceBuilder.from((params.getPageDto().getPageNum() - 1) * params.getPageDto().getPageSize());
            searchSourceBuilder.size(params.getPageDto().getPageSize());
        } else {
            searchSourceBuilder.size(10000);
        }
        log.info("list, searchSourceBuilder:{}", searchSourceBuilder);

        // A missing per-business index makes the search throw, which takes the empty-result path
        // below.
        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed query event from Elastic Search.", e);
            return new EventListResp(Collections.emptyList(), new PageDto());
        }
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        // Both empty cases return a fresh PageDto, so a caller-supplied PageDto keeps its earlier
        // count and curPageCount.
        if (searchHits == null) {
            return new EventListResp(Collections.emptyList(), new PageDto());
        }
        if (searchHits.length == 0) {
            return new EventListResp(Collections.emptyList(), new PageDto());
        }

        // A hit whose source fails to parse is skipped with no log entry, so the list can be
        // shorter than the hits and curPageCount counts only the parsed ones.
        for (SearchHit searchHit : searchHits) {
            try {
                String doc = searchHit.getSourceAsString();
                EventResp msg = JacksonUtil.str2Obj(doc, EventResp.class);
                list.add(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (params.getPageDto() != null) {
            // count is the total across all pages, not just this one, and is narrowed from long to
            // int.
            params.getPageDto().setCount((int) hits.getTotalHits());
            params.getPageDto().setCurPageCount(list.size());
        }
        return new EventListResp(list, params.getPageDto());
    }

    /**
     * Builds the same query as list, without sort or paging, and returns totalHits as an int. A
     * search failure returns 0, so an error looks the same as having no events.
     */
    @Override
    public int count(EventQueryParams params) {
        log.info("list, params:{}", params);

        Long bizId = params.getBizId();
        String customerNum = params.getCustomerNum();

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(customerNum != null, "customerNum is null");

        List<EventListQueryParams> typeParams = params.getTypeParams();

        List<String> customerNums = customerNumService.getCustomerNums(bizId, customerNum);

        log.info("list, customerNums:{}", customerNums);

        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("bizId", params.getBizId()));

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        if (CollectionUtils.isNotEmpty(typeParams)) {
            for (EventListQueryParams listQueryParams : typeParams) {
                BoolQueryBuilder typeQuery = QueryBuilders.boolQuery();
                String eventType = listQueryParams.getEventType();
                List<String> moduleTypes = listQueryParams.getModuleTypes();
                typeQuery.must(QueryBuilders.termsQuery("eventType.keyword", new String[]{eventType}));
                if (CollectionUtils.isNotEmpty(moduleTypes)) {
                    if (eventType.equals(EventType.BIND_RELATIONS.getCode())) {
                        typeQuery.must(QueryBuilders.termsQuery("eventData.bindRelationsType.keyword", moduleTypes));
                    } else {
                        typeQuery.must(QueryBuilders.termsQuery("eventData.module.type.keyword", moduleTypes));
                    }
                }
                queryBuilder.should(typeQuery);
            }
            queryBuilder.minimumShouldMatch(1);
        }

        if (StringUtils.isNotBlank(params.getField())) {
            queryBuilder.must(QueryBuilders.termQuery(params.getField(), params.getValue()));
        }

        queryBuilder.must(QueryBuilders.termsQuery("customerNum.keyword",
                CollectionUtils.isNotEmpty(customerNums) ? customerNums : Collections.singletonList(customerNum)));

        if (ObjectUtils.allNotNull(params.getStartTime(), params.getEndTime())) {
            Date startTime = params.getStartTime();
            Long startTimestamp = DateUtil.getStartTime(startTime);
            Date endTime = params.getEndTime();
            Long endTimestamp = DateUtil.getEndTime(endTime);
            queryBuilder.must(QueryBuilders.rangeQuery("eventTime").from(startTimestamp).to(endTimestamp));
        }
        searchSourceBuilder.query(queryBuilder);

        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed count event from Elastic Search.", e);
            return 0;
        }
        return (int) searchResponse.getHits().getTotalHits();
    }

    /**
     * Finds the stored visit event by eventData.accessNum in the business's index and patches it.
     * Without accessInfo, the stored document is read back, merged with the request's non-empty
     * fields, and sent as an async partial update. With accessInfo, only the four accessInfo
     * values are sent, synchronously. Any exception from the search or from building the update is
     * logged and swallowed, and an unknown accessNum only logs and returns.
     */
    @Override
    public void updateVisitPage(CustomerEventReq params) {
        log.info("save visit page event:{}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getSource()), "source is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getEventType()), "eventType is null");
        Preconditions.checkArgument(params.getEventData() != null, "eventData is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getEventData().getAccessNum()), "eventData.accessNum is null");
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // Exact match on the keyword subfield of the single accessNum value.
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("eventData.accessNum.keyword", new String[]{params.getEventData().getAccessNum()}));
        searchSourceBuilder.query(queryBuilder);
        SearchRequest searchRequest = new SearchRequest(index + "_" + params.getBizId());
        searchRequest.types("doc");
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = null;
        try {
            searchResponse = restHighLevelClient.search(searchRequest);
            SearchHits hits = searchResponse.getHits();
            if (hits.getTotalHits() == 0) {
                log.info("not find visit page event customerNum: {}, accessNum: {}", params.getCustomerNum(), params.getEventData().getAccessNum());
                return;
            }
            // Only the first hit is patched; other events sharing the accessNum are left
            // unchanged.
            SearchHit searchHit = hits.getAt(0);
            UpdateRequest updateRequest = new UpdateRequest(index + "_" + params.getBizId(), "doc", searchHit.getId());
            if (params.getEventData().getAccessInfo() == null) {
                // The stored source is the base, so every field the request leaves null or blank
                // keeps its stored value.
                CustomerEventReq eventReq = JacksonUtil.str2Obj(searchHit.getSourceAsString(), CustomerEventReq.class);
                log.info("find origin visit page event: {}", eventReq);
                EventData eventData = eventReq.getEventData();
                String customerNum = eventReq.getCustomerNum();
                if (params.getEventData().getSubmitList() != null) {
                    eventData.setSubmitList(params.getEventData().getSubmitList());
                }
                if (params.getEventData().getVisitor() != null) {
                    eventData.setVisitor(params.getEventData().getVisitor());
                }
                if (params.getEventData().getModule() != null) {
                    eventData.setModule(params.getEventData().getModule());
                }
                if (params.getEventTime() != null) {
                    eventReq.setEventTime(params.getEventTime());
                }
                // customerNum changes only when a non-blank number different from the stored one
                // is sent.
                if (StringUtils.isNotBlank(params.getCustomerNum()) && !params.getCustomerNum().equals(customerNum)) {
                    eventReq.setCustomerNum(params.getCustomerNum());
                }
                if (params.getEventData().getPayAmount() != null && !params.getEventData().getPayAmount().equals(eventData.getPayAmount())) {
                    eventData.setPayAmount(params.getEventData().getPayAmount());
                }
                if (StringUtils.isNotBlank(params.getEventData().getOrderNo()) && !params.getEventData().getOrderNo().equals(eventData.getOrderNo())) {
                    eventData.setOrderNo(params.getEventData().getOrderNo());
                }
                if (StringUtils.isNotBlank(params.getEventData().getMobile()) && !params.getEventData().getMobile().equals(eventData.getMobile())) {
                    eventData.setMobile(params.getEventData().getMobile());
                }
                eventReq.setEventData(eventData);
                // The whole merged object becomes the partial doc; Elasticsearch merges it into
                // the stored source, so stored keys missing from the serialized object are kept.
                updateRequest.doc(JacksonUtil.obj2Str(eventReq), XContentType.JSON);
                log.info("update request doc: {}", JacksonUtil.obj2Str(eventReq));
                // Returns before the update is applied; a failure is reported only by this
                // listener's log entry.
                restHighLevelClient.updateAsync(updateRequest, new ActionListener<UpdateResponse>() {
                    @Override
                    public void onResponse(UpdateResponse updateResponse) {
                        log.info("update visit page success:{}", params);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        log.error("update visit page failed:{}", params, e);
                    }
                });
            } else {
                // visitBeginTime and visitEndTime go through getTime(), so both must be set; a
                // null one throws inside the builder, which the catch below logs, and the document
                // stays unchanged.
                AccessInfo accessInfo = params.getEventData().getAccessInfo();
                // accessInfo is nested under eventData in the partial doc, and the update merges
                // objects, so other eventData fields stay as stored.
                updateRequest.doc(XContentFactory.jsonBuilder().
                        startObject().//结果为{
                                startObject("eventData").//结果为"eventData": {
                                startObject("accessInfo").
                                field("visitBeginTime", accessInfo.getVisitBeginTime().getTime()).
                                field("stayTime", accessInfo.getStayTime()).
                                field("finishPercent", accessInfo.getFinishPercent()).
                                field("visitEndTime", accessInfo.getVisitEndTime().getTime()).endObject().endObject().endObject());
                // Unlike the merge branch, this update blocks, so its failure reaches the catch
                // below.
                restHighLevelClient.update(updateRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed search visit page event from Elastic Search.", e);
            return;
        }
    }

    /**
     * Converts the request to a map and adds timestamp, the write time in milliseconds, which is
     * separate from the caller's eventTime. The document id does not come from the event; it is
     * whatever idGen.getNum returns on each call.
     */
    private IndexRequest newIndexRequest(CustomerEventReq params) {
        Map<String, Object> map = JacksonUtil.toMap(params);
        map.put("timestamp", System.currentTimeMillis());
        IndexRequest indexRequest = new IndexRequest(index + "_" + params.getBizId(), "doc",
                idGen.getNum());
        indexRequest.source(map, XContentType.JSON);
        return indexRequest;
    }

    /**
     * 异步保存客户事件信息
     */
    private void asyncWrite(CustomerEventReq params) {
        IndexRequest indexRequest = newIndexRequest(params);
        // The listener only logs, so callers get no signal when an insert fails.
        restHighLevelClient.indexAsync(indexRequest, new ActionListener<IndexResponse>() {
            @Override
            public void onResponse(IndexResponse indexResponse) {
                log.info("insert success:{}", params);
            }

            @Override
            public void onFailure(Exception e) {
                log.error("insert failed:{}", params, e);
            }
        });
    }

    /**
     * 批量异步写入
     */
    private void asyncBatchWrite(List<CustomerEventReq> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Lists.partition yields consecutive views of the caller's list in chunks of 100; for
        // example, 250 items give 100, 100 and 50. Each chunk is a separate task, so chunks may be
        // stored in any order and one failing chunk does not stop the others. Because the chunks
        // are views, the list must not be structurally changed while tasks run.
        List<List<CustomerEventReq>> partition = Lists.partition(list, 100);
        for (List<CustomerEventReq> part : partition) {
            executorService.submit(() -> {
                try {
                    // The catch logs exceptions thrown by batchWrite, such as an IOException from
                    // the bulk call; without it they would stay inside the discarded Future.
                    batchWrite(part);
                } catch (Exception e) {
                    log.error("write data failed", e);
                }
            });
        }
    }

    private void batchWrite(List<CustomerEventReq> list) throws IOException {
        BulkRequest bulkRequest = new BulkRequest();
        for (CustomerEventReq it : list) {
            bulkRequest.add(newIndexRequest(it));
        }
        // A blocking bulk call on the pool thread; failures of single items do not throw and are
        // only logged below.
        BulkResponse bulkResponse = restHighLevelClient.bulk(bulkRequest);
        log.info("bulk response:{}", bulkResponse.status());
        for (BulkItemResponse response : bulkResponse) {
            // Failed items whose failure message is blank are not logged.
            if (response.isFailed() && StringUtils.isNotBlank(response.getFailureMessage())) {
                log.error("response.id:{}, error:{}", response.getId(), response.getFailureMessage());
            }
        }
    }

    /**
     * Ranks id types for the id1 slot: 1 keeps the pair, -1 means id2 should move to id1, and 0
     * means neither type is ranked, so order is kept. Precedence runs null, WEWORK_CONTACT_ID,
     * OFFICIAL_ACCOUNT_OPENID, MINI_PROGRAM_OPENID, WEWORK_CONTACT_OPEN_ID, MOBILE, H5_COOKIE.
     * Each check tests id1 before id2, so two equal ranked types return 1 and are not swapped.
     */
    private int compareIdType(Integer id1Type, Integer id2Type) {
        // A null type outranks everything: a null id2Type with a non-null id1Type returns -1 and
        // moves the null into id1, while two nulls return 1.
        if (id1Type == null) {
            return  1;
        }
        if (id2Type == null) {
            return -1;
        }
        if (id1Type == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.WEWORK_CONTACT_ID.getValue()) {
            return -1;
        }
        if (id1Type == CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.OFFICIAL_ACCOUNT_OPENID.getValue()) {
            return -1;
        }
        if (id1Type == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.MINI_PROGRAM_OPENID.getValue()) {
            return -1;
        }
        if (id1Type == CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.WEWORK_CONTACT_OPEN_ID.getValue()) {
            return -1;
        }
        if (id1Type == CustomerIdType.MOBILE.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.MOBILE.getValue()) {
            return -1;
        }
        if (id1Type == CustomerIdType.H5_COOKIE.getValue()) {
            return 1;
        }
        if (id2Type == CustomerIdType.H5_COOKIE.getValue()) {
            return -1;
        }
        // Reached only when neither type is null or one of the ranked types.
        return 0;
    }

}
