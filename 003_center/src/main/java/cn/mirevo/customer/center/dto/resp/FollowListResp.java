/*
 * Page of follow records with per-account and per-user follow counts; Lombok adds accessors, a
 * no-args constructor and a four-argument constructor in field order.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FollowListResp implements Serializable {

    /**
     * Constructor for callers without counts; weworkNumCount and userIdsCount stay null until set.
     */
    public FollowListResp(List<FollowResp> list, PageDto pageDto) {
        this.list = list;
        this.pageDto = pageDto;
    }

    // 列表
    private List<FollowResp> list;

    // 企微号跟进数
    private Map<String, Long> weworkNumCount;

    // 内部跟进人跟进数
    private Map<Long, Long> userIdsCount;

    // 分页
    private PageDto pageDto;

}
