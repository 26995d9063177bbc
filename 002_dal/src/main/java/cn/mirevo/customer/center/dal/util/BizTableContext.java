package cn.mirevo.customer.center.dal.util;

/**
 * The bizId of the current call, per thread; the table-name interceptor reads it to pick the
 * tables of that biz.
 */
public class BizTableContext {

    private static final ThreadLocal<Long> BIZ_ID = new ThreadLocal<>();

    private BizTableContext() {
    }

    public static void putBizId(Long bizId) {
        BIZ_ID.set(bizId);
    }

    public static Long getBizId() {
        return BIZ_ID.get();
    }

    public static void clear() {
        BIZ_ID.remove();
    }
}
