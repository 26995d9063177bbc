/*
 * Two relation events, bind and unbind, each with the string code events store and a display text;
 * no lookup by code is provided.
 */
package cn.mirevo.customer.center.enums;

import lombok.Getter;

/**
 * 事件类型: code is what event documents store.
 */
@Getter
public enum EventType {

    BIND_RELATIONS("bind_relations", "绑定关系"),
    UNBIND_RELATIONS("unbind_relations", "解绑关系");

    private final String code;

    private final String desc;

    EventType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
