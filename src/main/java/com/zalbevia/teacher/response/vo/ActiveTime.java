/*
 * Holds the list of periods that make up an active time.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class ActiveTime {
    public List<Period> periods;
}
