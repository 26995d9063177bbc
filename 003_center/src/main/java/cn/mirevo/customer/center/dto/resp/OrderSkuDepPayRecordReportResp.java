/*
 * Serializable Lombok response that pairs the list of report rows with one statistics object.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class OrderSkuDepPayRecordReportResp  implements Serializable {

    /**
     * 列表
     */
    private List<OrderSkuDepPayRecordReportList> list;

    /**
     * 统计
     */
    private PayRecordStatisticsResp statistics;
}
