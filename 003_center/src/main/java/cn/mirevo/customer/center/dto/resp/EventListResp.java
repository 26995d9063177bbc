/*
 * Serializable page of events; Lombok adds accessors and both a no-args constructor and one taking
 * the list and then the pageDto.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EventListResp implements Serializable {

    // 列表
    private List<EventResp> list;

    // 分页信息
    private PageDto pageDto;

}
