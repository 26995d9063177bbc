package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

/**
 * 用户编号与企业微信用户编号的对应
 */
@Data
public class CustomerNumWeworkUserNumPair {

    /**
     * 用户编号，ucpoint_user表用户编号
     */
    private String customerNum;
    /**
     * 企业微信用户编号，wework_user表user_num
     */
    private String weworkUserNum;

}
