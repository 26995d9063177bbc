/*
 * Declares an enum type with no constants, so it has no values.
 */
package cn.mirevo.customer.center.enums.electricity;

public enum DouOrderTypeEnum {
}
