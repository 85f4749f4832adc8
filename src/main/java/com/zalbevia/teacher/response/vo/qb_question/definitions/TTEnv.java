/*
 * Four environments; their order fixes each ordinal, so LOCAL is 0 and PROD is 3.
 */
package com.zalbevia.teacher.response.vo.qb_question.definitions;

public enum TTEnv {
    LOCAL, DEV, T1, PROD
}
