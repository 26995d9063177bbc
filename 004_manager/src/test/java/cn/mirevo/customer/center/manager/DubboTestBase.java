package cn.mirevo.customer.center.manager;

import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.rpc.model.ModuleModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the program and calls its services over Dubbo, as another service would.
 */
@SpringBootTest(classes = Main.class)
abstract class DubboTestBase {

    @Autowired
    private ModuleModel moduleModel;

    <T> T reference(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>(moduleModel);
        reference.setInterface(type);
        reference.setUrl("dubbo://127.0.0.1:20880");
        reference.setTimeout(30000);
        return reference.get();
    }
}
