/*
 * Drives the account screens under Robolectric against a live HTTP server: registering, logging in
 * and out, a refused password, recovering a password, completing a third-party account and
 * changing a password. The static helpers chain screens the way a user does. phoneStep fills the
 * phone screen and builds whichever screen its click opened from the intent that started(...)
 * reports. register and loginOnScreen build on that and block in waitFor until the asynchronous
 * request either closes the screen or raises a toast. Login state is read back through
 * MyApplication's user info, and each test registers its own phone number so accounts never
 * overlap.
 */
package com.quanovex.cloudtour2.activity;

import static com.quanovex.cloudtour2.ServerTests.started;
import static com.quanovex.cloudtour2.ServerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.quanovex.cloudtour2.R;
import com.quanovex.cloudtour2.ServerTests;
import com.quanovex.cloudtour2.application.MyApplication;
import com.quanovex.cloudtour2.config.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTests {

    /**
     * Casts the found view to EditText, so an id that names another kind of view throws
     * ClassCastException instead of typing.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The phone screen (intent from its starter, or none) and the screen it opens for that phone. */
    static <T extends Activity> T phoneStep(Intent input, String phone, Class<T> next) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed into them.
        InputPhoneActivity inputPhone = Robolectric.buildActivity(InputPhoneActivity.class, input).setup().get();
        type(inputPhone, R.id.phone_edit, phone);
        inputPhone.findViewById(R.id.next_btn).performClick();
        // The next screen is built from the intent the phone screen's click fired, so any extras
        // that screen put on it reach the next screen unchanged.
        return Robolectric.buildActivity(next, started(next)).setup().get();
    }

    /** Registers through the phone and register screens; the user is logged in after it. */
    static RegisterActivity register(Intent input, String phone, String password, String name) throws Exception {
        RegisterActivity register = phoneStep(input, phone, RegisterActivity.class);
        register.findViewById(R.id.get_code_btn).performClick();
        // The code request answers asynchronously; once the screen stores it in veriCode, the test
        // types that same value back as if the user had received it.
        waitFor(() -> register.veriCode != null);
        type(register, R.id.code_edit, register.veriCode);
        type(register, R.id.pwd_edit, password);
        type(register, R.id.pwd_edit2, password);
        type(register, R.id.nickname_edit, name);
        register.findViewById(R.id.commit_btn).performClick();
        // Finishing is the only sign of a successful registration this helper waits for; a
        // rejected commit would leave waitFor polling.
        waitFor(register::isFinishing);
        return register;
    }

    /** Logs in on the login screen; waits for it to close or to toast. */
    static LoginActivity loginOnScreen(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The toast count is taken before the click so that only a toast raised by this attempt
        // ends the wait; a refused login toasts and stays open, so waiting only for finishing
        // would never return.
        int toasts = ShadowToast.shownToastCount();
        type(login, R.id.login_name_edit, name);
        type(login, R.id.login_pwd_edit, password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    static void logout() {
        // Clearing the stored user with null is the state that later isLogin() checks treat as
        // logged out.
        MyApplication.refreshUserInfo(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void registerNewPhoneLandsLoggedIn() throws Exception {
        // The controller is kept so that the later back intent can be delivered to this same login
        // instance through newIntent.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.register_btn).performClick();
        Intent input = started(InputPhoneActivity.class);
        // No "type" extra marks plain registration; recovery sends "password" and third-party
        // completion sends "perfect".
        assertNull(input.getStringExtra("type"));

        RegisterActivity register = register(input, "13800000001", "123456", "小明");
        assertTrue(MyApplication.isLogin());
        assertEquals("小明", MyApplication.getUserInfo().getName());
        // After registering, the first broadcast the application recorded is the user-info change.
        assertEquals("com.quanovex.yunyouyou.changeUserInfoBroadCast",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // back to the login screen over the phone screen, which closes as the user is logged in
        Intent back = started(LoginActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivering the CLEAR_TOP intent to the original login screen makes it finish, because
        // the user is already logged in.
        controller.newIntent(back);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void logInAndOut() throws Exception {
        register(null, "13800000002", "123456", "小红");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.loginOutBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is posted to the main looper, so it must be idled before the
        // logged-out state and the closed settings screen can be asserted.
        ShadowLooper.idleMainLooper();
        assertFalse(MyApplication.isLogin());
        assertTrue(setting.isFinishing());

        // Logging in again with the registered password proves the logout kept the account on the
        // server.
        assertTrue(loginOnScreen("13800000002", "123456").isFinishing());
        assertEquals("小红", MyApplication.getUserInfo().getName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        register(null, "13800000003", "123456", "小刚");
        logout();
        // loginOnScreen returns on the toast here, so the screen is still open for the empty-field
        // check that follows.
        LoginActivity login = loginOnScreen("13800000003", "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.isLogin());

        type(login, R.id.login_pwd_edit, "");
        // No waitFor is needed: the empty-field toast is asserted right after the click, so it is
        // raised before any request is sent.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverPasswordAndLogInWithTheNewOne() throws Exception {
        register(null, "13800000004", "123456", "小丽");
        logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd_btn).performClick();
        Intent input = started(InputPhoneActivity.class);
        assertEquals("password", input.getStringExtra("type"));

        FindPwdActivity findPwd = phoneStep(input, "13800000004", FindPwdActivity.class);
        findPwd.findViewById(R.id.get_code_btn).performClick();
        waitFor(() -> findPwd.veriCode != null);
        // A code that differs from veriCode is refused at once with a toast, with no wait; the
        // real code is typed afterwards on the same screen.
        type(findPwd, R.id.code_edit, "000000x");
        type(findPwd, R.id.pwd_edit, "abcdef");
        type(findPwd, R.id.pwd_edit2, "abcdef");
        findPwd.findViewById(R.id.commit_btn).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(findPwd, R.id.code_edit, findPwd.veriCode);
        findPwd.findViewById(R.id.commit_btn).performClick();
        waitFor(findPwd::isFinishing);
        // Expects the finished recovery screen to have opened the login screen.
        started(LoginActivity.class);

        // After recovery the old password no longer logs in, so that screen stays open.
        assertFalse(loginOnScreen("13800000004", "123456").isFinishing());
        assertTrue(loginOnScreen("13800000004", "abcdef").isFinishing());
    }

    @Test
    public void completeAThirdPartyAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_login_btn).performClick();
        assertEquals("授权失败：QQ不可用", ShadowToast.getTextOfLatestToast());
        // what the sign-in would hand on once QQ answers
        HttpService.loginByPlatForm(4601, login, "qq", "qq-openid-1", "男", "", "QQ游客");
        waitFor(login::isFinishing);
        // The id is kept to prove later that completing the account kept the same user rather than
        // creating a new one.
        int userId = MyApplication.getUserInfo().getUserId();
        assertEquals("qq", MyApplication.getUserInfo().getPlatformName());

        // The "perfect" type makes the phone screen open the account-completion screen instead of
        // registration or recovery.
        Intent input = new Intent().putExtra("type", "perfect");
        PerfectAccountActivity perfect = phoneStep(input, "13800000005", PerfectAccountActivity.class);
        perfect.findViewById(R.id.get_code_btn).performClick();
        waitFor(() -> perfect.veriCode != null);
        type(perfect, R.id.code_edit, perfect.veriCode);
        type(perfect, R.id.pwd_edit, "qqpass");
        type(perfect, R.id.nickname_edit, "小强");
        perfect.findViewById(R.id.commit_btn).performClick();
        waitFor(perfect::isFinishing);
        assertEquals("小强", MyApplication.getUserInfo().getName());

        logout();
        assertTrue(loginOnScreen("13800000005", "qqpass").isFinishing());
        // getUserId() returns an Integer; intValue() makes both arguments int for assertEquals.
        assertEquals(userId, MyApplication.getUserInfo().getUserId().intValue());
    }

    @Test
    public void changePasswordAndLogInWithIt() throws Exception {
        register(null, "13800000006", "123456", "小军");
        // The screen is opened while logged in after register, so the old password "123456" is the
        // one the server holds.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.modify_old_pwd, "123456");
        type(modify, R.id.modify_new_pwd, "newpass");
        type(modify, R.id.modify_new_pwd2, "newpass");
        modify.findViewById(R.id.commit_btn).performClick();
        waitFor(modify::isFinishing);

        logout();
        assertTrue(loginOnScreen("13800000006", "newpass").isFinishing());
    }
}
