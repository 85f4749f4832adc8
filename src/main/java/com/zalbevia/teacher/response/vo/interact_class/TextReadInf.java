/*
 * Pairs a user with one text-read solution.
 */
package com.zalbevia.teacher.response.vo.interact_class;

import com.zalbevia.teacher.response.vo.IMUser;

public class TextReadInf {

    public IMUser user;
    public TextReadSolution textReadSolution;
}
