// Stand-in for the company's pay API: only the members this program calls.
package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PayConfigGroupDtoResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PayConfigGroupDto> list;
}
