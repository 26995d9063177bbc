/*
 * Stores, updates and reads OperatorResult documents in an Elasticsearch index named by
 * configuration, using the request id as the document id under the type "doc". saveResult indexes
 * a whole document and replaces any document that has the same id. updateResult stamps an update
 * time and merges the result's fields into the stored document. queryByRequestId fetches that
 * document and parses it back. Input is checked with Guava preconditions and the DTO's own
 * validate before any request is built, and I/O errors are logged and not rethrown, so a failed
 * write looks like success and a failed read returns null.
 */
package cn.mirevo.customer.center.sal.biz.operator.executor;

import cn.mirevo.customer.center.common.service.RedisDistributedLock;

import com.google.common.base.Preconditions;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.dto.OperatorResult;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OperatorResultService {
    private static final Logger log = LoggerFactory.getLogger(OperatorResultService.class);

    @Autowired
    private RestHighLevelClient client;
    @Autowired
    private RedisDistributedLock lock;
    /**
     * Index name comes from the property scrm.elasticsearch.operatorResultIndex, and all three
     * operations address this one index.
     */
    @Value("${scrm.elasticsearch.operatorResultIndex}")
    private String operatorResultIndex;

    /**
     * Every request uses this mapping type, so documents are addressed as index, type and id.
     */
    private static final String TYPE = "doc";

    public void saveResult(OperatorResult result) {
        log.info("save operator result with data={}", result);
        Preconditions.checkArgument(Objects.nonNull(result), "result can not be null");
        // The DTO's own checks run after the null check, so a null result fails with
        // IllegalArgumentException instead of a NullPointerException.
        result.validate();
        Map<String, Object> map = JacksonUtil.toMap(result);
        // The request id is the document id, so saving the same id twice overwrites the first
        // document, and updateResult and queryByRequestId find it by the same key.
        IndexRequest indexRequest = new IndexRequest(operatorResultIndex, TYPE, result.getRequestId());
        indexRequest.source(map, XContentType.JSON);
        try {
            // An IOException is only logged, so the caller cannot tell that the document was not
            // written.
            client.index(indexRequest);
        } catch (IOException e) {
            log.error("save to operatorResult with error", e);
        }
    }

    public void updateResult(OperatorResult result) {
        log.info("update operator result with data={}", result);
        Preconditions.checkArgument(Objects.nonNull(result), "result can not be null");
        // The time is set before validate, so validation sees it, and every update, including each
        // heartbeat write, refreshes it.
        result.setUpdateTime(new Date());
        result.validate();
        UpdateRequest updateRequest = new UpdateRequest(operatorResultIndex, TYPE, result.getRequestId());
        Map<String, Object> map = JacksonUtil.toMap(result);
        // This is a partial document, so fields present in the map overwrite stored ones and
        // fields absent from it keep their stored values.
        updateRequest.doc(map, XContentType.JSON);
        try {
            client.update(updateRequest);
        } catch (IOException e) {
            log.error("update operatorResult with error", e);
        }
    }

    public OperatorResult queryByRequestId(String requestId) {
        log.info("query operator result with requestId={}", requestId);
        // A null, empty or whitespace-only id is rejected with IllegalArgumentException before any
        // request is sent.
        Preconditions.checkArgument(StringUtils.isNotBlank(requestId), "requestId is not null or empty");
        GetRequest getRequest = new GetRequest(operatorResultIndex, TYPE, requestId);
        GetResponse getResponse = null;
        try {
            getResponse = client.get(getRequest);
        } catch (IOException e) {
            log.error("search operator result with error", e);
            return null;
        }
        // A missing document returns null, the same as an I/O or parse failure, so callers cannot
        // distinguish the three cases.
        if(Objects.isNull(getResponse) || !getResponse.isExists()) {
            log.error("requestId is not exists");
            return null;
        }
        try{
            String doc = getResponse.getSourceAsString();
            return JacksonUtil.str2Obj(doc, OperatorResult.class);
        } catch (IOException e) {
            log.error("parse from json with error", e);
        }
        return null;
    }



}
