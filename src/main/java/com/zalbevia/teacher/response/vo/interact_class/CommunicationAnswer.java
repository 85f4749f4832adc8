/*
 * Answer to a communication quiz, given as text-read solutions.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import java.util.List;

public class CommunicationAnswer {

    public List<TextReadSolution> solutions;
}
