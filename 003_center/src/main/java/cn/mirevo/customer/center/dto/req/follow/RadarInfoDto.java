/*
 * Describes one view of a shared material: its title, file link, how long and how far it was
 * viewed, and when.
 */
package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 雷达（素材浏览）信息
 */
@Data
public class RadarInfoDto implements Serializable {

    private String title;
    private String fileUrl;
    /**
     * 浏览时长
     */
    private Long duration;
    /**
     * 浏览进度
     */
    private Integer progress;
    private Date viewTime;
}
