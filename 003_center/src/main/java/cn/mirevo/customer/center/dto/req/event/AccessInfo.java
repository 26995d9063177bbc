/*
 * Serializable Lombok bean that holds a visit's begin and end times, its stay time and a finish
 * percentage.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class AccessInfo implements Serializable {
    private Date visitBeginTime;
    private Date visitEndTime;
    private Long stayTime;
    private Integer finishPercent;
}
