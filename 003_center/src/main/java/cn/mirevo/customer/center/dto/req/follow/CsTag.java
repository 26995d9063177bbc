/*
 * Holds one tag by its name for follow-up requests.
 */
package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 标签
 */
@Data
public class CsTag implements Serializable {

    private String tagName;
}
