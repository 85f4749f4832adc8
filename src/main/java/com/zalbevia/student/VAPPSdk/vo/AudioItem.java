/*
 * Question subtype with no added members; it carries only inherited question data.
 */
package com.zalbevia.student.VAPPSdk.vo;

import com.zalbevia.student.response.vo.Question;

public class AudioItem extends Question {
}
