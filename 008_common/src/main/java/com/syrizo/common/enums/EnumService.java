package com.syrizo.common.enums;

/**
 * An enum with an int value and a description.
 */
public interface EnumService {

    int getValue();

    String getDesc();
}
