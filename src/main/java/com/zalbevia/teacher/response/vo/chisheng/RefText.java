/*
 * Holds reference text with pronunciations nested three lists deep.
 */
package com.zalbevia.teacher.response.vo.chisheng;

import java.util.List;

public class RefText {

    public String text;
    public List<List<List<String>>> prons;
}
