/*
 * Records a lead refresh as the source channel, held as an id and name pair, plus the refreshed
 * content as text.
 */
package cn.mirevo.customer.center.dto.req.follow;

import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import lombok.Data;

import java.io.Serializable;

@Data
public class LeadRefreshDto implements Serializable {

    /**
     * 来源渠道
     */
    private IdAndNameDto channel;

    /**
     * 刷新内容
     */
    private String refreshContent;

}
