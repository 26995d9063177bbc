// Stand-ins for the other company services that the app calls over Dubbo (ScrmBizService, NodeService,
// CrmCustomerService, ...): StubServers exports each one under every interface it implements.
package stubs.servers;

import java.util.List;

final class StandIns {

    private StandIns() {
    }

    static List<Object> all() {
        return List.of();
    }
}
