/*
 * Robolectric tests that drive ContentActivity through its menu pages, the shipping and tax
 * dialog, the product research links and back navigation. Each test starts from setUp's reset and
 * a fresh signed-in user, seeds data through HistoryLogic, BuyListLogic or a backend call, and
 * opens a page with open(). It then acts only through clicks, typed text and synthetic touch
 * events, checking both the views and what the singletons or the backend hold afterwards.
 * LogicRulesTest imports the static helpers here, so changing them affects both classes.
 */
package com.inventory;

import static com.inventory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelix.inventory.R;
import com.inventory.activity.ContentActivity;
import com.inventory.activity.WebActivity;
import com.inventory.activity.fragment.HistoryListFragment;
import com.inventory.activity.fragment.SearchListFragment;
import com.inventory.dialog.BuyDialog;
import com.inventory.dialog.DialogAlertInput;
import com.inventory.dialog.DialogInformation;
import com.inventory.dialog.ShippingDialog;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.User;
import com.lansanix.bean.WaresItem;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.HistoryLogic;
import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileReader;
import java.util.List;

/** Jobs 14-17 and 19: the menu's pages (history, buy list, taxes, research links) and navigation. */
@RunWith(RobolectricTestRunner.class)
public class ListsMenuJobsTest {

    static final String CHESS = "B000FZX93K", BOTTLE = "B07QXV6N1L";
    User user;

    @Before
    public void setUp() throws Exception {
        reset();
        user = signIn();
    }

    /**
     * Only the ASIN, the title and a fixed category are set; every other field keeps WaresItem's
     * defaults, and rows, CSV lines and research URLs here are built from ASIN and title.
     */
    static WaresItem ware(String asin, String title) {
        WaresItem w = new WaresItem();
        w.setAsin(asin);
        w.setTitle(title);
        w.setProductCategory("Toys");
        return w;
    }

    /**
     * Menu items are clicked through findViewById without opening the sliding menu, so a test that
     * needs the open-and-close behaviour does that itself. With menuId 0 nothing is clicked and
     * the activity stays on its start page, the search list.
     */
    static ContentActivity open(int menuId) {
        ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
        if (menuId != 0) {
            a.findViewById(menuId).performClick();
        }
        idle();
        return a;
    }

