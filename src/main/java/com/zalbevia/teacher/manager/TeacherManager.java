/*
 * Holds the signed-in teacher's session as one process-wide instance: login token, teacher
 * profile, homepage image data, a map of chat user info, and book history per type. The profile,
 * token, homepage image and history are stored in the "com_tiantian_teacher" preferences through
 * DataUtils. Getters read them back lazily, so the fields act as caches over stored values.
 * GetInstance(Context) must run before the no-argument GetInstance, which returns null until then.
 * setToken(LoginResponse) stores the token, sets a push alias and records an account; passing null
 * undoes this and clears the profile. A non-empty temp token, which is never persisted, overrides
 * the stored token for getToken and isLogin.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.StringUtils;
import com.zalbevia.student.manager.vo.Account;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.vo.BookWithType;
import com.zalbevia.teacher.response.HomepageImageResponse;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.RCUserInfoResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.GradeBook;
import com.zalbevia.teacher.response.vo.RCUserInfo;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherManager {

    /**
     * Volatile so the double-checked creation in GetInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TeacherManager instance;

    /**
     * Always the application context (see GetInstance), so the static singleton does not hold on
     * to an Activity.
     */
    final private Context context;
    /**
     * Cached profile; null means not loaded yet or nothing stored.
     */
    private TeacherInfoResponse teacherInfoResponse;
    private String token;
    /**
     * Memory-only token that takes precedence over token while non-empty.
     */
    private String tempToken;
    /**
     * Cap on entries per history list in saveBookHistory.
     */
    private static final int MAX_BOOK_HISTORY_SIZE = 6;

    HomepageImageResponse homepageImageResponse;
    /**
     * Created on the first updateRCUserInfo and keyed by userId.
     */
    private HashMap<String, RCUserInfo> rcUserInfos;

    private TeacherManager(final Context context) {
        this.context = context;
    }

    public static TeacherManager GetInstance(Context context) {

        if (instance == null) {
            synchronized (TeacherManager.class) {
                if (instance == null) {
                    instance = new TeacherManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if GetInstance(Context) has not been called yet.
     */
    public static TeacherManager GetInstance() {
        return instance;
    }

    public TeacherInfoResponse getTeacherInfoResponse() {
        // If the store holds nothing, this stays null and the store is read again on the next
        // call.
        if (teacherInfoResponse == null) {
            teacherInfoResponse =
                    (TeacherInfoResponse) DataUtils.GetPreferenceObject(context, "com_tiantian_teacher", "TEACHER_INFO", TeacherInfoResponse.class);
        }
        return teacherInfoResponse;
    }

    /**
     * Writes memory and preferences first, then posts the update event. setToken(int, String)
     * passes null here on logout, so listeners then receive null data.
     */
    public void setTeacherInfoResponse(final TeacherInfoResponse teacherInfoResponse) {
        this.teacherInfoResponse = teacherInfoResponse;
        DataUtils.SetPreferenceObject(context, "com_tiantian_teacher", "TEACHER_INFO", teacherInfoResponse);

        EventManager.GetInstance().post(new EventConsts.InfoUpdateEvent().setData(teacherInfoResponse));

    }

    public String getToken() {
        // Lookup order: a non-empty temp token, then the cached token, then the stored preference.
        // While nothing is stored, token stays null and each call reads the preferences again.
        if (!StringUtils.isEmpty(tempToken)) {
            return tempToken;
        }

        if (token == null) {
            token =
                    DataUtils.GetPreference(context, "com_tiantian_teacher", "TEACHER_TOKEN");
        }

        return token;
    }

    public void setToken(final LoginResponse loginResponse) {
        // A null response means logout. The profile is read before setToken(0, null) because that
        // call clears the profile, and its id is needed to remove the account.
        if (loginResponse == null) {
            TeacherInfoResponse tir = getTeacherInfoResponse();
            if (tir != null && tir.teacher != null) {
                UserUtil.removeAccountById(tir.teacher.id);
            }
            setToken(0, null);
        } else {
            setToken(loginResponse.teacher.id, loginResponse.teacher.token);

            // A null portrait URL becomes "", and the account is tagged with the role label
            // "Teacher".
            final Account account = new Account(loginResponse.teacher.id, loginResponse.teacher.name, loginResponse.teacher.portraitUrl == null ? "" : loginResponse.teacher.portraitUrl, "Teacher", loginResponse.teacher.token, loginResponse.teacher.sex, loginResponse.teacher.mobile);


            UserUtil.addAccount(account);
        }
    }

    /**
     * With a token, the push alias comes from userId. For userId 42 it is "42" under custom config
     * "custom_config_id_1" and "t_42" otherwise. With null, the alias is deleted and the profile
     * is cleared.
     */
    public void setToken(int userId, String token) {
        this.token = token;
        DataUtils.SetPreference(context, "com_tiantian_teacher", "TEACHER_TOKEN", token);
        if (token != null) {
            //初始化推送
            if ("custom_config_id_1".equals(GlobalSettingManager.GetCustomConfigId(context))) {
                JPushInterface.setAlias(context, 0, userId + "");
            } else {
                JPushInterface.setAlias(context, 0, "t_" + userId + "");
            }
        } else {
            JPushInterface.deleteAlias(context, 0);
            setTeacherInfoResponse(null);
        }

    }

    /**
     * 用于只更改tempToken的缓存
     */
    public void setTempToken(final LoginResponse loginResponse) {
        // Only the memory field changes; the value lasts until it is reset with null or the
        // process ends.
        if (loginResponse == null) {
            tempToken = null;
        } else {
            tempToken = loginResponse.teacher.token;
        }
    }

    /**
     * Writes only the preference. The token field is left as is, so once it has been loaded
     * getToken keeps returning the earlier value.
     */
    public void setTokenStr(String token) {
        DataUtils.SetPreference(context, "com_tiantian_teacher", "TEACHER_TOKEN", token);
    }

    public RCUserInfo getRCUserInfo(String userId) {

        if (rcUserInfos != null && rcUserInfos.containsKey(userId)) {
            return rcUserInfos.get(userId);
        }
        return null;
    }

    /**
     * Merges into the existing map; a later entry with the same userId overwrites an earlier one.
     * userInfos must be non-null.
     */
    public void updateRCUserInfo(RCUserInfoResponse rcUserInfoResponse) {

        if (rcUserInfos == null) {
            rcUserInfos = new HashMap<>();
        }

        for (RCUserInfo userInfo : rcUserInfoResponse.userInfos) {

            rcUserInfos.put(userInfo.userId, userInfo);
        }

    }

    /**
     * Empties the map but keeps it allocated.
     */
    public void clearRCUserInfo() {

        if (rcUserInfos != null) {
            rcUserInfos.clear();
        }
    }


    public HomepageImageResponse getHomepageImageResponse() {
        if (homepageImageResponse == null) {
            homepageImageResponse =
                    (HomepageImageResponse) DataUtils.GetPreferenceObject(context, "com_tiantian_teacher", "HOMEPAGE_IMAGE", HomepageImageResponse.class);
        }
        return homepageImageResponse;
    }

    public void setHomepageImageResponse(final HomepageImageResponse homepageImageResponse) {
        this.homepageImageResponse = homepageImageResponse;
        DataUtils.SetPreferenceObject(context, "com_tiantian_teacher", "HOMEPAGE_IMAGE", homepageImageResponse);
    }

    /**
     * True when a non-empty temp token exists or a stored token is non-null, even an empty one.
     */
    public boolean isLogin() {
        return getToken() != null;
    }

    /**
     * Keeps the list newest first, with no repeated bookId and at most 6 entries. With [A..F]
     * stored, saving G drops F to give [G,A,B,C,D,E]. Saving C again moves it to the front. The
     * position is stored as the entry's bookType.
     */
    public void saveBookHistory(GradeBook book, byte position, int type) {
        List<BookWithType> list = getStoredBookWithType(type);
        BookWithType bookWithType = new BookWithType(book, position);

        if (list.size() == 0) {
            list.add(bookWithType);
        } else {

            boolean contains = false;
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).book.bookId == bookWithType.book.bookId) {

                    contains = true;
                    list.remove(i);
                    list.add(0, bookWithType);
                    break;
                }
            }

            if (!contains) {

                if (list.size() < MAX_BOOK_HISTORY_SIZE) {

                    list.add(0, bookWithType);
                } else {

                    list.remove(list.size() - 1);
                    list.add(0, bookWithType);
                }
            }
        }

        // Type 1 maps to BOOK_HISTORY; every other type shares EARBOOK_HISTORY.
        String key = (type == 1 ? "BOOK_HISTORY" : "EARBOOK_HISTORY");

        DataUtils.SetPreference(context, "com_tiantian_teacher", key, DataUtils.Obj2JsonStr(list));
    }

    /**
     * Always returns a new list and never null. Missing or unparseable JSON gives an empty list.
     */
    public List<BookWithType> getStoredBookWithType(int type) {
        final String key = (type == 1 ? "BOOK_HISTORY" : "EARBOOK_HISTORY");

        List<BookWithType> bookListWithType = new ArrayList<>();

        String json = DataUtils.GetPreference(context, "com_tiantian_teacher", key);
        if (!StringUtils.isEmpty(json)) {

            bookListWithType = DataUtils.Str2ObjList(json, BookWithType.class);
        }
        if (bookListWithType == null) {
            return new ArrayList<>();
        }
        // Entries whose book is null are dropped, so saveBookHistory can read book.bookId without
        // a null check.
        List<BookWithType> havaContentBookList = new ArrayList<>();
        for (BookWithType bookType : bookListWithType) {
            if (bookType.book != null) {
                havaContentBookList.add(bookType);
            }
        }
        return havaContentBookList;
    }
}
