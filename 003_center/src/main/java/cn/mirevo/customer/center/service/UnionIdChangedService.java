package cn.mirevo.customer.center.service;

/**
 * Union ids that WeChat changed into one another.
 */
public interface UnionIdChangedService {

    /**
     * Records in the background that oldUnionId became newUnionId.
     */
    void asyncRecord(String oldUnionId, String newUnionId);
}
