package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * A mobile of a customer group and the customer number of its row.
 */
@Data
public class CustomerMobileNumResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mobile;

    private String num;
}
