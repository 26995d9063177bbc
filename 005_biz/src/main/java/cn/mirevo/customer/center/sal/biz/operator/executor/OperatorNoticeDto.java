package cn.mirevo.customer.center.sal.biz.operator.executor;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * The operator-result notice: a request has finished or failed.
 */
@Data
public class OperatorNoticeDto implements Serializable {

    private String requestId;
    /**
     * An OperatorResultStatus value.
     */
    private Integer status;
    private String failReason;
    private Date time;
}
