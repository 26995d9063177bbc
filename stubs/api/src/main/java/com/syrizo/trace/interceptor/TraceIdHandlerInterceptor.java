// Stand-in for the company's tracing library (com.syrizo.trace): a trace id for each web request.
package com.syrizo.trace.interceptor;

import com.syrizo.trace.utils.TraceIdUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/** Puts the request's "traceId" header, or a new id, into the MDC while the request runs. */
public class TraceIdHandlerInterceptor implements HandlerInterceptor {

    private final TraceIdUtils.TraceType webPrefix;

    public TraceIdHandlerInterceptor(TraceIdUtils.TraceType webPrefix) {
        this.webPrefix = webPrefix;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String traceId = request.getHeader(TraceIdUtils.TRACE_ID);
        if (traceId == null || traceId.isEmpty()) {
            traceId = TraceIdUtils.newTraceId(webPrefix);
        }
        MDC.put(TraceIdUtils.TRACE_ID, traceId);
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
        MDC.remove(TraceIdUtils.TRACE_ID);
    }
}
