/*
 * Flat data for drawing a student's share picture. It holds the student's identity and birthday,
 * the organization's name, location and logo, the event name, background and QR code images, and
 * step progress.
 */
package com.zalbevia.teacher.response.vo;

public class SharePictureData {

    public long studentId;
    public String studentPortraitUrl;
    public String studentAlias;
    public String studentName;
    public long studentBirthday;
    public String orgName;
    public String orgCity;
    public String orgProvince;
    public String orgAddress;
    public String orgLogoUrl;
    public long orgId;
    public String techSupportText;
    public String backgroundImageUrl;
    public long date;
    public String eventName;
    public String qrCodeUrl;
    public String currentStepIndex;
    public int studentStepFinishedCount;//学生到目前为止总共完成了多少个步骤
}
