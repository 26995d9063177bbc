package cn.mirevo.customer.center.sal.customer.service;

/**
 * Creates a business's own tables, those of schema.sql under the name table_bizId, once per bizId.
 */
public interface BizInitService {

    void tryInit(Long bizId);
}
