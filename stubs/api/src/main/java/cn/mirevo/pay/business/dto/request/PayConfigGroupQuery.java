// Stand-in for the company's pay API: only the members this program calls.
package cn.mirevo.pay.business.dto.request;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

@Data
public class PayConfigGroupQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String corpId;
    private Set<String> groupKeys;
}
