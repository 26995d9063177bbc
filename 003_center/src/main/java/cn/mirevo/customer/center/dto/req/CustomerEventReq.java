/*
 * Request describing one customer event of a given type and time, with its payload and a
 * referenced record given by type and id.
 */
package cn.mirevo.customer.center.dto.req;

import cn.mirevo.customer.center.dto.req.event.EventData;

import java.util.Date;

import lombok.Data;
import lombok.ToString;

/**
 * 事件请求入参
 *
 */
@Data
@ToString(callSuper = true)
public class CustomerEventReq extends BaseReq {
    private String eventType;
    private Date eventTime;
    private EventData eventData;

    private String fkType;
    private String fkId;

}
