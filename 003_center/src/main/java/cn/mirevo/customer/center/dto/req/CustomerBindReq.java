package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 客户信息入参
 *
 */
@Data
public class CustomerBindReq implements Serializable {
    //员工用户ID
    private Long userId;
    //企微userId
    private String weworkUserNum;
    //微信客户ID
    private String customerNum;
    //产品线ID
    private String productLineId;
    //解绑标志
    private Integer isDeleted;
    //解绑时间
    private Date deleteTime;
}
