/*
 * Exports a Dubbo provider that is also a Spring bean; its one method logs its argument and
 * answers with the trace id that TraceIdUtils yields.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.common.utils.TraceIdUtils;
import cn.mirevo.customer.center.service.TraceIdTestService;

import com.alibaba.dubbo.config.annotation.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Service
public class TraceIdTestServiceImpl implements TraceIdTestService {

    private static final Logger LOG = LoggerFactory.getLogger(TraceIdTestServiceImpl.class);

    @Override
    public String doTraceId(String anyParam) {
        // The argument only reaches this log line and does not affect the returned value.
        LOG.info("traceId test param:{}", anyParam);
        return TraceIdUtils.getTraceId();
    }
}
