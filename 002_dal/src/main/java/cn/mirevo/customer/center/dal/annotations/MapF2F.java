/*
 * Declares a method annotation kept at runtime, so reflection can read its two boolean settings
 * from an annotated method.
 */
package cn.mirevo.customer.center.dal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示Map对象，Key为Java属性名，Value为Java属性。
 * 可以指定允许Key重复，默认true。
 * 可以指定对于同一个Key允许值不同，默认false。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MapF2F {
    /**
     * Each setting is independent; a method that leaves one out gets the default shown.
     */
    boolean isAllowKeyRepeat() default true;

    boolean isAllowValueDifferentWithSameKey() default false;
}
