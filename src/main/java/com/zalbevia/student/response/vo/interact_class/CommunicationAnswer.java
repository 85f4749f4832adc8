/*
 * Answer to a communication question: a list of solutions, each tagged with its round index.
 */
package com.zalbevia.student.response.vo.interact_class;

import java.util.List;

/***
 * 传声筒答案
 */
public class CommunicationAnswer {

    public List<CommunicationSolution> solutions;
}
