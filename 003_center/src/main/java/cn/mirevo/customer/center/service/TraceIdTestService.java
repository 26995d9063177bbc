/*
 * Declares a one-method service contract that maps a request string to a string result.
 */
package cn.mirevo.customer.center.service;

public interface TraceIdTestService {

    /**
     * traceId 测试
     */
    String doTraceId(String request);
}
