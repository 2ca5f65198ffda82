/*
 * Checks with Robolectric that MyApplication keeps the logged-in user across a restart. A user map
 * shaped like the server's is stored through refreshUserInfo, and onCreate is then run again to
 * stand for a restart. The rebuilt UserInfo must be a new object with the same values. A later
 * change made through setUserInfo must also survive onCreate, and refreshUserInfo with null must
 * log the user out both at once and after the next onCreate.
 */
package com.quanovex.cloudtour2.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.quanovex.cloudtour2.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user: taken from the server's map, kept across a restart, dropped by log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    @Test
    public void loginSurvivesRestartUntilLogout() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(MyApplication.isLogin());
        // a user map as Gson gives it: every number a Double
        Map user = new HashMap();
        user.put("userId", 12.0);
        user.put("name", "小云");
        user.put("age", 25.0);
        user.put("leadStatus", 2.0);
        user.put("platformName", "system");
        user.put("rongToken", "token12");
        MyApplication.refreshUserInfo(app, user);
        UserInfo before = MyApplication.getUserInfo();

        app.onCreate();
        UserInfo after = MyApplication.getUserInfo();
        // A different instance shows that onCreate built the user anew rather than keeping the
        // object it held in memory.
        assertNotSame(before, after);
        assertEquals(12, after.getUserId().intValue());
        // The Double 25.0 reads back as the text "25", not "25.0", so whole numbers lose their
        // fraction on the way to a string field.
        assertEquals("25", after.getAge());
        assertEquals(2, after.getLeadStatus());
        assertEquals("system", after.getPlatformName());
        assertEquals("token12", after.getRongToken());

        // Changing the live object alone is not enough; setUserInfo has to store it, or the
        // onCreate below would bring back leadStatus 2.
        after.setLeadStatus(1);
        MyApplication.setUserInfo(after);
        app.onCreate();
        assertEquals(1, MyApplication.getUserInfo().getLeadStatus());

        MyApplication.refreshUserInfo(app, null);
        assertFalse(MyApplication.isLogin());
        app.onCreate();
        assertFalse(MyApplication.isLogin());
    }
}
