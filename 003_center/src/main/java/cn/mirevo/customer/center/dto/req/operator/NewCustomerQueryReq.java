/*
 * Holds a merchant's new-customer query by staff and time ranges; valid throws
 * IllegalArgumentException with a Chinese message on bad input.
 */
package cn.mirevo.customer.center.dto.req.operator;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;

@Data
@NoArgsConstructor
public class NewCustomerQueryReq implements Serializable {
    /** 商户Id **/
    private Long bizId;
    /** 产品线信息 **/
    private String productLineId;
    /**
     * 企微员工id
     */
    private List<Long> userIds;
    /**
     * 客户类型 1:全部客户 2:删除好友客户 3:未删除/拉黑客户
     */
    private int customerType;
    /**
     * 加粉时间
     */
    private Date addFriendStart;
    private Date addFriendEnd;
    /**
     * 建联时间
     */
    private Date bindStart;
    private Date bindEnd;
    /**
     * The date bounds and productLineId are not checked, so any of them may be null.
     */
    public void valid(){

        Preconditions.checkArgument(bizId != null, "商户id不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(userIds),"员工不能为空");
        // customerType is a primitive int that defaults to 0, so a request that never sets it
        // fails here.
        Preconditions.checkArgument(customerType == 1 || customerType == 2 || customerType == 3,"客户类型不满足");
    }
}
