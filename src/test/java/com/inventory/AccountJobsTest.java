/*
 * Robolectric tests that drive the login, registration, password-reset and logout screens against
 * the shared backend from AppTestSupport. They check what the screens show, such as toasts,
 * dialogs and started activities, and the state kept by GlobalLogic, HistoryLogic and
 * BuyListLogic. The helpers type text, click and then drain the main looper, and they read the
 * next started intent from the activity's shadow. Replies that need a network round trip come back
 * on API threads, so those checks poll with waitUntil rather than idling once.
 */
package com.inventory;

import static com.inventory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.inventory.R;
import com.inventory.activity.ContentActivity;
import com.inventory.activity.ForgotPasswordActivity;
import com.inventory.activity.LoginActivity;
import com.inventory.activity.RegisterActivity;
import com.inventory.activity.utils.TextTypefaceUtils;
import com.inventory.activity.utils.UITools;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.User;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.HistoryLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static initializer of AppTestSupport clears the activity list only once for the
        // whole run. Each test therefore resets it, along with the recorded toasts and dialogs, so
        // nothing from an earlier test is read as its own.
        reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener synchronously; idle then drains whatever it posted to the
        // main looper, such as a toast or dialog, before the test reads it.
        a.findViewById(id).performClick();
        idle();
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent it returns, so a later call gives the next
        // one or null. assertNull(next(a)) therefore means nothing was started since the last
        // read.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent i) {
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    private static WaresItem item(String asin) {
        // A minimal item with only asin and title set, which is enough for inHistory because it
        // matches on asin alone.
        WaresItem w = new WaresItem();
        w.setAsin(asin);
        w.setTitle("T " + asin);
        return w;
    }

    @Test
    public void startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertStarted(LoginActivity.class, launch);
        // Screen size, typeface context, the API task singleton and the config path are all set
        // during application startup, before any activity is built here.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, UITools.SCREEN_WIDTH);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, UITools.SCREEN_HEIGHT);
        assertSame(app, TextTypefaceUtils.mContext);
        assertTrue(GlobalApiTask.isInstanced());
        // The config path is the private "config" directory plus a trailing separator, so names
        // such as user.inf can be appended directly.
        assertEquals(app.getDir("config", Context.MODE_PRIVATE) + File.separator,
                GlobalVariable.getInstance().getConfigPath());

        // setup() runs create, start and resume, so the login screen is fully laid out before its
        // visible texts are collected.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(texts(login.getWindow().getDecorView()).contains("Log in"));
        assertNull(next(login));
        assertFalse(login.isFinishing());

        // Once a user is stored, a fresh LoginActivity forwards straight to ContentActivity and
        // finishes itself.
        signIn();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertStarted(ContentActivity.class, next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void logIn() throws Exception {
        String email = newEmail();
        call("Register", "POST", "email", email, "password", "pw123");
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Validation runs in order: empty email, then a malformed email, then a missing password.
        // Each case gets its own toast, and the null dialog below confirms that none of them
        // reached the backend.
        click(a, R.id.login_submit);
        assertEquals(a.getString(R.string.nullEmail), latestToast());
        type(a, R.id.login_email, "not-an-email");
        click(a, R.id.login_submit);
        assertEquals(a.getString(R.string.errorEmail), latestToast());
        type(a, R.id.login_email, email);
        click(a, R.id.login_submit);
        assertEquals(a.getString(R.string.nullPwd), latestToast());
        assertNull("invalid input sent a request", latestDialog());

        type(a, R.id.login_password, "wrong");
        click(a, R.id.login_submit);
        // The wrong password is rejected by the backend and the reply arrives from an API thread,
        // so the test waits for the error toast instead of idling once.
        waitUntil(() -> "Wrong email or password".equals(latestToast()));
        assertFalse(GlobalLogic.getInstance().isLogin());
        assertNull(next(a));
        assertFalse(a.isFinishing());

        type(a, R.id.login_password, "pw123");
        click(a, R.id.login_submit);
        // A successful login finishes LoginActivity, so isFinishing is the signal to wait for
        // before reading the started intent.
        waitUntil(a::isFinishing);
        assertStarted(ContentActivity.class, next(a));
        assertTrue(GlobalLogic.getInstance().isLogin());
        // A second backend login for the same account returns the accesskey that the app stored in
        // GlobalLogic.
        assertEquals(call("login", "POST", "email", email, "password", "pw123").getString("accesskey"),
                GlobalLogic.getInstance().getAccessKey());
    }

    @Test
    public void register() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register);
        Intent i = next(login);
        assertStarted(RegisterActivity.class, i);
        Activity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();

        String email = newEmail();
        type(a, R.id.register_email, email);
        type(a, R.id.register_password1, "pw123");
        // Mismatched passwords are rejected before any request, and login status 0 on the backend
        // shows that no account was created.
        type(a, R.id.register_password2, "pw124");
        click(a, R.id.register_submit);
        assertEquals(a.getString(R.string.errorPwd), latestToast());
        assertEquals(0, call("login", "POST", "email", email, "password", "pw123").getInt("status"));

        type(a, R.id.register_password2, "pw123");
        click(a, R.id.register_submit);
        waitUntil(a::isFinishing);
        assertEquals("The account " + email + " has been created. You can log in now.", latestToast());
        // Status 1 shows that the backend now accepts these credentials, so the screen's success
        // toast matches a real account.
        assertEquals(1, call("login", "POST", "email", email, "password", "pw123").getInt("status"));
    }

    @Test
    public void resetPassword() throws Exception {
        String email = newEmail();
        call("Register", "POST", "email", email, "password", "pw123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forgot_password);
        Intent i = next(login);
        assertStarted(ForgotPasswordActivity.class, i);
        Activity a = Robolectric.buildActivity(ForgotPasswordActivity.class, i).setup().get();

        type(a, R.id.forgot_email, email);
        click(a, R.id.forgot_submit);
        // Both the success and the unknown-address replies come through the API threads, so each
        // has its own wait on the exact toast text.
        waitUntil(() -> ("A password reset link has been sent to " + email + ".").equals(latestToast()));

        String unknown = newEmail();
        type(a, R.id.forgot_email, unknown);
        click(a, R.id.forgot_submit);
        waitUntil(() -> ("No account for " + unknown).equals(latestToast()));
    }

    @Test
    public void logOut() throws Exception {
        signIn();
        HistoryLogic.getInstance().addItem(item("0262033844"));
        // The history and the buy list are filled first so the test can show that logout clears
        // both.
        BuyListLogic.getInstance().addItem(new BuyItem(1, 5f, "9.99", 0L, "S", "P-1001", "0262033844",
                item("0262033844")));
        Activity a = Robolectric.buildActivity(ContentActivity.class).setup().get();

        click(a, R.id.menu_logout);
        TextView desc = latestDialog().findViewById(R.id.dialog_desc);
        assertEquals(a.getString(R.string.logoutwarn), desc.getText().toString());
        // Opening the warning dialog alone does not log out; only its done button does, after
        // which idle runs the follow-up.
        assertTrue(GlobalLogic.getInstance().isLogin());
        latestDialog().findViewById(R.id.dialog_done).performClick();
        idle();

        assertFalse(GlobalLogic.getInstance().isLogin());
        assertStarted(LoginActivity.class, next(a));
        assertTrue(a.isFinishing());
        assertFalse(inHistory("0262033844"));
        assertTrue(BuyListLogic.getInstance().getBuyItems().isEmpty());
    }

    /** GlobalLogic: the user file restores a login, logout deletes it, each user keeps own history. */
    @Test
    public void loginRules() throws Exception {
        GlobalLogic g = GlobalLogic.getInstance();
        File userFile = new File(GlobalVariable.getInstance().getConfigPath() + "user.inf");
        assertFalse(g.isLogin());
        assertEquals("", g.getAccessKey());

        User a = signIn();
        assertTrue(userFile.exists());
        // init re-reads user.inf as a restart would, restoring the login and the same accesskey.
        g.init(); // as at the next start
        assertTrue(g.isLogin());
        assertEquals(a.getAccessKey(), g.getAccessKey());
        HistoryLogic.getInstance().addItem(item("B000FZX93K"));

        // Signing in as a second user shows an empty history. Logging back in as the first user
        // brings that user's item back, so each history is kept per user.
        signIn();
        assertTrue(HistoryLogic.getInstance().getHistoryItems().isEmpty());
        g.login(a);
        assertTrue(inHistory("B000FZX93K"));

        g.logout();
        assertFalse(userFile.exists());
        assertFalse(g.isLogin());
        assertEquals("", g.getAccessKey());
        // After logout the user file is gone, so init stays logged out and the first user's
        // history is not shown.
        g.init();
        assertFalse(g.isLogin());
        assertFalse(inHistory("B000FZX93K"));
    }
}
