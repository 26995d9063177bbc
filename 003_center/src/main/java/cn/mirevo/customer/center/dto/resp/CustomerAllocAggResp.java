/*
 * Serializable response pairing one user number with a collection of id-and-name entries. Lombok
 * generates its accessors.
 */
package cn.mirevo.customer.center.dto.resp;

import cn.mirevo.customer.center.dto.req.IdAndNameDto;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

@Data
public class CustomerAllocAggResp  implements Serializable {

    private String userNum;

    private Collection<IdAndNameDto> customerNums;
}
