/*
 * Serializable Lombok bean that carries one event type string and a list of module type strings as
 * list query parameters.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class EventListQueryParams implements Serializable {
    private String eventType;
    private List<String> moduleTypes;

}
