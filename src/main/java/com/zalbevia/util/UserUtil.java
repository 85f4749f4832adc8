/*
 * Keeps the app's current role (student or teacher) and the list of saved login accounts in
 * preferences, and routes an activity to the right start screen from them. scheduleJumpLogin reads
 * the stored role and that role's login state, then goes either to role selection or to the
 * student or teacher branch. The account methods share one JSON list stored under LOGIN_ACCOUNTS.
 * Each of them reads the whole list, changes it in memory, writes the whole list back and returns
 * it.
 */
package com.zalbevia.util;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.account.PersonalInformationActivity;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.vo.Account;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.ArrayList;
import java.util.List;

public class UserUtil {

    public static final String PREF_CUR_ROLE_TYPE = "PREF_CUR_ROLE";

    public static final int ROLE_STUDENT = 1;
    public static final int ROLE_TEACHER = 2;

    public static final String ROLE_STUDENT_STR = "Student";
    public static final String ROLE_TEACHER_STR = "Teacher";


    /**
     * 获取当前的角色
     * @return null 为未定义角色
     */
    public static Integer getUserRole() {
        // Missing values read as 0. Zero or any number other than 1 or 2 counts as no role, so the
        // method returns null.
        int curRole = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", PREF_CUR_ROLE_TYPE, 0);
        if (curRole == ROLE_STUDENT || curRole == ROLE_TEACHER) {
            return curRole;
        }

        return null;
    }

    /**
     * 获取当前的角色
     * @param defaultRole 未定义角色返回的默认值
     */
    public static int getUserRole(int defaultRole) {
        // For example, with no stored role, getUserRole(ROLE_STUDENT) returns 1.
        Integer curRole = getUserRole();
        return curRole != null ? curRole : defaultRole;
    }


    /**
     * 设置当前的角色
     */
    public static void setUserRole(int role) {
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", PREF_CUR_ROLE_TYPE, role);
    }

    /**
     * 该角色是否登录
     */
    public static boolean isUserRoleLogin(int role) {
        // Any value other than the two role constants returns false.
        if (role == ROLE_STUDENT) {
            return isStudentLogin();

        } else if (role == ROLE_TEACHER) {
            return isTeacherLogin();

        }

        return false;
    }


    public static boolean isStudentLogin() {
        return StudentManager.GetInstance(Utils.getApp()).isLogin();
    }

    public static boolean isTeacherLogin() {
        return TeacherManager.GetInstance(Utils.getApp()).isLogin();
    }

    public static void clearAllToken() {
        clearStudentToken();
        clearTeacherToken();
    }

    public static void clearStudentToken() {
        StudentManager.GetInstance(Utils.getApp()).setToken(null);
    }

    public static void clearTeacherToken() {
        TeacherManager.GetInstance(Utils.getApp()).setToken(null);
    }


    /**
     * 按当前角色和登录状态跳转到合适的页面
     */
    public static void scheduleJumpLogin(final Activity activity) {
        Integer curRole = getUserRole();

        // Role selection opens both when no role is stored and when the stored role is not logged
        // in. A teacher role with only a student login also goes to role selection.
        if (curRole != null) {
            if (curRole == ROLE_STUDENT && isStudentLogin()) {
                scheduleJumpStudent(activity);

            } else if (curRole == ROLE_TEACHER && isTeacherLogin()) {
                scheduleJumpTeacher(activity);

            } else {
                SelectRoleActivity.Start(activity);
            }

        } else {
            SelectRoleActivity.Start(activity);
        }
    }


    /**
     * 学生跳转到合适的页面
     */
    public static void scheduleJumpStudent(final Activity activity) {
        // If a Student object is stored under PERFECT_TEMP_INFO, the student
        // PersonalInformationActivity opens with its fields via startNoBack. Otherwise the student
        // TabActivity opens.
        Student student = (Student) DataUtils.GetPreferenceObject(
                activity
                , "com_tiantian_student"
                , "PERFECT_TEMP_INFO"
                , Student.class);
        if(student!=null){
            PersonalInformationActivity.startNoBack(
                    activity,
                    student.mobile,
                    student.name,
                    student.portraitUrl,
                    student.sex,
                    student.birthday,
                    student.alias
            );

        }else{
            TabActivity.Start(activity);
        }
    }


    /**
     * 老师跳转到合适的页面
     */
    public static void scheduleJumpTeacher(final Activity activity) {
        // This mirrors the student branch, but reads from the teacher preference file and opens
        // the teacher activities.
        Teacher teacher= (Teacher)DataUtils.GetPreferenceObject(
                activity,
                "com_tiantian_teacher",
                "PERFECT_TEMP_INFO",
                Teacher.class);

        if(teacher!=null){
            com.zalbevia.teacher.activity.account.PersonalInformationActivity.startNoBack(
                    activity,
                    teacher.mobile,
                    teacher.name,
                    teacher.portraitUrl,
                    teacher.sex,
                    teacher.birthday,
                    teacher.alias
            );

        }else{
            com.zalbevia.teacher.activity.TabActivity.Start(activity);
        }
    }


    public static void setLoginAccounts(List<Account> accounts){
        String strAccounts = DataUtils.Obj2JsonStr(accounts);
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "LOGIN_ACCOUNTS", strAccounts);
    }

    /**
     * Never returns null. A missing entry or any exception while reading or parsing gives an empty
     * list.
     */
    public static List<Account> getLoginAccounts(){
        try{
            List<Account> accounts = DataUtils.GetPreferenceList(Utils.getApp(), "com_tiantian_student_perpetual", "LOGIN_ACCOUNTS", Account.class);
            if(accounts==null){
                accounts=new ArrayList<>();
            }
            return accounts;
        }catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * An account with the same id is taken out first, so the new one ends up last. For example,
     * ids [5, 7, 9] plus an account with id 7 gives [5, 9, 7]. Only the first match is removed.
     */
    public static List<Account> addAccount(Account a){
        List<Account> accounts = getLoginAccounts();

        for (int i = 0; i < accounts.size(); i++){
            Account cursor = accounts.get(i);
            if(cursor.getId() == a.getId()){
                accounts.remove(i);
                break;
            }
        }

        accounts.add(a);

        setLoginAccounts(accounts);

        return accounts;
    }

    /**
     * This replaces the first account with the same id in place, keeping its position. With no
     * match, the list is written back unchanged and the account is not added.
     */
    public static List<Account> updateAccount(Account a){
        List<Account> accounts = getLoginAccounts();
        for (int i = 0; i < accounts.size(); i++){
            Account cursor = accounts.get(i);
            if(cursor.getId() == a.getId()){
                accounts.set(i, a);
                break;
            }
        }

        setLoginAccounts(accounts);

        return accounts;

    }

    /**
     * Removes only the first account with this id. The list is saved even when nothing matched.
     */
    public static List<Account> removeAccountById(long id){
        List<Account> accounts = getLoginAccounts();

        for (int i = 0; i < accounts.size(); i++){
            Account cursor = accounts.get(i);
            if(cursor.getId() == id){
                accounts.remove(i);
                break;
            }
        }

        setLoginAccounts(accounts);

        return accounts;
    }


}
