/*
 * Robolectric tests for the product page's cost input, CostDialog, BuyDialog and the supplier
 * dialogs. Expected profits are never written out: fees() asks the backend's Calculator with the
 * same channel, list price and cost, and money() formats the result as the page shows it. What a
 * dialog sent is read back from the backend's records for this user and endpoint. Most tests open
 * the bottle's page through a search and wait until it is loaded; the last two build a dialog or
 * view on a bare activity.
 */
package com.inventory;

import static com.inventory.AppTestSupport.call;
import static com.inventory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelix.inventory.R;
import com.inventory.activity.ContentActivity;
import com.inventory.activity.view.CostEditTextView;
import com.inventory.dialog.AddSupplierDialog;
import com.inventory.dialog.BuyDialog;
import com.inventory.dialog.CostDialog;
import com.inventory.dialog.DialogAlertInput;
import com.inventory.dialog.SupplierDialog;
import com.inventory.domain.BuyDialogBean;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.User;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.logic.PrivateProperty;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs 10-13: buy cost, cost dialog, buy dialog and suppliers on the product page of P-1002. */
@RunWith(RobolectricTestRunner.class)
public class ProductDialogsTest {

    /**
     * The bottle, whose offers carry product id P-1002.
     */
    private static final String ASIN = "B07QXV6N1L";
    private User user;
    /**
     * Set by whichever helper or test opens a page; view() and text() read from it.
     */
    private ContentActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        user = AppTestSupport.signIn();
    }

    /** Opens the bottle's page and waits until its clicks are wired (both startup replies in). */
    private void openBottle() {
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        AppTestSupport.imeSearch(activity, "Bottle");
        AppTestSupport.waitProduct(activity);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Unlike ListsMenuJobsTest.dialog, this takes the newest dialog of the type even if it was
     * dismissed. It fails with an AssertionError naming the type when none was shown.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static String field(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private JSONObject fees(String channel, String list, String cost) throws Exception {
        return call("Calculator", "GET", "asin", ASIN, "channelType", channel, "listPrice", list,
                "purchasedPrice", cost, "accesskey", user.getAccessKey()).getJSONObject("fees");
    }

    /**
     * netprofit is narrowed to float before US currency formatting, so rounding follows the float:
     * 7.2 becomes "$7.20", and values over a thousand get a grouping comma.
     */
    private static String money(JSONObject fees) throws Exception {
        return NumberFormat.getCurrencyInstance(Locale.US).format((float) fees.getDouble("netprofit"));
    }

    /**
     * Each record is one request this user sent to endpoint, with its parameters as strings.
     */
    private List<Map<String, String>> records(String endpoint) {
        return AppTestSupport.backend().records(user.getEmail(), endpoint);
    }

    @Test
    public void buyCostInputShowsNetAndRoi() throws Exception {
        // Rates make taxCost non-zero so the ROI divisor is cost + tax.
        call("ShippingTaxRate", "POST", "shippingrate", "1", "taxrate", "10", "accesskey", user.getAccessKey());
        openBottle();
        // With no buy cost yet, tapping the gross value opens a number input rather than
        // CostDialog.
        view(R.id.wares_txt_gross_value).performClick();
        Dialog input = AppTestSupport.latestDialog();
        assertTrue(input instanceof DialogAlertInput);
        type(input, R.id.dialog_input_num, "5");
        input.findViewById(R.id.dialog_input_done).performClick();
        // The expected fees use channel Fba, the page's list price 18.99 and cost 5.
        JSONObject f = fees("Fba", "18.99", "5.0");
        // The ROI text ending in % marks the recalculation as finished; by then the label reads
        // Net.
        waitUntil(() -> text(R.id.wares_txt_roi).endsWith("%"));
        assertEquals("Net", text(R.id.wares_txt_gross_key));
        assertEquals(money(f), text(R.id.wares_txt_gross_value));
        // net 7.20 * 100 / (cost 5 + tax 0.50)
        assertEquals("7.2", String.valueOf(f.getDouble("netprofit")));
        // 7.2 * 100 / 5.5 = 130.909..., shown rounded to two decimals.
        assertEquals("130.91%", text(R.id.wares_txt_roi));
    }

    /** The first tap's input dialog is cancelled; the next tap opens CostDialog. */
    private CostDialog openCostDialog() {
        openBottle();
        view(R.id.wares_txt_gross_value).performClick();
        AppTestSupport.latestDialog().findViewById(R.id.dialog_input_cancel).performClick();
        view(R.id.wares_txt_gross_value).performClick();
        return shown(CostDialog.class);
    }

    @Test
    public void costDialogSwitchesChannelAndSavesCost() throws Exception {
        CostDialog cost = openCostDialog();
        // The price field starts with the page's list price.
        assertEquals("18.99", field(cost, R.id.cost_et_price));
        type(cost, R.id.cost_et_price, "20");
        type(cost, R.id.cost_et_cost, "5");
        // Switching to MFN recalculates with channel MerchantFulfilled and the typed price and
        // cost. The wait ends when the profit field shows the backend's net for those inputs.
        cost.findViewById(R.id.cost_rb_mfn).performClick();
        String mfn = money(fees("MerchantFulfilled", "20", "5"));
        waitUntil(() -> field(cost, R.id.cost_et_profit).equals(mfn));

        cost.findViewById(R.id.cost_btn_save).performClick();
        waitUntil(() -> !cost.isShowing());
        // Saving sends exactly one AddCost with the typed values, closes the dialog, puts the MFN
        // net on the page and stores the list price in PrivateProperty.
        List<Map<String, String>> saved = records("AddCost");
        assertEquals(1, saved.size());
        assertEquals("P-1002", saved.get(0).get("productid"));
        assertEquals("5", saved.get(0).get("buycost"));
        assertEquals("20", saved.get(0).get("listprice"));
        assertEquals(mfn, text(R.id.wares_txt_gross_value));
        assertEquals("Net", text(R.id.wares_txt_gross_key));
        assertEquals("20", PrivateProperty.getInstance().getKeyValue(PrivateProperty.KEY_LIST_PRICE));
    }

    @Test
    public void costDialogSaveWithUnparsablePriceHidesItsProgress() throws Exception {
        CostDialog cost = openCostDialog();
        // "." can't be parsed as a number, yet the save is still sent once. The progress dialog it
        // showed is hidden again while CostDialog stays open.
        type(cost, R.id.cost_et_price, ".");
        cost.findViewById(R.id.cost_btn_save).performClick();
        Dialog progress = AppTestSupport.latestDialog();
        waitUntil(() -> records("AddCost").size() == 1);
        waitUntil(() -> !progress.isShowing());
        assertTrue(cost.isShowing());
    }

    /** P-1004 sells at $1,249.50: the grouping comma reaches every price that is parsed. */
    @Test
    public void pricesOfAThousandOrMoreRecalculate() throws Exception {
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        AppTestSupport.imeSearch(activity, "Piano");
        AppTestSupport.waitProduct(activity);
        // Four expected nets, all at list price 1249.5: Fba with costs 100, 200 and 300, then
        // MerchantFulfilled with 400.
        String[] net = new String[4];
        for (int i = 0; i < 4; i++) {
            net[i] = money(call("Calculator", "GET", "asin", "B01GPIANO8", "channelType", i < 3 ? "Fba" : "MerchantFulfilled",
                    "listPrice", "1249.5", "purchasedPrice", (i + 1) + "00", "accesskey", user.getAccessKey()).getJSONObject("fees"));
        }
        view(R.id.wares_txt_gross_value).performClick();
        Dialog input = AppTestSupport.latestDialog();
        type(input, R.id.dialog_input_num, "100");
        input.findViewById(R.id.dialog_input_done).performClick();
        waitUntil(() -> text(R.id.wares_txt_gross_value).equals(net[0]));
        // Each buy opens BuyDialog with the grouped price "1,249.50". Saving it with a new cost
        // must recalculate the page's net, so that text has to be parsed despite its comma.
        for (int i = 1; i < 3; i++) { // the first buy and a later one
            view(R.id.wares_btn_buy).performClick();
            BuyDialog buy = shown(BuyDialog.class);
            assertEquals("1,249.50", field(buy, R.id.buy_et_price));
            type(buy, R.id.buy_et_cost, (i + 1) + "00");
            buy.findViewById(R.id.buy_btn_save).performClick();
            String expected = net[i];
            waitUntil(() -> text(R.id.wares_txt_gross_value).equals(expected));
        }
        // With a cost already set, tapping the gross value opens CostDialog directly.
        view(R.id.wares_txt_gross_value).performClick();
        CostDialog cost = shown(CostDialog.class);
        type(cost, R.id.cost_et_cost, "400");
        cost.findViewById(R.id.cost_rb_mfn).performClick();
        waitUntil(() -> field(cost, R.id.cost_et_profit).equals(net[3]));
    }

    @Test
    public void costFieldKeepsItsLeadingDollar() {
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        CostEditTextView cost = new CostEditTextView(activity);
        // Text is inserted at the cursor as typing would. The dollar sign stays first after being
        // deleted and comes back after a clear.
        cost.getText().insert(cost.getSelectionStart(), "5");
        cost.getText().insert(cost.getSelectionStart(), "7");
        assertEquals("$57", cost.getText().toString());
        cost.getText().delete(0, 1);
        assertEquals("$57", cost.getText().toString());
        cost.getText().clear();
        cost.getText().insert(cost.getSelectionStart(), "9");
        assertEquals("$9", cost.getText().toString());
    }

    @Test
    public void costDialogEmptyFields() throws Exception {
        CostDialog cost = openCostDialog();
        type(cost, R.id.cost_et_price, "");
        // With a field empty no recalculation (and so no progress dialog) starts.
        cost.findViewById(R.id.cost_rb_mfn).performClick();
        cost.findViewById(R.id.cost_rb_fba).performClick();
        // The cost dialog is still the newest dialog, so neither channel switch showed a progress
        // dialog.
        assertSame(cost, AppTestSupport.latestDialog());

        cost.findViewById(R.id.cost_btn_save).performClick();
        // Saving with the price emptied still sends AddCost, with 0 for both values, and leaves
        // both fields showing 0.
        waitUntil(() -> !cost.isShowing());
        Map<String, String> saved = records("AddCost").get(0);
        assertEquals("0", saved.get("buycost"));
        assertEquals("0", saved.get("listprice"));
        assertEquals("0", field(cost, R.id.cost_et_price));
        assertEquals("0", field(cost, R.id.cost_et_cost));
    }

    @Test
    public void buyAddsToBuyList() throws Exception {
        openBottle();
        view(R.id.wares_btn_buy).performClick();
        Dialog buy = AppTestSupport.latestDialog();
        assertTrue(buy instanceof BuyDialog);
        // A new buy starts at quantity 1.
        assertEquals("1", field(buy, R.id.buy_et_quantity));
        type(buy, R.id.buy_et_quantity, "3");
        type(buy, R.id.buy_et_cost, "4.5");
        buy.findViewById(R.id.buy_btn_save).performClick();
        waitUntil(() -> !buy.isShowing());
        Map<String, String> r = records("AddToBuyList").get(0);
        assertEquals("P-1002", r.get("productid"));
        // Quantity is sent as a float's text, along with the typed cost and the page's list price.
        // The item also enters BuyListLogic, and the page's buy badge shows its quantity.
        assertEquals("3.0", r.get("quantity"));
        assertEquals("4.5", r.get("buycost"));
        assertEquals("18.99", r.get("listprice"));
        BuyItem item = BuyListLogic.getInstance().getBuyItems().get(0);
        assertEquals(ASIN, item.getAsin());
        assertEquals(3f, item.getQuantity(), 0);
        assertEquals("x3", text(R.id.wares_btn_buy_num));
    }

    @Test
    public void suppliersListChooseAndAdd() throws Exception {
        // The supplier is posted first so the list has exactly one entry to wait for.
        call("Supplier", "POST", "supplier", "Acme", "accesskey", user.getAccessKey());
        openBottle();
        view(R.id.wares_btn_buy).performClick();
        BuyDialog buy = shown(BuyDialog.class);
        buy.findViewById(R.id.buy_btn_supplier).performClick();
        SupplierDialog suppliers = shown(SupplierDialog.class);
        ListView list = suppliers.findViewById(R.id.supplier_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Acme", list.getAdapter().getItem(0));
        // Picking the row closes SupplierDialog, shows the name in BuyDialog and stores it in
        // PrivateProperty as the supplier.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(suppliers.isShowing());
        assertEquals("Acme", field(buy, R.id.buy_txt_supplier));
        assertEquals("Acme", PrivateProperty.getInstance().getKeyValue(PrivateProperty.KEY_SUPPLIER));

        buy.findViewById(R.id.buy_btn_supplier).performClick();
        shown(SupplierDialog.class).findViewById(R.id.supplier_add).performClick();
        AddSupplierDialog add = shown(AddSupplierDialog.class);
        // Saving an empty name only shows the suppLiererror toast.
        add.findViewById(R.id.add_supplier_btn_save).performClick();
        assertEquals(activity.getString(R.string.suppLiererror), AppTestSupport.latestToast());
        assertSame(add, AppTestSupport.latestDialog()); // no request, so no progress dialog
        type(add, R.id.add_supplier_et_name, "Beta");
        add.findViewById(R.id.add_supplier_btn_save).performClick();
        waitUntil(() -> activity.getString(R.string.suppLiertrue).equals(AppTestSupport.latestToast()));
        // The backend now lists both suppliers, in the order they were added.
        assertEquals("[\"Acme\",\"Beta\"]",
                call("Supplier", "GET", "accesskey", user.getAccessKey()).getJSONArray("suppliers").toString());
    }

    @Test
    public void buyDialogQuantityDateAndSupplierRules() throws Exception {
        activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        BuyDialog buy = new BuyDialog(activity);
        long when = new GregorianCalendar(2023, Calendar.MARCH, 15, 13, 45).getTimeInMillis();
        float[] quantities = {0f, 2.5f, 3f};
        String[] shows = {"1", "2.5", "3"};
        for (int i = 0; i < 3; i++) {
            // setData shows a zero quantity as 1, 2.5 with its decimal and 3 without one, and a
            // null supplier as NOT SET.
            buy.setData(new BuyDialogBean(quantities[i], 0f, "$9.99", when, null, "P-1002", ASIN), null);
            assertEquals(shows[i], field(buy, R.id.buy_et_quantity));
        }
        assertEquals("NOT SET", field(buy, R.id.buy_txt_supplier));
        assertEquals("Wed,Mar 15 2023", field(buy, R.id.buy_txt_date));
        BuyDialogBean[] saved = new BuyDialogBean[1];
        buy.setOnEventListener(b -> saved[0] = b);
        buy.show();
        // "abc" can't be parsed, so the listener gets quantity 0 even though 1 was shown. The null
        // supplier arrives as an empty string, and the date keeps only its day.
        type(buy, R.id.buy_et_quantity, "abc");
        buy.findViewById(R.id.buy_btn_save).performClick();
        waitUntil(() -> saved[0] != null);
        assertEquals(0f, saved[0].getQuantity(), 0);
        assertEquals("", saved[0].getSupplier());
        assertEquals(new GregorianCalendar(2023, Calendar.MARCH, 15).getTimeInMillis(), saved[0].getDate());
        // The save also reached the backend, with the quantity sent as "0.0".
        assertEquals("0.0", records("AddToBuyList").get(0).get("quantity"));
    }
}
