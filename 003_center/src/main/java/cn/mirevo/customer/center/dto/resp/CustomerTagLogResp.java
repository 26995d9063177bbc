/*
 * Serializable Lombok @Data record of one tag change, holding its time, content, user number, user
 * name and source.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomerTagLogResp implements Serializable {
    private Date modTime;
    private String modContent;
    private String weworkUserNum;
    private String followUserName;
    private String source;
}
