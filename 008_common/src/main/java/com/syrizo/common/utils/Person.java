package com.syrizo.common.utils;

import lombok.Data;

/**
 * The sample bean of UtilsFun.main.
 */
@Data
public class Person {

    private String name;

    private Integer age;

    private String sex;

    private String interest;
}
