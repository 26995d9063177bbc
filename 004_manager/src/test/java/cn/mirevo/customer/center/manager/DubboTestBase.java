package cn.mirevo.customer.center.manager;

import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.rpc.model.ModuleModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the program and calls its services over Dubbo, as another service would. Its own ports
 * (Dubbo: test.dubbo.port, default 20890; HTTP: random) leave a running program alone.
 */
@SpringBootTest(classes = Main.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"dubbo.protocol.port=${test.dubbo.port:20890}", "dubbo.application.qos-enable=false",
                "logging.level.org.apache=WARN"})
abstract class DubboTestBase {

    @Autowired
    private ModuleModel moduleModel;

    @Value("${dubbo.protocol.port}")
    private int dubboPort;

    <T> T reference(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>(moduleModel);
        reference.setInterface(type);
        reference.setUrl("dubbo://127.0.0.1:" + dubboPort);
        reference.setTimeout(30000);
        return reference.get();
    }
}
