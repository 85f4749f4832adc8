/*
 * Enumerates four runtime environments: LOCAL, DEV, T1 and PROD.
 */
package com.zalbevia.student.response.vo.qb_question.definitions;

/**
 * 运行环境枚举
 */
public enum TTEnv {

    LOCAL, DEV, T1, PROD

}
