/*
 * Tests over Dubbo that the trace id in the caller's MDC reaches the service, and that a call
 * without one still gets a trace id back.
 */
package cn.mirevo.customer.center.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.mirevo.customer.center.service.TraceIdTestService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class TraceIdTestServiceTest extends DubboTestBase {

    @AfterEach
    void clearTraceId() {
        // Runs even when an assertion fails, so the trace id never leaks into later tests on this
        // thread.
        MDC.remove("traceId");
    }

    @Test
    void doTraceIdAnswersWithTheCallersTraceIdOrANewOne() {
        TraceIdTestService service = reference(TraceIdTestService.class);
        MDC.put("traceId", "trace-test-1");
        assertEquals("trace-test-1", service.doTraceId("x"));
        MDC.remove("traceId");
        assertNotNull(service.doTraceId("y"));
    }
}
