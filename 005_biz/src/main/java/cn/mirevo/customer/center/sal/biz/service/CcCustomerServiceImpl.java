package cn.mirevo.customer.center.sal.biz.service;

import java.util.List;

/**
 * Returns the mobile numbers stored for one customer number within the given business; a customer
 * may have several.
 */
public interface CcCustomerServiceImpl {
     List<String> getUserMobileByNum(Long bizId, String customerNum);

}
