package cn.mirevo.customer.center.common.utils;

import org.slf4j.MDC;

/**
 * The trace id of the call this thread serves, as the tracing library keeps it in the log context.
 */
public class TraceIdUtils {

    private static final String TRACE_ID = "traceId";

    private TraceIdUtils() {
    }

    public static String getTraceId() {
        return MDC.get(TRACE_ID);
    }
}
