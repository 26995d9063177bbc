package com.syrizo.common.enums;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The value and description of one EnumService constant.
 */
@Data
@AllArgsConstructor
public class EnumConstant implements Serializable {

    private static final long serialVersionUID = 1L;

    private int value;

    private String desc;
}
