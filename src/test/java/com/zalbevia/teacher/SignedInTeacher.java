/*
 * Each request goes through a Result whose await pumps the main looper until NetworkManager calls
 * back. Each answer is then stored in the manager the home reads it from. The order matters. The
 * token is stored before the info, module and badge requests are made. The module tree is set
 * before the badge tree is built from it, and the server's badges are then placed into that tree.
 * Result turns the callback style into straight-line test code and turns failures and timeouts
 * into AssertionErrors.
 */
package com.zalbevia.teacher;

import com.zalbevia.student.AppDriver;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AppModuleConfigResponse;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.LoginResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Badge;
import com.zalbevia.util.UserUtil;

/**
 * A teacher's login for tests of the screens behind the teacher home: the SMS sign-in the login
 * screen makes (a code to the phone, the code from the stand-in's inbox, teacher/fast_login),
 * stored as the login screen stores it, then what the home loads at start for these screens:
 * teacher/info, the module tree and its badges.
 */
public final class SignedInTeacher {

    private SignedInTeacher() {
    }

    /** Signs the teacher with this phone in and stores the login and profile; gives the login. */
    public static LoginResponse signIn(AppDriver driver, String phone) {
        LoginResponse login = smsLogin(driver, phone);
        // Stored first, so the requests that follow are made as this teacher.
        TeacherManager.GetInstance(driver.app).setToken(login);
        Result<TeacherInfoResponse> info = new Result<>();
        NetworkManager.getInstance().getTeacherInfo(info);
        TeacherManager.GetInstance(driver.app).setTeacherInfoResponse(info.await(driver));
        Result<AppModuleConfigResponse> modules = new Result<>();
        NetworkManager.getInstance().getAppModuleConfigV2(false, modules);
        // The config's childList becomes the root of the module tree. The badge tree on the next
        // line is built from this tree, so the tree must be set first.
        AppModuleNodeManager.GetInstance().setRootAppModuleNode(modules.await(driver).config.childList);
        BadgeManager.GetInstance().buildBadgeNodeTree(AppModuleNodeManager.GetInstance());
        Result<BadgeListResponse> badges = new Result<>();
        NetworkManager.getInstance().getBadgeList(false, badges);
        // Each server badge is placed at its own position in the badge tree.
        for (Badge badge : badges.await(driver).badgeList) {
            BadgeManager.GetInstance().setServerBadgeData(badge.position, badge, false);
        }
        return login;
    }

    /** Only the answer of teacher/fast_login for this phone, nothing stored. */
    public static LoginResponse smsLogin(AppDriver driver, String phone) {
        // smsLogin stores no login, but it does set the process-wide user role before the first
        // request.
        UserUtil.setUserRole(UserUtil.ROLE_TEACHER);
        Result<BaseResponse> sent = new Result<>();
        NetworkManager.getInstance().sendSmsCodeForSMSLogin(phone, sent);
        // Must be answered before the next step, because the code below is read from the server's
        // record of the last SMS sent to this phone.
        sent.await(driver);
        Result<LoginResponse> login = new Result<>();
        NetworkManager.getInstance().fastLogin(phone, driver.server.lastSmsCode(phone), login);
        return login.await(driver);
    }

    /** One request's answer, waited for while the main looper runs. */
    public static final class Result<T extends BaseResponse> implements RequestListener<T> {
        /**
         * The fields are volatile so that a callback on another thread is seen by the polling
         * loop. done is written last in both callbacks, so a reader that sees done also sees data
         * or error.
         */
        private volatile boolean done;
        private volatile T data;
        private volatile BaseException error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(BaseException e, Throwable r) {
            error = e;
            done = true;
        }

        /** The answer; fails the test on an error or after 10 s without one. */
        public T await(AppDriver driver) {
            // On success this gives data as delivered, and error stays null.
            BaseException e = awaitError(driver);
            if (e != null) {
                throw new AssertionError("request failed: " + e.code + " " + e.message);
            }
            return data;
        }

        /** The error the request ended with, or null when it succeeded. */
        public BaseException awaitError(AppDriver driver) {
            // Makes 100 pumps of 100 ms, about 10 s, and stops as soon as either callback has run.
            for (int i = 0; i < 100 && !done; i++) {
                driver.pump(100);
            }
            if (!done) {
                throw new AssertionError("no answer");
            }
            return error;
        }
    }
}
