/*
 * Holds the filters for a pay-record report query: a pay-time window, department IDs, SKU name and
 * numbers, and a business ID; validate() rejects the request with a PARAM_ERROR BusinessException
 * when these do not fit together.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@Data
public class QueryOrderSkuDepPayRecordReportReq implements Serializable {

    /**
     * 开始时间
     */
    private Date payTimeStart;

    /**
     * 结束时间
     */
    private Date payTimeEnd;

    private Set<Long> departIds;

    private String skuName;

    /**
     * 业务ID
     */
    private Long bizId;

    /**
     * 课程编号
     */
    private List<String> skuNos;

    /**
     * Throws on the first failed rule; every other field, including departIds and skuNos, may be
     * null or empty and passes.
     */
    public void validate() {
        // after() is strict, so equal start and end pass; if either bound is null the order check
        // is skipped.
        if (payTimeStart != null && payTimeEnd != null && payTimeStart.after(payTimeEnd)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "payTimeStart must be less than payTimeEnd");
        }
        // Checked after the time range, so a reversed range is reported even when bizId is also
        // missing.
        if (bizId == null) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "bizId is null");
        }
    }
}
