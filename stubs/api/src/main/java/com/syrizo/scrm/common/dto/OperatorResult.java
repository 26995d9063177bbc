// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/** The outcome of an asynchronous operator request: pairs of customer and member, and a status. */
@Data
public class OperatorResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
    private String requestId;
    /** An OperatorResultStatus value. */
    private Integer status;
    /** An OperatorResultCustomerType value. */
    private Integer customerType;
    /** An OperatorResultMemberType value. */
    private Integer memberType;
    private List<OperatorResultItemDto> list;
    private String failReason;
    private Date createTime;
    private Date updateTime;

    /** Throws IllegalArgumentException unless bizId, requestId and status are set. */
    public void validate() {
        if (bizId == null) {
            throw new IllegalArgumentException("bizId can not be null");
        }
        if (requestId == null || requestId.trim().isEmpty()) {
            throw new IllegalArgumentException("requestId can not be empty");
        }
        if (status == null) {
            throw new IllegalArgumentException("status can not be null");
        }
    }
}
