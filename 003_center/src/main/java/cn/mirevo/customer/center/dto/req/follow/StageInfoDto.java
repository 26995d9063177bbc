/*
 * Pairs the stage before and after a change, so a follow-up entry can show the transition.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;

@Data
public class StageInfoDto implements Serializable {

    /**
     * 修改后的阶段信息
     */
    private CsStage newStage;

    /**
     * 修改前的阶段信息
     */
    private CsStage oldStage;
}
