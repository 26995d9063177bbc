/*
 * Modules an event can come from: WeWork, official-account and mini-program authorization, and
 * e-commerce orders. Each has a stored string code and a display text, with no lookup by code.
 */
package cn.mirevo.customer.center.enums;

import lombok.Getter;

/**
 * 事件来源模块: code is what event documents store.
 */
@Getter
public enum ModuleType {

    WEWORK_AUTH("wework_auth", "企微授权"),
    OFFICIAL_ACCOUNT_AUTH("official_account_auth", "公众号授权"),
    MINI_PROGRAM_AUTH("mini_program_auth", "小程序授权"),
    ELECTRICITY_ORDER("electricity_order", "电商订单");

    private final String code;

    private final String desc;

    ModuleType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
