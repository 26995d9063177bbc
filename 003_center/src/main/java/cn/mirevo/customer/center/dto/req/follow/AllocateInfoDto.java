/*
 * Serializable Lombok bean that ties a contact ID to handover and takeover user IDs and an integer
 * allocation type.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;

@Data
public class AllocateInfoDto implements Serializable {
    private String handoverUserId;
    private String contactId;
    private String takeoverUserId;
    private Integer allocateType;

}
