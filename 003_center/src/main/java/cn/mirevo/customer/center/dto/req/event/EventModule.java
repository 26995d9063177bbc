/*
 * Module of an event: type, name and num, all optional.
 */
package cn.mirevo.customer.center.dto.req.event;

import java.io.Serializable;

import lombok.Data;

/**
 * 模块信息
 */
@Data
public class EventModule implements Serializable {

    /**
     * 模块类型
     */
    private String type;
    private String name;
    private String num;
}
