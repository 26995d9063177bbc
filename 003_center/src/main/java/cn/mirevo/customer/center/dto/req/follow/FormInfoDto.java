/*
 * Serializable Lombok bean for a form's name, dynamic form ID, share name, view time and user
 * number, with a list of FormSubmitDto entries.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
public class FormInfoDto implements Serializable {
    private String formName;
    private String weworkUserNum;
    private String shareName;
    private Date viewTime;
    private String dynamicFormId;
    private List<FormSubmitDto> submitList;

}
