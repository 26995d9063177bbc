/*
 * Holds the customer context shared by request types; the fields are protected so subclasses read
 * them directly, and Lombok generates the accessors.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public abstract class BaseReq implements Serializable {

    protected Long bizId;
    protected String source;
    protected Long userId;
    protected String weworkUserNum;
    protected String customerNum;
    protected String productLineId;

    protected List<String> customerNums;

}
