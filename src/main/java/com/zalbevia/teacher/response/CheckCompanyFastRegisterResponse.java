/*
 * Reports the outcome of a mobile-number check as a byte type code, together with the matching
 * Company and Organization objects.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Company;
import com.zalbevia.teacher.response.vo.Organization;

public class CheckCompanyFastRegisterResponse extends BaseResponse {

    public static final byte TYPE_VALID_MOBILE = 3; // 合法手机号
    public static final byte TYPE_MOBILE_HAS_COMPANY = 1;   // 手机号绑定了公司
    public static final byte TYPE_MOBILE_TEACHER_IN_COMPANY = 2; // 手机号在公司下存在

    public Company company;
    /**
     * Holds 1, 2 or 3 per the constants above; the default 0 matches none of them, so an unset
     * value falls outside every case.
     */
    public byte type;
    public Organization org;    // 手机号在公司下, 某个组织存在 // 已有账号的组织名

}
