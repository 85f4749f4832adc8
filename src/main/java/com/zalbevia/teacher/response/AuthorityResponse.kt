package com.zalbevia.teacher.response

import com.zalbevia.teacher.network.BaseResponse

/**
 * 获取oss访问授权验证DTO
 */
data class AuthorityResponse(
       // accessKeyId、accessKeySecret、securityToken 三者缺一不可，并且在失效时间前正确刷新，否则读取access denied
       val accessKeyId: String,
       val accessKeySecret: String,
       val securityToken: String,
       // Token有效期
       val durationSeconds: String,
       // 访问哪个oss工作环境 eg.http://oss-cn-hangzhou.aliyuncs.com
       val baseUrl: String,
       // 开始获取授权时间
       val startTime: Long,
       // 失效时间
       val expireTime: Long,
) : BaseResponse()
