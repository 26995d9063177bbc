package com.syrizo.common.utils;

import lombok.Data;

/**
 * One column of CreateTableUtil's DDL.
 */
@Data
public class ColumnDefine {

    private String name;

    private Class<?> type;

    private String comment;

    private int length;
}
