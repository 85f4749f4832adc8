/*
 * Holds a level description and a list of remarks.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class StudentEvaluationDescriptions {

    public String levelDesc;
    public List<Remark> remarks;
}
