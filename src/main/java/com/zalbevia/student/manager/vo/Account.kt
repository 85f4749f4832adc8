/*
 * Holds an account's identity, role, token and sex, with the mobile number optional (nullable).
 */
package com.zalbevia.student.manager.vo

data class Account(
    val id: Long,
    val name: String,
    val portraitUrl: String,
    val role: String,
    val token: String,
    val sex: Int,
    val mobile: String?
)
