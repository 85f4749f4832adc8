/*
 * Carries entrance groups in a nullable list, so callers must handle null.
 */
package com.zalbevia.teacher.compose.data.response

import com.zalbevia.teacher.network.BaseResponse

data class HwEntranceGroupsResponse(
    val entranceGroups: List<HwEntranceGroup>?
): BaseResponse()
