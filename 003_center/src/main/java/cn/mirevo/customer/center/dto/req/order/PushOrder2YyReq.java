package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @description: 推送订单请求
 */
@Data
public class PushOrder2YyReq implements Serializable {

    /**
     * 待推送订单号
     **/
    private List<String> orderNos;
}
