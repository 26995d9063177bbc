package cn.mirevo.customer.center.service;

/**
 * Repairs contact relations in bulk, scoped by one userId argument.
 */
public interface CcCustomerRepairService {
    /**
     * 逻辑修复联系人关系
     * @param userId 用户ID
     */
    void bindRelation(Long userId);
}
