/*
 * Drives the search and product screens of ContentActivity under Robolectric: keyword searches by
 * the IME action and the Enter key, the scan button through ScanditActivity and back by activity
 * result, the external scanner broadcast, and the product page's header, offer columns, net value,
 * image and web link. Before each test, setUp runs reset and signIn and builds a fresh activity,
 * so the signed-in user's access key is ready when net() calls the Calculator. Results that arrive
 * later are awaited with waitUntil or waitProduct instead of being read at once. The titles,
 * prices and counts expected here are fixed values of the data the backend returns, so changing
 * that data changes them.
 */
package com.inventory;

import static com.inventory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelix.inventory.R;
import com.inventory.activity.ContentActivity;
import com.inventory.activity.ScanditActivity;
import com.inventory.activity.WebActivity;
import com.inventory.activity.fragment.SearchListFragment;
import com.inventory.activity.view.OfferItemTextView;
import com.inventory.activity.widget.TitleWidget;
import com.lansanix.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * The water bottle's ASIN; net() prices it, and the image test expects the web link to end
     * with it.
     */
    private static final String BOTTLE = "B07QXV6N1L";
    /**
     * Set by signIn() before each test; net() passes its access key to the Calculator call.
     */
    private User user;
    private ContentActivity act;

    @Before
    public void setUp() throws Exception {
        reset();
        user = signIn();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any test touches them.
        act = Robolectric.buildActivity(ContentActivity.class).setup().get();
    }

    private EditText input() {
        return (EditText) act.findViewById(R.id.edit_input);
    }

    private String gross() {
        return ((TextView) act.findViewById(R.id.wares_txt_gross_value)).getText().toString();
    }

    private String title() {
        return ((TextView) act.findViewById(R.id.wares_info_title)).getText().toString();
    }

    private ViewGroup col(int id) {
        return (ViewGroup) act.findViewById(id);
    }

    /**
     * Gets the expected value from the backend instead of hard-coding it: the Calculator's
     * netprofit for BOTTLE sold through Fba at listPrice with purchase price 0.0, formatted as US
     * currency, so 1234.5 becomes $1,234.50; the test then needs only that the gross field shows
     * the same string.
     */
    private String net(String listPrice) throws Exception {
        double v = call("Calculator", "GET", "ASIN", BOTTLE, "channelType", "Fba", "listPrice", listPrice,
                "purchasedPrice", "0.0", "accesskey", user.getAccessKey()).getJSONObject("fees").getDouble("netprofit");
        return NumberFormat.getCurrencyInstance(Locale.US).format(v);
    }

    @Test
    public void keywordSearchListsOpensOrSaysNone() {
        ListView list = (ListView) act.findViewById(R.id.search_list);
        // Each of the three expected titles contains "in" (Introduction, Folding, Stainless), and
        // exactly three rows are awaited.
        imeSearch(act, "in");
        waitUntil(() -> list.getAdapter().getCount() == 3);
        String rows = texts(list);
        assertTrue(rows, rows.contains("Introduction to Algorithms") && rows.contains("Wooden Folding Chess Set")
                && rows.contains("Stainless Steel Water Bottle 750ml"));
        // search_info stays hidden while there are results; the next search, which finds none,
        // must show it.
        assertEquals(View.GONE, act.findViewById(R.id.search_info).getVisibility());

        imeSearch(act, "no-such-thing");
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_info).getVisibility());

        // Enter key path: ContentActivity.dispatchKeyEvent -> TitleWidget.doSearch
        input().setText("Chess");
        // Both halves of the key press are sent, so the test holds whichever of them
        // ContentActivity reacts to.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitProduct(act);
        assertEquals("Wooden Folding Chess Set", title());
        // Opening the product is expected to record its id in history.
        assertTrue(inHistory("B000FZX93K"));

        // none again, now searched from the product page: back on the list, saying so
        imeSearch(act, "no-such-thing");
        // A search that finds nothing from the product page must switch back to SearchListFragment
        // instead of staying on the product.
        waitUntil(() -> page(act) instanceof SearchListFragment);
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_info).getVisibility());
    }

    @Test
    public void scanButtonRunsScannerAndOpensProduct() {
        act.findViewById(R.id.btn_scan).performClick();
        // The scan button must use startActivityForResult; this returns the intent and request
        // code it was given.
        ShadowActivity.IntentForResult forResult = shadowOf(act).getNextStartedActivityForResult();
        Intent started = forResult.intent;
        assertEquals(ScanditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TitleWidget.REQUEST_CODE_SCAN, forResult.requestCode);

        // Building ScanditActivity from the very intent that was started keeps any extras the app
        // put on it.
        Activity scan = Robolectric.buildActivity(ScanditActivity.class, started).setup().get();
        // The loops expect the code field and the Scan button as direct children of the first view
        // in the content frame, as the BarcodeScannerView stub lays them out; the text is set in a
        // first pass so it is there when Scan reads it.
        ViewGroup root = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setText("9780262033848");
            }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        // A scan that reaches the listener is expected to finish the scanner with RESULT_OK and
        // the code in the result extra.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("9780262033848", result.getStringExtra("result"));

        // receiveResult finds the request code recorded for started and delivers the result to
        // act's onActivityResult, as the system would once the scanner closes.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, result);
        waitProduct(act);
        assertEquals("Introduction to Algorithms", title());
    }

    @Test
    public void externalScannerBroadcastOpensProduct() {
        // The broadcast goes out after setup(), so a receiver the activity registers while
        // starting can get it; the code travels in the scan extra.
        act.sendBroadcast(new Intent(ContentActivity.SM_BCAST_SCAN).putExtra("scan", "850016341205"));
        waitProduct(act);
        assertEquals("Stainless Steel Water Bottle 750ml", title());
    }

    @Test
    public void productDetailsShowHeaderOffersNetImageAndPage() throws Exception {
        imeSearch(act, "Water Bottle");
        waitProduct(act);
        // The expected strings show each label followed by its value on the next line, for example
        // RANK then 18,432.
        String head = texts(act.findViewById(R.id.wares_info));
        assertTrue(head, head.contains("Stainless Steel Water Bottle 750ml") && head.contains("CATEGORY\nKitchen")
                && head.contains("RANK\n18,432") && head.contains("OFFERS\n5") && head.contains("SIZE TIER\nStandard-Size"));
        // Each offer column holds two rows for this product; offersSplitMarkedAndPadded checks
        // what they say.
        assertEquals(2, col(R.id.wares_list_new).getChildCount());
        assertEquals(2, col(R.id.wares_list_used).getChildCount());
        assertEquals(2, col(R.id.wares_list_fba).getChildCount());
        // The first calculation uses 18.99, the price of the first New offer, so gross must equal
        // the Calculator's net at that price.
        assertEquals(net("18.99"), gross());

        View img = act.findViewById(R.id.wares_info_img);
        // Waits until the image view holds a bitmap not decoded from a resource, because
        // getCreatedFromResId is positive only for one that was; a resource placeholder fails
        // this.
        waitUntil(() -> {
            Drawable d = ((ImageView) img).getDrawable();
            return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() <= 0;
        });

        img.performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is also the assertion message, so a failure shows the whole link.
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").endsWith(BOTTLE));
    }

    @Test
    public void tappingOfferRecalculatesAtItsPrice() throws Exception {
        imeSearch(act, "Water Bottle");
        waitProduct(act);
        String before = gross();
        col(R.id.wares_list_fba).getChildAt(0).performClick(); // Amazon $21.95
        String expected = net("21.95");
        // Guards that the two prices give different nets, so the wait below can succeed only
        // through a real recalculation.
        assertNotEquals(expected, before);
        // The new value arrives later, so the test waits for it instead of reading it at once.
        waitUntil(() -> gross().equals(expected));
    }

    @Test
    public void offersSplitMarkedAndPadded() {
        imeSearch(act, "Water Bottle");
        waitProduct(act);
        // Counts here are New 2, Used 1, FBA 2, so Used gets one padding row; texts adds nothing
        // for it, leaving a single line.
        assertEquals("o $18.99(New)\n$19.49(New)\n", texts(col(R.id.wares_list_new)));
        assertEquals("$12.00(VeryGood)\n", texts(col(R.id.wares_list_used)));
        assertEquals("$21.95(New)\na $22.50(New)\n", texts(col(R.id.wares_list_fba)));
        // The padding row is an OfferItemTextView with no offer item behind it.
        assertNull(((OfferItemTextView) col(R.id.wares_list_used).getChildAt(1)).getOfferItem());

        // Book: no FBA offers, so that column gets one empty row to match New and Used
        imeSearch(act, "Algorithms");
        // Both title and row count are awaited, because the water bottle's views may still be
        // shown right after the search.
        waitUntil(() -> title().equals("Introduction to Algorithms") && col(R.id.wares_list_new).getChildCount() == 1);
        assertEquals("o $71.20(New)\n", texts(col(R.id.wares_list_new)));
        assertEquals("$45.50(Good)\n", texts(col(R.id.wares_list_used)));
        assertEquals(1, col(R.id.wares_list_fba).getChildCount());
        assertEquals("", texts(col(R.id.wares_list_fba)));
    }

    @Test
    public void titleStylesAndBackRestoreSearch() {
        TitleWidget t = (TitleWidget) act.findViewById(R.id.title);
        assertEquals("menu input scan", shown(t)); // 22 at start
        // STYLE1 shows back, menu and title and hides the input and scan button.
        t.setStyle(TitleWidget.STYLE1);
        assertEquals("back menu title", shown(t));
        imeSearch(act, "Chess");
        waitProduct(act);
        // A product opened from a search keeps the search controls and adds back.
        assertEquals("back menu input scan", shown(t)); // 23 on a searched product
        act.findViewById(R.id.btn_back).performClick();
        // Back returns to the result list, and the title returns to its starting set.
        waitUntil(() -> page(act) instanceof SearchListFragment);
        assertEquals("menu input scan", shown(t));
    }

    /**
     * Names the visible title controls in a fixed order, space-separated, so visible back and menu
     * give "back menu"; an id missing from t makes findViewById return null and the call throws.
     */
    private String shown(View t) {
        StringBuilder sb = new StringBuilder();
        int[] ids = {R.id.btn_back, R.id.btn_show_menu, R.id.edit_input, R.id.txt_title, R.id.btn_scan};
        String[] names = {"back", "menu", "input", "title", "scan"};
        for (int i = 0; i < ids.length; i++) {
            if (t.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                sb.append(sb.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return sb.toString();
    }
}
