/*
 * Maps integer entrance codes to entrance kinds; the codes have gaps, so each lookup scans every
 * constant.
 */
package com.zalbevia.teacher.compose.data.publishHw

/**
 * desc hw entrance type
 */
enum class EntranceType(val value: Int) {
    CLICK_READ(1),

    IMMERSION(2),
    DUB(5),
    LISTEN_READ(7),

    TEXT_BOOK_EXERCISES(8),

    MORE(99);

    companion object {
        fun fromValue(value: Int): EntranceType {
            // An unknown code, such as 3, falls back to CLICK_READ instead of failing.
            return values().find { it.value == value } ?: CLICK_READ
        }
    }
}
