/*
 * One customer event: the customer, user and product line it concerns, its source, type code and
 * time, an EventData payload, and an fkType and fkId pair naming a linked record.
 */
package cn.mirevo.customer.center.dto.resp;

import cn.mirevo.customer.center.dto.req.event.EventData;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 一条客户事件，读自事件文档
 */
@Data
public class EventResp implements Serializable {

    private String customerNum;
    private String source;
    private Long userId;
    private String weworkUserNum;
    private String productLineId;
    private String eventType;
    private Date eventTime;
    private EventData eventData;
    private String fkType;
    private String fkId;
}
