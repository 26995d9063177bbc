/*
 * Adds the trace-id interceptor to every request path, ahead of other interceptors.
 */
package cn.mirevo.customer.center.manager.config;

import com.syrizo.trace.interceptor.TraceIdHandlerInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

/**
 * 拦截器配置
 */
@Configuration
public class InterceptorConfig extends WebMvcConfigurationSupport {

    @Autowired
    private TraceIdHandlerInterceptor traceIdHandlerInterceptor;

    /**
     * Extending WebMvcConfigurationSupport turns off Spring Boot's own MVC auto-configuration, so
     * MVC settings must be declared in this class.
     */
    @Override
    protected void addInterceptors(InterceptorRegistry registry) {
        //添加拦截的路径  增加traceId
        registry.addInterceptor(traceIdHandlerInterceptor)
                .addPathPatterns("/**")
                .order(-1);
        // order(-1) runs it before interceptors left at the default order 0.
        super.addInterceptors(registry);
    }
}
