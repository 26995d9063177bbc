/*
 * Holds one ElectricSyncContext per thread: get returns a new empty context if none was put, and a
 * thread started later inherits its parent's context at creation.
 */
package cn.mirevo.customer.center.common.context;

/**
 * @Description electric synchronized thread manage util
 */

public class ElectricSyncContextUtil {

    private static final ThreadLocal<ElectricSyncContext> THREAD_LOCAL = new InheritableThreadLocal<ElectricSyncContext>() {
        @Override
        protected ElectricSyncContext initialValue() {
            return new ElectricSyncContext();
        }
    };

    public static void put(ElectricSyncContext ctx) {
        THREAD_LOCAL.set(ctx);
    }

    public static ElectricSyncContext get() {
        return THREAD_LOCAL.get();
    }

    public static void remove() {
        THREAD_LOCAL.remove();
    }
}
