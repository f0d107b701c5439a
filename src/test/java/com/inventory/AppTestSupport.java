/*
 * Shared static helpers for the Robolectric job tests. The static initializer starts one
 * BackendServer on a free port and puts its address in the inventory.api.host system property, so
 * the app's host setting points at it. call sends requests straight to that server, bypassing the
 * app, and signIn combines the Register and login calls with GlobalLogic.login. The other helpers
 * drain or poll the main looper, locate the content page, and read toasts, dialogs and visible
 * text from Robolectric's shadows.
 */
package com.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dradelix.inventory.R;
import com.inventory.activity.AbsBaseActivity;
import com.inventory.activity.fragment.WaresInfoFragment;
import com.lansanix.bean.User;
import com.lansanix.bean.WaresItem;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.HistoryLogic;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * What the job tests share: the backend stand-in (started once, the app's host setting pointed at
 * it), a bounded wait on the API threads, and reading what the screen shows.
 */
public final class AppTestSupport {

    /**
     * Created on first use by backend() and then reused, so server-side accounts persist across
     * tests; newEmail keeps them apart.
     */
    private static BackendServer backend;
    /**
     * A counter for newEmail. Together with the nanoTime part, it keeps each address unique across
     * tests and test classes.
     */
    private static final AtomicInteger users = new AtomicInteger();

    static {
        backend();
        // Activities of earlier tests are never destroyed; the double-back rule counts this list.
        AbsBaseActivity.activitys.clear();
    }

    private AppTestSupport() {
    }

    /**
     * The method is synchronized so two threads cannot both see null and start two servers. Port 0
     * lets the system choose a free port, which is read back through port().
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                // The catalogue path is relative, so it resolves against the directory the tests
                // run in.
                backend = BackendServer.start(0, Paths.get("stubs/backend/catalogue.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The property is set right after start, because the port is known only then.
            System.setProperty("inventory.api.host", "http://127.0.0.1:" + backend.port() + "/api");
        }
        return backend;
    }

    /** Call at the start of each test: forgets the activities of earlier tests. */
    public static void reset() {
        AbsBaseActivity.activitys.clear();
        ShadowToast.reset();
        ShadowDialog.reset();
    }

    public static String newEmail() {
        // For example, the third call gives "user3_" followed by the current nanoTime and the
        // fixed domain.
        return "user" + users.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
    }

    public static JSONObject call(String endpoint, String method, String... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        // keyValues alternates keys and values: call("login", "POST", "email", e, "password", p)
        // sends {email=e, password=p}. A repeated key keeps its last value, and an odd count
        // throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return backend().call(endpoint, method, params);
    }

    /** Registers a new user on the backend and signs the app in as it, as a login does. */
    public static User signIn() throws Exception {
        String email = newEmail();
        call("Register", "POST", "email", email, "password", "secret1");
        JSONObject r = call("login", "POST", "email", email, "password", "secret1");
        // The User is built from the login reply's accesskey and privatekey, and GlobalLogic.login
        // is called directly, without going through LoginActivity.
        User user = new User(email, r.getString("accesskey"), r.getString("privatekey"));
        GlobalLogic.getInstance().login(user);
        return user;
    }

    /**
     * Types key into the title's search box and presses the keyboard's Search action. Robolectric
     * answers getCurrentFocus(), which that action reads, only with what the test sets.
     */
    public static void imeSearch(Activity activity, String key) {
        EditText input = (EditText) activity.findViewById(R.id.edit_input);
        input.setText(key);
        shadowOf(activity).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The page ContentActivity shows in its content area. */
    public static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Waits for a product page and both of its startup replies (offers and calculator): only then
     * does the page wire its gross value's clicks.
     */
    public static void waitProduct(FragmentActivity activity) {
        waitUntil(() -> page(activity) instanceof WaresInfoFragment
                && activity.findViewById(R.id.wares_txt_gross_value).hasOnClickListeners());
    }

    public static boolean inHistory(String asin) {
        for (WaresItem w : HistoryLogic.getInstance().getHistoryItems()) {
            if (asin.equals(w.getAsin())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds, for at most 15 s. */
    public static void waitUntil(BooleanSupplier done) {
        // The deadline is wall-clock time. Between checks the loop sleeps 5 ms so background API
        // threads can post their results, then idles the looper to run them.
        long end = System.currentTimeMillis() + 15000;
        // Idling once before the first check runs work that is already posted, so a condition met
        // by that work passes without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean toastShown() {
        return ShadowToast.getLatestToast() != null;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All text the view tree shows, one visible TextView per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible view hides its whole subtree, so returning here skips its children as well;
        // both INVISIBLE and GONE stop the walk.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their text is collected too; views with empty
        // text add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
