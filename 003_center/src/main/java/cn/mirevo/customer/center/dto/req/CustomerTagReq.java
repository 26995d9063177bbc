/*
 * Request data carrying userId, weworkUserNum, customerNum, productLineId and a list of tagIds;
 * Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CustomerTagReq implements Serializable {
    private Long userId;
    private String weworkUserNum;
    private String customerNum;
    private String productLineId;
    private List<String> tagIds;
}