    /** The showing dialog of that class shown last. */
    static <T extends Dialog> T dialog(Class<T> c) {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (c.isInstance(l.get(i)) && l.get(i).isShowing()) {
                return c.cast(l.get(i));
            }
        }
        return null;
    }

    /** Checks the confirmation's question, then answers Done. */
    static void confirm(int question) {
        DialogInformation d = dialog(DialogInformation.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(question),
                ((TextView) d.findViewById(R.id.dialog_desc)).getText().toString());
        d.findViewById(R.id.dialog_done).performClick();
        idle();
    }

    /**
     * The newest showing DialogAlertInput is the one this call's own click opened. There is no
     * idle() here: callers read the owner's updated text straight afterwards, and an empty value
     * is typed unchanged.
     */
    static void input(int button, Dialog owner, String value) {
        owner.findViewById(button).performClick();
        DialogAlertInput in = dialog(DialogAlertInput.class);
        ((EditText) in.findViewById(R.id.dialog_input_num)).setText(value);
        in.findViewById(R.id.dialog_input_done).performClick();
    }

    static String text(Object owner, int id) {
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((android.app.Activity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Taps the vertical centre of a laid-out child at a fixed x of 120: a child with top 200 and
     * height 100 gets y 250. row indexes visible children, not adapter positions, and no
     * ACTION_MOVE is sent, so the list sees a tap rather than a swipe.
     */
    static void tapRow(ListView list, int row) {
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 120, y);
        touch(list, MotionEvent.ACTION_UP, 120, y);
        idle();
    }

    @Test
    public void historyListsOpensSwipeDeletesAndClears() {
        HistoryLogic.getInstance().addItem(ware(CHESS, "Wooden Folding Chess Set"));
        HistoryLogic.getInstance().addItem(ware(BOTTLE, "Stainless Steel Water Bottle 750ml"));
        ContentActivity a = open(R.id.menu_histroy);
        assertTrue(page(a) instanceof HistoryListFragment);
        ListView list = a.findViewById(R.id.history_list);
        // (?s) lets .* cross the newlines between rows; the bottle, added second, must come first,
        // so history lists newest first.
        assertTrue(texts(list).matches("(?s).*Water Bottle.*Chess Set.*"));

        // swipe the first row left: its front view moves aside, uncovering Delete
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down at x 300, moves left in steps of 40 from 280 to 40, and lifts at
        // 20: seven moves and a 280-pixel drag in all.
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= 20; x -= 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 20, y);
        assertTrue(row.findViewById(R.id.history_swipe_item_content).getTranslationX() < 0);
        // Row 0 is the bottle, so deleting it leaves only the chess entry, both in HistoryLogic
        // and on screen.
        row.findViewById(R.id.histroy_item_delete).performClick();
        idle();
        assertEquals(1, HistoryLogic.getInstance().getHistoryItems().size());
        assertEquals(CHESS, HistoryLogic.getInstance().getHistoryItems().get(0).getAsin());
        assertFalse(texts(list).contains("Water Bottle"));

        tapRow(list, 0);
        waitProduct(a);
        assertTrue(texts(a.findViewById(R.id.fragment_content)).contains("Wooden Folding Chess Set"));

        a.findViewById(R.id.btn_back).performClick();
        idle();
        a.findViewById(R.id.history_btn_clear).performClick();
        confirm(R.string.clearlist);
        assertTrue(HistoryLogic.getInstance().getHistoryItems().isEmpty());
        assertEquals(0, ((ListView) a.findViewById(R.id.history_list)).getCount());
    }

    @Test
    public void buyListShowsEditsDeletesSendsOpensAndClears() throws Exception {
        // The CSV export writes below GlobalVariable's temp cache, so storage is reported as
        // mounted and GlobalVariable is initialised before the send button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalVariable.getInstance().init(RuntimeEnvironment.getApplication());
        BuyListLogic buy = BuyListLogic.getInstance();
        // BuyItem takes quantity, cost price, list price text, purchase time, supplier, product
        // id, ASIN and the ware: here chess has quantity 2 at cost 5, and the bottle quantity 3 at
        // cost 4.5.
        buy.addItem(new BuyItem(2, 5f, "30", 0, "Acme", "P-1003", CHESS, ware(CHESS, "Wooden Folding Chess Set")));
        buy.addItem(new BuyItem(3, 4.5f, "19.99", 0, "Acme", "P-1002", BOTTLE,
                ware(BOTTLE, "Stainless Steel Water Bottle 750ml")));
        ContentActivity a = open(R.id.menu_buy);
        ListView list = a.findViewById(R.id.buy_list);
        String rows = texts(list);
        // Cost shows as currency with two decimals, list price as its stored text with no dollar
        // sign, and quantity as a whole number. The bottle, added last, comes first.
        assertTrue(rows, rows.contains("COST PRICE\n$4.50") && rows.contains("LIST PRICE\n19.99")
                && rows.contains("QUANTITY\n3") && rows.indexOf("Bottle") < rows.indexOf("Chess"));

        // The chooser wraps an ACTION_SEND carrying the CSV as a file URI. Its three lines are the
        // header plus one line per item, in the list's newest-first order.
        a.findViewById(R.id.buy_btn_send_emal).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file://" + GlobalVariable.getInstance().getTempCache() + "buylist.csv", csv.toString());
        List<String[]> lines = new CSVReader(new FileReader(csv.getPath())).readAll();
        assertEquals(3, lines.size());
        assertEquals(BOTTLE, lines.get(1)[0]);
        assertEquals(CHESS, lines.get(2)[0]);

        // Row 0 is the bottle; saving quantity 5 updates that item in place, so the list still
        // holds two items.
        View row = list.getChildAt(0);
        row.findViewById(R.id.buy_item_edit).performClick();
        BuyDialog edit = dialog(BuyDialog.class);
        assertEquals("3", text(edit, R.id.buy_et_quantity));
        ((EditText) edit.findViewById(R.id.buy_et_quantity)).setText("5");
        edit.findViewById(R.id.buy_btn_save).performClick();
        waitUntil(() -> !edit.isShowing());
        assertEquals(5f, buy.getBuyItems().get(0).getQuantity(), 0);
        assertEquals(2, buy.getBuyItems().size());
        assertTrue(texts(list).contains("QUANTITY\n5"));

        // Delete asks first: the count stays 2 until the deleteItem confirmation is answered.
        row.findViewById(R.id.buy_item_delete).performClick();
        assertEquals(2, buy.getBuyItems().size());
        confirm(R.string.deleteItem);
        assertEquals(1, buy.getBuyItems().size());
        assertEquals(CHESS, buy.getBuyItems().get(0).getAsin());

        tapRow(list, 0);
        waitProduct(a);
        assertTrue(texts(a.findViewById(R.id.fragment_content)).contains("Wooden Folding Chess Set"));
        a.findViewById(R.id.btn_back).performClick();
        idle();
        a.findViewById(R.id.buy_btn_clear).performClick();
        confirm(R.string.clearlist);
        assertTrue(buy.getBuyItems().isEmpty());
    }

    /**
     * Rates are compared with ==, which works for the values used, such as 2.75, 9.5 and 0,
     * because they are exact in binary. A missing field gives NaN from optDouble, which never
     * matches.
     */
    static boolean rateIs(User u, double shipping, double tax) {
        org.json.JSONObject r = call("ShippingTaxRate", "GET", "accesskey", u.getAccessKey());
        return r.optDouble("shippingrate") == shipping && r.optDouble("taxrate") == tax;
    }

    @Test
    public void taxesLoadEditSaveAndRefuseUnchanged() {
        call("ShippingTaxRate", "POST", "accesskey", user.getAccessKey(), "shippingrate", "1.25", "taxrate", "8");
        ContentActivity a = open(R.id.menu_taxe);
        ShippingDialog d = dialog(ShippingDialog.class);
        // The dialog fills in its fields only after the reply arrives, hence the wait; the tax is
        // a double with a percent sign, so 8 shows as "8.0%".
        waitUntil(() -> text(d, R.id.shipping_txt_shipping).equals("$1.25"));
        assertEquals("8.0%", text(d, R.id.shipping_txt_salestax));
        input(R.id.shipping_btn_shipping, d, "2.75");
        input(R.id.shipping_btn_salestax, d, "9.5");
        assertEquals("$2.75", text(d, R.id.shipping_txt_shipping));
        d.findViewById(R.id.shipping_btn_save).performClick();
        waitUntil(() -> rateIs(user, 2.75, 9.5));
        assertFalse(d.isShowing());

        // Reopening loads the saved 9.5, and saving again without a change sends nothing and shows
        // the noupdateshipping toast instead.
        a.findViewById(R.id.menu_taxe).performClick();
        ShippingDialog again = dialog(ShippingDialog.class);
        waitUntil(() -> text(again, R.id.shipping_txt_salestax).equals("9.5%"));
        again.findViewById(R.id.shipping_btn_save).performClick();
        assertEquals(a.getString(R.string.noupdateshipping), latestToast());
    }

    @Test
    public void researchLinksShowOnlyWithAProductAndOpenItsPages() {
        ContentActivity a = open(0);
        View links = a.findViewById(R.id.menu_costom_count);
        assertEquals(View.GONE, links.getVisibility());
        imeSearch(a, "Chess");
        waitProduct(a);
        assertEquals(View.VISIBLE, links.getVisibility());

        // menu_keepa starts WebActivity with TITLE and URL extras, its URL ending in the ASIN;
        // menu_ebay's URL carries the product title with spaces turned into plus signs.
        a.findViewById(R.id.menu_keepa).performClick();
        Intent keepa = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), keepa.getComponent().getClassName());
        assertEquals("Keepa", keepa.getStringExtra("TITLE"));
        assertEquals("https://keepa.com/#product/1-" + CHESS, keepa.getStringExtra("URL"));
        a.findViewById(R.id.menu_ebay).performClick();
        Intent ebay = shadowOf(a).getNextStartedActivity();
        String url = "http://www.ebay.com/sch/i.html?_trksid=p2050601.m570.l1313&_nkw=Wooden+Folding+Chess+Set"
                + "&_sacat=0&_from=R40";
        assertEquals(url, ebay.getStringExtra("URL"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, ebay).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertEquals("eBay", text(web, R.id.title_name));

        a.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals(View.GONE, links.getVisibility());
    }

    @Test
    public void menuOpensAndClosesBackPopsAndLastBackToasts() {
        ContentActivity a = open(0);
        a.findViewById(R.id.btn_show_menu).performClick();
        assertTrue(a.getSlidingMenu().isMenuShowing());
        a.findViewById(R.id.menu_histroy).performClick();
        idle();
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals("History", text(a, R.id.txt_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.edit_input).getVisibility());
        // Buy List from there first returns to the root, so one back still ends on the search list.
        a.findViewById(R.id.menu_buy).performClick();
        idle();
        assertEquals("Buy List", text(a, R.id.txt_title));
        // A single back stack entry means the buy list replaced the history page instead of
        // stacking on it.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());

        a.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(page(a) instanceof SearchListFragment);
        assertEquals(View.GONE, a.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_input).getVisibility());
        assertFalse(toastShown());
        // At the root page the back key shows a toast asking for a double click rather than
        // leaving at once.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(latestToast().contains("double click"));
    }
}
