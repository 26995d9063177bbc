package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 支付流水分页列表
 */
@Data
public class PagePayRecordResp implements Serializable {

    private List<PayRecordListResp> list;

    /**
     * The request's page, with the total count set.
     */
    private PageDto pageDto;
}
