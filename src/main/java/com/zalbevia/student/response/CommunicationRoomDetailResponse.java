/*
 * Wraps one CommunicationRoom object, held in the classroomQuizCommunicationRoomDetail field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.interact_class.CommunicationRoom;

public class CommunicationRoomDetailResponse extends BaseResponse {

    public CommunicationRoom classroomQuizCommunicationRoomDetail;

}
