// Stand-in for the company's trade API: only the members this program calls.
package cn.mirevo.trade.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class RpcOrderInfoRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String examTypeName;
    private String performanceNodeName;
    private String salesNodeName;
}
