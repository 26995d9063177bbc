// Stand-in for the trade service's RpcOrderService (cn.mirevo.trade.service): the trade orders of each
// corp in stand-in-data.json.
package stubs.servers;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import cn.mirevo.trade.dto.RpcOrderInfoRespDto;
import cn.mirevo.trade.service.RpcOrderService;

class RpcOrderStandIn implements RpcOrderService {

    private final StandInData data;

    RpcOrderStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public List<RpcOrderInfoRespDto> queryOrderInfoByOrderNos(String corpId, List<String> orderNos) {
        return data.tradeOrders().stream()
                .filter(o -> Objects.equals(o.corpId(), corpId) && orderNos != null && orderNos.contains(o.orderNo()))
                .map(o -> {
                    RpcOrderInfoRespDto dto = new RpcOrderInfoRespDto();
                    dto.setOrderNo(o.orderNo());
                    dto.setExamTypeName(o.examTypeName());
                    dto.setPerformanceNodeName(o.performanceNodeName());
                    dto.setSalesNodeName(o.salesNodeName());
                    return dto;
                })
                .collect(Collectors.toList());
    }
}
