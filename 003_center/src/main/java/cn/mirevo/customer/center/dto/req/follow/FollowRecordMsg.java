package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 跟进记录兼容mq消息
 *
 */
@Data
@NoArgsConstructor
public class FollowRecordMsg implements Serializable {

    /**
     *  消息bizId
     */
    private Long bizId;

    /**
     * 跟进请求列表
     */
    private List<FollowReq> followReqList;

    /**
     * 2-虚拟消息
     * 1-效果消息
     * 3-工作动态消息
     */
    private Integer followRecordMsgType;


}
