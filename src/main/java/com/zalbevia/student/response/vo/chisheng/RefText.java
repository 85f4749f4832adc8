package com.zalbevia.student.response.vo.chisheng;

import java.util.List;

public class RefText {

    /**
     * text : i am a boy.
     * prons : [[["ey","ah"]],[["d"]],[["ah"]],[["b","oy"]]]
     */

    public String text;
    /**
     * The list is three levels deep. In the sample, each word holds one inner list of phone
     * strings.
     */
    public List<List<List<String>>> prons;

}
