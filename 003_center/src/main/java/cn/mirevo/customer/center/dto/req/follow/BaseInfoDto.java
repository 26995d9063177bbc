/*
 * Serializable Lombok bean that holds a new and an old CsBaseInfo side by side.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;

@Data
public class BaseInfoDto implements Serializable {
    private CsBaseInfo newBasicInfo;
    private CsBaseInfo oldBasicInfo;

}
