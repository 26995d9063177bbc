/*
 * Holds the filters for a paged tuition report, covering business and school ids, a time window,
 * SKU numbers and business ids to leave out.
 */
package cn.mirevo.customer.center.dal.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class TuitionReportQuery {

    private Long bizId;
    private Boolean isMainBizId;
    private List<Long> excludeBizIds;
    /**
     * Pairs with endTime to bound the report's time window.
     */
    private Date beginTime;
    private Date endTime;
    private Long schoolId;
    private List<String> skuNos;
    private PageDto pageDto;

}
