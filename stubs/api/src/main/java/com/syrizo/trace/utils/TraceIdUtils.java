// Stand-in for the company's tracing library (com.syrizo.trace): trace ids and their prefixes.
package com.syrizo.trace.utils;

import java.util.UUID;

import org.slf4j.MDC;

public final class TraceIdUtils {

    /** The MDC key, HTTP header and Dubbo attachment that carry the trace id. */
    public static final String TRACE_ID = "traceId";

    /** Where a trace starts; its prefix begins every id made there. */
    public enum TraceType {
        CUSTOMER("CUS"),
        RPC("RPC");

        private final String prefix;

        TraceType(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    private TraceIdUtils() {
    }

    public static String newTraceId(TraceType type) {
        return type.getPrefix() + UUID.randomUUID().toString().replace("-", "");
    }

    public static String getTraceId() {
        return MDC.get(TRACE_ID);
    }
}
