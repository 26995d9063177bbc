// Stand-in for the company's trade API: only the members this program calls.
package cn.mirevo.trade.service;

import java.util.List;

import cn.mirevo.trade.dto.RpcOrderInfoRespDto;

public interface RpcOrderService {

    /** The corp's trade orders with these numbers. */
    List<RpcOrderInfoRespDto> queryOrderInfoByOrderNos(String corpId, List<String> orderNos);
}
