/*
 * Holds the data drawn on a shared picture: student, event, organization and progress details,
 * plus a QR code and background image. All fields but organizationStudent are public; that one is
 * reached through its getter and setter, and toString prints every field.
 */
package com.zalbevia.student.response.vo;

public class SharePictureData {

    public String qrCodeUrl;
    public String currentStepIndex;
    public String backgroundImageUrl;
    public String studentName;
    public String studentAlias; // 这个不是学生真名，而是老师给你设置的别名
    public String studentPortraitUrl;
    public long studentBirthday;
    public long studentId;
    public String eventName;
    public long date;
    public String orgName;
    public String orgLogoUrl;
    public long orgId;
    public String orgProvince;
    public String orgCity;
    public String orgAddress;
    public int finishCount;
    public String techSupportText;

    /**
     * Kept private and reached only through the accessor pair below, unlike the public fields
     * around it.
     */
    private OrganizationStudent organizationStudent;

    public OrganizationStudent getOrganizationStudent() {
        return organizationStudent;
    }

    public void setOrganizationStudent(OrganizationStudent organizationStudent) {
        this.organizationStudent = organizationStudent;
    }

    @Override
    public String toString() {
        // Most fields appear in alphabetical order, with finishCount, techSupportText and
        // organizationStudent added last; a null string field prints as null inside its quotes,
        // and organizationStudent prints through its own toString.
        return "SharePictureData{" +
                "backgroundImageUrl='" + backgroundImageUrl + '\'' +
                ", currentStepIndex='" + currentStepIndex + '\'' +
                ", date=" + date +
                ", eventName='" + eventName + '\'' +
                ", orgAddress='" + orgAddress + '\'' +
                ", orgCity='" + orgCity + '\'' +
                ", orgId=" + orgId +
                ", orgLogoUrl='" + orgLogoUrl + '\'' +
                ", orgName='" + orgName + '\'' +
                ", orgProvince='" + orgProvince + '\'' +
                ", qrCodeUrl='" + qrCodeUrl + '\'' +
                ", studentAlias='" + studentAlias + '\'' +
                ", studentBirthday=" + studentBirthday +
                ", studentId=" + studentId +
                ", studentName='" + studentName + '\'' +
                ", studentPortraitUrl='" + studentPortraitUrl + '\'' +
                ", finishCount=" + finishCount +
                ", techSupportText='" + techSupportText + '\'' +
                ", organizationStudent=" + organizationStudent +
                '}';
    }
}
