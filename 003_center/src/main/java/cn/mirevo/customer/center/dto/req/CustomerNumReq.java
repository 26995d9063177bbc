package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * One identity to look up: an official-account app id and open id, or a WeCom contact id.
 */
@Data
public class CustomerNumReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    private String appId;

    private String contactId;
}
