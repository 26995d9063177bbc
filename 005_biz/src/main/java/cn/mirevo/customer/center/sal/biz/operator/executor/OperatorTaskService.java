/*
 * Runs operator jobs on a fixed thread pool and tracks their progress in the result store.
 * executeOperator queues a job that registers its request id in a heartbeat map, saves a WAITING
 * result, runs the caller's callable, writes the final state and sends a Kafka notice. A single
 * scheduler thread started in init rereads each tracked request's result every 30 seconds and
 * writes it back, which refreshes its update time. Requests whose result is missing or finished
 * are dropped from the map. Pool threads and the scheduler share the map, and both write results
 * while holding this service's monitor.
 */
package cn.mirevo.customer.center.sal.biz.operator.executor;

import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.sal.customer.service.BizInitService;

import com.google.common.collect.Maps;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.scrm.common.dto.OperatorResult;
import com.syrizo.scrm.common.enums.OperatorResultStatus;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class OperatorTaskService {
    private static final Logger log = LoggerFactory.getLogger(OperatorTaskService.class);

    /**
     * Maps request id to the time of its latest heartbeat or registration. It is concurrent
     * because pool threads add and remove entries while the scheduler iterates, and the times are
     * only logged.
     */
    private Map<String, Date> requestIdLatestHeartbeatMap = Maps.newConcurrentMap();
    /**
     * A single thread, so heartbeat runs never overlap one another.
     */
    private ScheduledExecutorService taskHeartbeatScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Eight threads with a queue of 100. With 8 jobs running and 100 waiting, the next submit is
     * refused by the default abort policy, and the RejectedExecutionException comes out of
     * executeOperator to its caller. Core and maximum sizes are equal, so the 60-second keep-alive
     * does not shrink the pool.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(8, 8,
            60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(100));

    @Autowired
    private OperatorResultService operatorResultService;
    @Autowired
    private BizInitService bizInitService;

    @Value("${kafka.topic.operatorResultNotice}")
    private String operatorResultNoticeTopic;
    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @PostConstruct
    public void init() {
        log.info("init OperatorTaskService");
        // Any exception escaping this task would cancel all later heartbeat runs, so each request's
        // errors are caught below. Removing entries inside forEach is allowed on a concurrent map.
        taskHeartbeatScheduledExecutorService.scheduleAtFixedRate(() ->{
            log.info("requestIdLatestHeartbeatMap size={}", requestIdLatestHeartbeatMap.size());
            requestIdLatestHeartbeatMap.forEach((requestId,latestTime) ->{
                // One failing request is logged and skipped, so it does not stop the heartbeat of
                // the others. The read and the write back hold the lock that the task's own
                // result writes take, so a heartbeat never puts back a finished task's old state.
                try {
                    synchronized (this) {
                        // The heartbeat works from the stored document, so it writes back whatever
                        // state the task last saved.
                        OperatorResult operatorResult = operatorResultService.queryByRequestId(requestId);
                        if(Objects.isNull(operatorResult)) {
                            removeTaskHeartbeat(requestId);
                            log.info("operatorResult is not exist in es,remove from map,requestId={}", requestId);
                            return;
                        }
                        // 状态值 >= 2 表示任务已结束
                        if(Objects.nonNull(operatorResult.getStatus())
                                && operatorResult.getStatus() >= OperatorResultStatus.FINISH.getStatus()) {
                            removeTaskHeartbeat(requestId);
                            log.info("operatorResult was finished,remove from map,requestId={}", requestId);
                            return;
                        }
                        Date newTime = new Date();
                        // Writing the unchanged result back is what produces the heartbeat,
                        // because updateResult stamps a new update time.
                        operatorResultService.updateResult(operatorResult);
                        requestIdLatestHeartbeatMap.put(requestId, newTime);
                        log.info("operator heartbeat requestId={}, latestTime={}, newTime={}", requestId, latestTime, newTime);
                    }
                } catch (Exception e) {
                    log.error("operator heartbeat with error,requestId={}", requestId, e);
                }
            });
        }, 30,30, TimeUnit.SECONDS);
    }

    /**
     * Registering an id that is already tracked just resets its time.
     */
    public void addTaskHeartbeat(String requestId) {
        requestIdLatestHeartbeatMap.put(requestId, new Date());
        log.info("addTaskHeartbeat with requestId={}", requestId);
    }

    /**
     * Null ids are skipped because the concurrent map returned by Maps.newConcurrentMap rejects
     * null keys.
     */
    public void removeTaskHeartbeat(String requestId) {
        if(Objects.nonNull(requestId)) {
            requestIdLatestHeartbeatMap.remove(requestId);
        }
        log.info("removeTaskHeartbeat with requestId={}", requestId);
    }

    /**
     * The message key is the request id, so all notices for one request share a key. The send is
     * asynchronous and its result is not awaited here.
     */
    private void sendNotice(String requestId, Integer status, String failReason) {
        log.info("send operator status to kafka: requestId={},status={},failReason={}", requestId, status, failReason);
        OperatorNoticeDto operatorNoticeDto = new OperatorNoticeDto();
        operatorNoticeDto.setFailReason(failReason);
        operatorNoticeDto.setTime(new Date());
        operatorNoticeDto.setStatus(status);
        operatorNoticeDto.setRequestId(requestId);
        kafkaTemplate.send(operatorResultNoticeTopic, requestId, JacksonUtil.obj2Str(operatorNoticeDto));
    }

    /**
     * Order: track the heartbeat, store a WAITING document, run the callable, then store FINISH or
     * FAIL and notify. The heartbeat entry is always removed at the end. Errors thrown from the
     * catch block end up in the discarded Future. The callable reads the tables of bizId, which are
     * bound on the pool thread for the task's run.
     */
    public void executeOperator(Long bizId, String requestId, Callable<OperatorResult> callable) {
        executorService.submit(()->{
            OperatorResult result = null;
            try{
                // Registration comes first, so the job is tracked for the whole run, and the
                // finally block removes it.
                addTaskHeartbeat(requestId);
                result = new OperatorResult();
                buildNewResult(bizId, requestId, result);
                operatorResultService.saveResult(result);
                BizTableContext.putBizId(bizId);
                bizInitService.tryInit(bizId);
                OperatorResult calcResult = callable.call();
                // Only list, memberType and customerType are taken from the callable's result, and
                // the rest keep the values from buildNewResult. If the callable returns null, the
                // getList call throws, and the task is recorded as FAIL.
                result.setStatus(OperatorResultStatus.FINISH.getStatus());
                result.setList(calcResult.getList());
                result.setMemberType(calcResult.getMemberType());
                result.setCustomerType(calcResult.getCustomerType());
                // Holding the monitor keeps a heartbeat from reading the WAITING state before this
                // write and putting it back afterwards.
                synchronized (this) {
                    operatorResultService.updateResult(result);
                }
                sendNotice(requestId, OperatorResultStatus.FINISH.getStatus(), null);
            } catch (Exception e) {
                log.error("submit operator with error,requestId={} ", requestId, e);
                result.setStatus(OperatorResultStatus.FAIL.getStatus());
                // The reason is the exception message, which may be null, and the same value goes
                // into the Kafka notice.
                result.setFailReason(e.getMessage());
                synchronized (this) {
                    operatorResultService.updateResult(result);
                }
                sendNotice(requestId, OperatorResultStatus.FAIL.getStatus(), e.getMessage());
            } finally {
                // The bizId binding is cleared before the pool thread takes its next job, so that
                // job does not inherit this task's tables.
                BizTableContext.clear();
                removeTaskHeartbeat(requestId);
            }
        });
    }

    /**
     * Fills the fields of a new WAITING result, which is saved before the callable runs.
     */
    private void buildNewResult(Long bizId, String requestId, OperatorResult result) {
        result.setStatus(OperatorResultStatus.WAITING.getStatus());
        result.setBizId(bizId);
        result.setCreateTime(new Date());
        result.setRequestId(requestId);
    }
}
