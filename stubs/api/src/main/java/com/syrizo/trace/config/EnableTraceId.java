// Stand-in for the company's tracing library (com.syrizo.trace): turns on trace ids for web requests.
package com.syrizo.trace.config;

import com.syrizo.trace.utils.TraceIdUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Makes a {@link com.syrizo.trace.interceptor.TraceIdHandlerInterceptor} bean whose new ids start with
 * {@code webPrefix}'s prefix; the app registers it. Dubbo calls are traced by the library's Dubbo filter.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(TraceIdConfiguration.class)
public @interface EnableTraceId {

    TraceIdUtils.TraceType webPrefix() default TraceIdUtils.TraceType.CUSTOMER;
}
