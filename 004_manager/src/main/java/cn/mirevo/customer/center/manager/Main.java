/*
 * Boots the Spring application that scans the customer center packages, registers MyBatis mappers
 * from the dal mapper packages and loads the Dubbo XML config; once the context is ready, it logs
 * the active profile.
 */
package cn.mirevo.customer.center.manager;

import com.syrizo.trace.config.EnableTraceId;
import com.syrizo.trace.utils.TraceIdUtils;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.ImportResource;

@ImportResource(locations = "classpath:dubbo-config.xml")
@SpringBootApplication
@MapperScan("cn.mirevo.customer.center.dal.**.mapper")
@ComponentScan(value = {"cn.mirevo.customer.center"})
@EnableAspectJAutoProxy
@EnableTraceId(webPrefix = TraceIdUtils.TraceType.CUSTOMER)
public class Main implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(Main.class);

    // Defaults to an empty string when no profile is set, so startup does not fail on a missing
    // property.
    @Value("${spring.profiles.active:}")
    private String profile;

    public static void main(String[] args) {
        new SpringApplicationBuilder(Main.class).run(args);
    }

    @Override
    public void run(String... args) {
        // Spring Boot calls this after the context has started, so this line shows that startup
        // finished.
        log.info("FINE. profiles.active:{}", profile);
    }

}
