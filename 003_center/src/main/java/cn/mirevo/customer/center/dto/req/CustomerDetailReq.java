/*
 * Customer profile input on BaseReq's bizId and customerNum, with two validators for two uses.
 * validate is for one customer by number; validateUnionIds is for a lookup by a set of union ids.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 客户详情入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CustomerDetailReq extends BaseReq {

    private String name;
    private String area;
    private String avatar;
    private String corpName;
    private String corpFullName;
    private Integer type;
    private Integer gender;
    private String remark;
    /**
     * 渠道编号
     */
    private String channelId;
    private Long promoterId;

    /**
     * 1: name 和 gender 覆盖已有值
     */
    private Integer coverValue;

    private String mobile;
    private String address;
    /**
     * A single union id; validateUnionIds checks only the unionIds collection below, never this
     * field.
     */
    private String unionId;
    private Collection<String> unionIds;

    /**
     * 电商平台编码 {@link cn.mirevo.customer.center.enums.electricity.PlatformEnum}
     */
    private Integer platformCode;
    /**
     * 加密的手机号、姓名、地址（有赞）
     */
    private String encodeMobile;
    private String encodeName;
    private String encodeAddress;

    /**
     * 成交金额，单位为分
     */
    private Long tradeAmount;

    /**
     * Needs bizId and a non-blank customerNum. All profile fields, such as name, mobile or
     * tradeAmount, may stay null.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum), "customerNum不能为空");
    }

    /**
     * Needs bizId and a non-empty unionIds. customerNum is not checked here, so a union-id call
     * may omit it.
     */
    public void validateUnionIds() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(unionIds), "unionIds不能为空");
    }
}
