package cn.mirevo.customer.center.dal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示Map集合，Key为Java属性，Value为JavaBean对象。
 * Java属性制定Key，允许值重复
 * <p>
 * @see MapF2M
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MapF2ML {
}
