// Stand-ins for the other company services that the app calls over Dubbo (ScrmBizService, NodeService,
// CrmCustomerService, YongYouService, ...): StubServers exports each one under every interface it implements. They
// answer from their arguments and stand-in-data.json, or from what they were sent.
package stubs.servers;

import java.util.List;

final class StandIns {

    private StandIns() {
    }

    static List<Object> all() {
        StandInData data = StandInData.load();
        return List.of(
                new ScrmBizStandIn(data),
                new ScrmUserStandIn(data),
                new ScrmChannelStandIn(data),
                new ScrmContactStandIn(data),
                new ScrmSchoolStandIn(data),
                new ScrmSkuStandIn(data),
                new ScrmTagStandIn(data),
                new NodeStandIn(data),
                new CrmCustomerStandIn(data),
                new CrmLeadsStandIn(data),
                new ScrmPayConfigStandIn(data),
                new RpcOrderStandIn(data),
                new YongYouStandIn());
    }
}
