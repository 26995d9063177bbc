package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 表单提交项
 */
@Data
public class FormSubmitDto implements Serializable {
}
