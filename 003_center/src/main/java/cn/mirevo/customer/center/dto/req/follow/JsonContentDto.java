/*
 * Bundles the optional sections of a follow-up record's content; a caller sets only the sections
 * for the change it logs, and the rest stay null.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;

/**
 * The form field keeps its Dto suffix, so its Lombok accessors are getFormInfoDto and
 * setFormInfoDto.
 */
@Data
public class JsonContentDto implements Serializable {

    /**
     * 流转信息
     */
    private AllocateInfoDto allocateInfo;

    /**
     * 标签信息
     */
    private TagInfoDto tagInfo;

    /**
     * 阶段信息
     */
    private StageInfoDto stageInfo;

    /**
     * 基础信息
     */
    private BaseInfoDto baseInfo;

    /**
     * 跟进信息
     */
    private FollowInfoDto followInfo;

    /**
     * 线索刷新
     */
    private LeadRefreshDto leadRefresh;

    /**
     * 线索转入转出
     */
    private LeadTransferDto leadTransfer;

    /**
     * 线索信息
     */
    private LeadsInfoDto leadsInfo;

    /**
     * 雷达信息
     */
    private RadarInfoDto radarInfo;

    /**
     * 表单信息
     */
    private FormInfoDto formInfoDto;
}
