/*
 * Pages StudentCreditLog entries with totalCount, alongside an int credit value and three separate
 * name strings: creditName, customCreditName and ttlxCreditName.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentCreditLog;

import java.util.List;

public class CreditLogResponse extends BaseResponse {

    public int totalCount;

    public String creditName;

    public String customCreditName;

    public String ttlxCreditName;

    public int credit;

    public List<StudentCreditLog> creditLogList;

}
