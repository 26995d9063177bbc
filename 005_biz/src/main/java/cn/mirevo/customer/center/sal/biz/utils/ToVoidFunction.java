package cn.mirevo.customer.center.sal.biz.utils;

import java.io.IOException;

/**
 * Like Consumer, but applyAsVoid may throw the checked IOException.
 */
@FunctionalInterface
public interface ToVoidFunction<T> {

    /**
     * 处理单个元素，无返回值
     *
     * @param item 当前元素
     * @throws IOException 处理过程中的 IO 异常
     */
    void applyAsVoid(T item) throws IOException;

}
