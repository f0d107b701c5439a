/*
 * Checks the rules under the list, export and shipping jobs directly on HistoryLogic, BuyListLogic
 * and CSVBuilder, plus one ShippingDialog opened outside the menu. setUp resets and signs in a
 * fresh user before each test. lists() flattens both lists into one string, so a single assertion
 * checks order and content. The item, dialog and text helpers and the two ASINs come from
 * ListsMenuJobsTest.
 */
package com.inventory;

import static com.inventory.AppTestSupport.*;
import static com.inventory.ListsMenuJobsTest.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.dradelix.inventory.R;
import com.inventory.activity.ContentActivity;
import com.inventory.dialog.ShippingDialog;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.User;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.HistoryLogic;
import com.lansanix.utils.CSVBuilder;
import com.opencsv.CSVReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules under the history, buy list, CSV export and shipping jobs. */
@RunWith(RobolectricTestRunner.class)
public class LogicRulesTest {

    User user;
    HistoryLogic history = HistoryLogic.getInstance();
    BuyListLogic buy = BuyListLogic.getInstance();

    @Before
    public void setUp() throws Exception {
        reset();
        user = signIn();
    }

    /**
     * Every item shares cost 1, list price "9", time 0, an empty supplier and product id P-1, and
     * uses its ASIN as its title, so only ASIN and quantity tell items apart.
     */
    static BuyItem item(String asin, float quantity) {
        return new BuyItem(quantity, 1f, "9", 0, "", "P-1", asin, ware(asin, asin));
    }

    /**
     * History titles come first, then buy items as ASIN, "x" and the quantity cut to an int, so a
     * quantity of 2.5 would show as "x2".
     */
    String lists() {
        List<String> s = new ArrayList<>();
        history.getHistoryItems().forEach(w -> s.add(w.getTitle()));
        buy.getBuyItems().forEach(b -> s.add(b.getAsin() + "x" + (int) b.getQuantity()));
        return s.toString();
    }

    @Test
    public void newestFirstOneHistoryEntryPerAsinAndRemovalTakesFirstMatch() {
        history.addItem(ware(CHESS, "chess"));
        history.addItem(ware(BOTTLE, "bottle"));
        history.addItem(ware(CHESS, "chess again"));
        buy.addItem(item(CHESS, 1));
        buy.addItem(item(BOTTLE, 2));
        buy.addItem(item(CHESS, 3));
        // History ignores the second add of CHESS and keeps the first title, while the buy list
        // keeps duplicates, newest first. removeByAsin on the buy list takes only the newest CHESS
        // item, the x3 one.
        assertEquals("[bottle, chess, " + CHESS + "x3, " + BOTTLE + "x2, " + CHESS + "x1]", lists());
        buy.removeByAsin(CHESS);
        history.removeByAsin(CHESS);
        assertEquals("[bottle, " + BOTTLE + "x2, " + CHESS + "x1]", lists());
    }

    @Test
    public void listsFollowTheUserAndACorruptFileIsDropped() throws Exception {
        history.addItem(ware(CHESS, "chess"));
        buy.addItem(item(BOTTLE, 2));
        GlobalLogic.getInstance().logout();
        // Logout empties both lists in memory, and logging the same user back in reloads what was
        // saved.
        assertEquals("[]", lists());
        GlobalLogic.getInstance().login(user);
        assertEquals("[chess, " + BOTTLE + "x2]", lists());

        String dir = GlobalLogic.getInstance().getPrivateConfigPath();
        File h = new File(dir + "history.lis"), b = new File(dir + "buy.lis");
        Files.write(h.toPath(), "garbage".getBytes());
        Files.write(b.toPath(), "garbage".getBytes());
        // Both files in the private config directory now hold bytes that aren't a saved list. The
        // next login starts with empty lists and deletes both files.
        GlobalLogic.getInstance().login(user);
        assertEquals("[]", lists());
        assertFalse(h.exists() || b.exists());
    }

    @Test
    public void csvHasHeaderDollarPricesQuantityDayAndSupplier() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalVariable.getInstance().init(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        // A time late in the day checks that only the day reaches the DATE PURCHASED column.
        day.set(2024, Calendar.MARCH, 5, 23, 30);
        String path = CSVBuilder.getInstance().saveBuyList2CSV(Arrays.asList(new BuyItem(2, 4.5f, "19.99",
                day.getTimeInMillis(), "Acme", "P-1002", BOTTLE, ware(BOTTLE, "Bottle, 750ml"))));
        assertEquals(GlobalVariable.getInstance().getTempCache() + "buylist.csv", path);
        List<String[]> rows = new CSVReader(new FileReader(path)).readAll();
        assertEquals(2, rows.size());
        assertEquals("[ASIN, NAME, COST PRICE, LIST PRICE, QUANTITY, DATE PURCHASED, SUPPLIER]",
                Arrays.toString(rows.get(0)));
        // The comma in the title is quoted, so it reads back as one field. Cost keeps no trailing
        // zero ("$4.5"), list price gains a dollar sign, and quantity keeps its decimal.
        assertEquals("[" + BOTTLE + ", Bottle, 750ml, $4.5, $19.99, 2.0, 2024-03-05, Acme]",
                Arrays.toString(rows.get(1)));
    }

    @Test
    public void shippingSavesEmptiedValuesAsZeroWithoutSigns() throws Exception {
        call("ShippingTaxRate", "POST", "accesskey", user.getAccessKey(), "shippingrate", "3", "taxrate", "5");
        ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
        ShippingDialog d = new ShippingDialog(a);
        d.show();
        waitUntil(() -> text(d, R.id.shipping_txt_shipping).equals("$3.0"));
        input(R.id.shipping_btn_shipping, d, "");
        input(R.id.shipping_btn_salestax, d, "");
        // An emptied shipping field leaves just the dollar sign.
        assertEquals("$", text(d, R.id.shipping_txt_shipping));
        d.findViewById(R.id.shipping_btn_save).performClick();
        // a refused save toasts the server's message
        waitUntil(() -> toastShown() || rateIs(user, 0, 0));
        assertFalse(latestToast(), toastShown());
    }
}
