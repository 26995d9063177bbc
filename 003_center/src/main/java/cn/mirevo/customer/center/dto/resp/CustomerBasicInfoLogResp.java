/*
 * One basic-info change log entry: modification time and content, the acting user fields, and the
 * source of the change.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomerBasicInfoLogResp implements Serializable {
    private Date modTime;
    private String modContent;
    private String weworkUserNum;
    private String followUserName;
    private String source;
}
