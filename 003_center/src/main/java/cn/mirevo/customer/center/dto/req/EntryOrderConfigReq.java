/*
 * Holds an order-entry configuration request and checks it in place. validate() rejects missing
 * ids, empty or duplicate sources, and flag values other than 0 or 1. It also writes 0 into any
 * flag left null, so callers should read the flags after calling validate(). The Guava checks
 * throw IllegalArgumentException, while duplicates throw BusinessException with PARAM_ERROR.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class EntryOrderConfigReq implements Serializable {

    private Long bizId;
    /**
     * 企业id
     */
    private String corpId;
    /**
     * 操作人
     */
    private Long userId;
    /**
     * 来源，不能为空且不能重复
     */
    private List<String> sources;
    /**
     * 开关 0 否 1 是
     */
    private Integer extendFieldRequire;
    /**
     * extendFieldRequire=1, 不为空
     */
    private List<String> extendField;
    /**
     * 是否必填 0 否 1 是
     */
    private Integer mobileRequire;
    /**
     * 是否必填 0 否 1 是
     */
    private Integer orderTimeRequire;
    /**
     * 是否必填 0 否 1 是
     */
    private Integer nameRequire;



    /**
     * Stops at the first broken rule without undoing earlier steps, so flags defaulted to 0 before
     * a later failure stay changed on the object.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId不能为空");
        Preconditions.checkArgument(userId != null, "userId不能为空");

        Preconditions.checkArgument(CollectionUtils.isNotEmpty(sources), "来源不能为空");
        // Duplicates show up as a smaller set: sources [a, b, a] give a set of size 2 against a
        // list of 3, so the request is rejected.
        Set<String> sourceSet = sources.stream().collect(Collectors.toSet());
        if (sourceSet.size() < sources.size()) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "来源不能重复");
        }

        // Null means off; setting the default before the range check lets a missing flag pass,
        // while 2 or -1 still fails.
        if (extendFieldRequire == null) {
            extendFieldRequire = 0;
        }
        Preconditions.checkArgument(extendFieldRequire == 0 || extendFieldRequire == 1, "参数extendFieldRequire不合法");

        // extendField is checked only when the switch is 1; with 0 it may be null or hold
        // duplicates.
        if (extendFieldRequire == 1) {
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(extendField), "业务扩展字段不能为空");
            Set<String> extendSet = extendField.stream().collect(Collectors.toSet());
            if (extendSet.size() < extendField.size()) {
                throw new BusinessException(CommonErrorCode.PARAM_ERROR, "扩展字段不能重复");
            }
        }

        // Each required flag gets the same null-to-0 default and 0-or-1 check.
        if (mobileRequire == null) {
            mobileRequire = 0;
        }
        Preconditions.checkArgument(mobileRequire == 0 || mobileRequire == 1, "参数mobileRequire不合法");

        if (orderTimeRequire == null) {
            orderTimeRequire = 0;
        }
        Preconditions.checkArgument(orderTimeRequire == 0 || orderTimeRequire == 1, "参数orderTimeRequire不合法");

        if (nameRequire == null) {
            nameRequire = 0;
        }
        Preconditions.checkArgument(nameRequire == 0 || nameRequire == 1, "参数nameRequire不合法");
    }
}
