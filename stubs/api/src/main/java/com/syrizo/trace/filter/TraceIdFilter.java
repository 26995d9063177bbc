// Stand-in for the company's tracing library (com.syrizo.trace): carries the trace id over Dubbo calls.
package com.syrizo.trace.filter;

import com.syrizo.trace.utils.TraceIdUtils;

import org.apache.dubbo.common.constants.CommonConstants;
import org.apache.dubbo.common.extension.Activate;
import org.apache.dubbo.rpc.Filter;
import org.apache.dubbo.rpc.Invocation;
import org.apache.dubbo.rpc.Invoker;
import org.apache.dubbo.rpc.Result;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.MDC;

/**
 * Consumer side: sends the MDC's trace id as the "traceId" attachment. Provider side: puts the
 * attachment, or a new id, into the MDC for the call, then puts back what was there before
 * (an in-JVM call runs on the caller's thread).
 */
@Activate(group = {CommonConstants.PROVIDER, CommonConstants.CONSUMER})
public class TraceIdFilter implements Filter {

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        if (CommonConstants.CONSUMER_SIDE.equals(invoker.getUrl().getSide())) {
            String traceId = MDC.get(TraceIdUtils.TRACE_ID);
            if (traceId != null) {
                invocation.setAttachment(TraceIdUtils.TRACE_ID, traceId);
            }
            return invoker.invoke(invocation);
        }
        String traceId = invocation.getAttachment(TraceIdUtils.TRACE_ID);
        if (traceId == null || traceId.isEmpty()) {
            traceId = TraceIdUtils.newTraceId(TraceIdUtils.TraceType.RPC);
        }
        String previous = MDC.get(TraceIdUtils.TRACE_ID);
        MDC.put(TraceIdUtils.TRACE_ID, traceId);
        try {
            return invoker.invoke(invocation);
        } finally {
            if (previous == null) {
                MDC.remove(TraceIdUtils.TRACE_ID);
            } else {
                MDC.put(TraceIdUtils.TRACE_ID, previous);
            }
        }
    }
}
