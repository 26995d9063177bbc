/*
 * Holds filter fields and a page setting as a plain data carrier with no logic of its own.
 */
package cn.mirevo.customer.center.dal.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Lombok derives accessors, equals, hashCode and toString from every field, so new fields join
 * equality.
 */
@Data
public class QueryOrderPayRecordDto {
    private String num;
    private Date payTimeStart;
    private Date payTimeEnd;
    private Collection<Long> userIds;
    private Long userId;
    private PageDto pageDto;

    private Long bizId;
    private String orderNo;
    private Long paidAmountStart;
    private List<String> sources;
    private String source;
    private Integer studentType;
    private String channelNum;
    private String skuName;
}
