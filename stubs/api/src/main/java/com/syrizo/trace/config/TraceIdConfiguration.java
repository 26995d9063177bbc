// Stand-in for the company's tracing library (com.syrizo.trace): the beans that EnableTraceId imports.
package com.syrizo.trace.config;

import com.syrizo.trace.interceptor.TraceIdHandlerInterceptor;
import com.syrizo.trace.utils.TraceIdUtils;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
public class TraceIdConfiguration implements ImportAware {

    private TraceIdUtils.TraceType webPrefix = TraceIdUtils.TraceType.CUSTOMER;

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        Map<String, Object> attributes = importMetadata.getAnnotationAttributes(EnableTraceId.class.getName());
        if (attributes != null) {
            webPrefix = (TraceIdUtils.TraceType) attributes.get("webPrefix");
        }
    }

    @Bean
    public TraceIdHandlerInterceptor traceIdHandlerInterceptor() {
        return new TraceIdHandlerInterceptor(webPrefix);
    }
}
