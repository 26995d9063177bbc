/*
 * Registers the primary IdGen bean from configuration, so it is the one injected wherever several
 * IdGen beans exist.
 */
package cn.mirevo.customer.center.manager.config;

import cn.mirevo.customer.center.common.utils.IdGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class IdGenConfig {

    private static final Logger log = LoggerFactory.getLogger(IdGenConfig.class);

    /**
     * Startup fails if IdGen.serviceId is unset. An instance without IdGen.machineId gets machine
     * id 1.
     */
    @Bean
    @Primary
    public IdGen getIdGen(@Value("${IdGen.serviceId}") Long serviceId,
                          @Value("${IdGen.machineId:1}") Long machineId) {
        log.info("getIdGen serviceId:{}, machineId:{}", serviceId, machineId);
        return new IdGen(serviceId, machineId);
    }
}
