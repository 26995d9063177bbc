/*
 * Holds the tag lists before and after a change; Lombok adds no null checks, so either list may be
 * null.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class TagInfoDto implements Serializable {

    /**
     * 修改后的标签信息
     */
    private List<CsTag> newTag;

    /**
     * 修改前的标签信息
     */
    private List<CsTag> oldTag;

}
