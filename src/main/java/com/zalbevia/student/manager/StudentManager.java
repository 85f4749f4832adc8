/*
 * Keeps the signed-in student's token, profile and homepage image data in memory, backed by the
 * "com_tiantian_student" preferences. Getters load from preferences on first use and then serve
 * the cached value; setters update the cache and write through. Setting the token also binds or
 * removes the push alias and records or removes the local account, so logging out clears the
 * token, the alias and the stored profile together. The singleton must be created with a context
 * before the no-argument GetInstance returns anything.
 */
package com.zalbevia.student.manager;

import com.zalbevia.teacher.manager.EventManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.vo.Account;
import com.zalbevia.student.response.HomepageImageResponse;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.util.UserUtil;

public class StudentManager {

    private static StudentManager instance;
    private String token;
    private Context context;
    private StudentInfoResponse studentInfoResponse;
    private HomepageImageResponse homepageImageResponse;

    private StudentManager(Context context) {
        this.context = context;
    }

    public static StudentManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (StudentManager.class) {
                if (instance == null) {
                    instance = new StudentManager(context);
                }
            }
        }
        // Every call replaces the stored context with the one passed, so later preference and push
        // calls use the most recent context.
        instance.context = context;
        return instance;
    }

    /**
     * Returns null until the context-taking overload has run once.
     */
    public static StudentManager GetInstance() {
        return instance;
    }

    public StudentInfoResponse getStudentInfoResponse() {
        if (studentInfoResponse == null) {
            // Cached only when the stored object is non-null; a missing entry is read again on
            // each call.
            studentInfoResponse = (StudentInfoResponse) DataUtils.GetPreferenceObject(context, "com_tiantian_student", "STUDENT_INFO", StudentInfoResponse.class);
        }
        return studentInfoResponse;
    }

    public void setStudentInfoResponse(StudentInfoResponse studentInfoResponse) {
        this.studentInfoResponse = studentInfoResponse;
        DataUtils.SetPreferenceObject(context, "com_tiantian_student", "STUDENT_INFO", studentInfoResponse);
        // Every change, including null on logout, is posted as an InfoUpdateEvent so listeners can
        // refresh.
        EventManager.GetInstance().post( new EventConsts.InfoUpdateEvent().setData( studentInfoResponse ) );
    }

    public HomepageImageResponse getHomepageImageResponse() {
        if (homepageImageResponse == null) {
            homepageImageResponse = (HomepageImageResponse) DataUtils.GetPreferenceObject(context, "com_tiantian_student", "HOMEPAGE_IMAGE", HomepageImageResponse.class);
        }
        return homepageImageResponse;
    }

    public void setHomepageImageResponse(HomepageImageResponse homepageImageResponse) {
        this.homepageImageResponse = homepageImageResponse;
        DataUtils.SetPreferenceObject(context, "com_tiantian_student", "HOMEPAGE_IMAGE", homepageImageResponse);
    }

    public String getToken() {
        if (token == null) {
            token = DataUtils.GetPreference(context, "com_tiantian_student", "STUDENT_TOKEN");
        }
        return token;
    }

    /**
     * A null response logs out: the stored student's account is removed before setToken(0, null)
     * clears the profile it needs.
     */
    public void setToken(LoginResponse response) {
        if (response == null) {
            StudentInfoResponse studentInfo = getStudentInfoResponse();
            if(studentInfo != null && studentInfo.student != null) {
                UserUtil.removeAccountById(studentInfo.student.id);
            }
            setToken(0, null);
        } else {
            setToken(response.student.id , response.student.token);
            Account account;
            // A missing portrait is stored as an empty string in the Account.
            if(response.student.portraitUrl == null) {
                account = new Account(response.student.id, response.student.name,"", "Student", response.student.token, response.student.sex.byteValue(), response.student.mobile);
            } else {
                account = new Account(response.student.id, response.student.name,response.student.portraitUrl, "Student", response.student.token, response.student.sex.byteValue(), response.student.mobile);
            }
            UserUtil.addAccount(account);
        }
    }

    /**
     * A non-null token binds the push alias to the student; null deletes the alias and clears the
     * stored profile.
     */
    public void setToken(int studentId, String token) {
        this.token = token;
        DataUtils.SetPreference(context, "com_tiantian_student", "STUDENT_TOKEN", token);
        if( token != null ){
            // The alias is the bare id under custom_config_id_1 and "s_" plus the id otherwise;
            // student 42 becomes "42" or "s_42".
            if ("custom_config_id_1".equals( GlobalSettingManager.GetCustomConfigId(context) )) {
                JPushInterface.setAlias(context,0,""+studentId );
            }else{
                JPushInterface.setAlias(context,0,"s_"+studentId );
            }
        }else{
            JPushInterface.deleteAlias(context,0);
            setStudentInfoResponse( null );
        }
    }

    /**
     * Writes only the preference; a token already cached by getToken stays in memory unchanged.
     */
    public void setTokenStr(String token) {
        DataUtils.SetPreference(context, "com_tiantian_student", "STUDENT_TOKEN", token);
    }

    /**
     * True whenever a token is cached or stored in preferences.
     */
    public boolean isLogin(){
        return getToken()!=null;
    }

}
