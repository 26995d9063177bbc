/*
 * Filters and paging for a tuition report, with validate() filling defaults in place.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TuitionReportReq implements Serializable {

    private Long bizId;
    private Boolean isMainBizId;
    private List<Long> excludeBizIds;
    private Date beginTime;
    private Date endTime;
    private Long schoolId;
    private List<String> skuNos;
    private String productNameQuery;
    private PageDto pageDto;
    private Boolean isExport;

    /**
     * Must run before pageDto or isMainBizId are read, since it replaces their nulls.
     */
    public void validate() {
        if (pageDto == null) {
            pageDto = PageDto.getDefPageDto();
        }
        // Runs on a caller-supplied pageDto as well as on the default one.
        pageDto.validate();

        // A null flag becomes false, so later reads of isMainBizId get a value rather than null.
        if (Objects.isNull(isMainBizId)) {
            isMainBizId = false;
        }
    }
}
