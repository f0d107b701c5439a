/*
 * Checks the JSON parsers from ParserFactory and the static ApiCache. The parser tests feed real
 * backend replies, then hand-written bodies with fields missing or of the wrong kind, then bodies
 * no parser accepts. ApiCache is shared with the rest of the run, so each cache test builds its
 * keys from System.nanoTime() and rebuilds expected bytes with random(n) instead of keeping
 * copies. A plain Application is configured, so the app's own Application class is not started.
 */
package com.inventory;

import static com.inventory.AppTestSupport.call;
import static com.lansanix.core.parser.ParserFactory.PARSER_CLAZZ.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.lansanix.api.tools.ApiCache;
import com.lansanix.bean.Fees;
import com.lansanix.bean.OfferListings;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Register;
import com.lansanix.bean.ShippingTaxRate;
import com.lansanix.bean.User;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.parser.ParserFactory;
import com.lansanix.core.parser.ParserFactory.PARSER_CLAZZ;
import com.lansanix.core.parser.ParserFactory.PARSER_STYLE;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** Rules under the API engine: the JSON parsers and ApiCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersCacheTest {

    /**
     * body may be a JSONObject or a String, since toString gives the JSON text either way; a null
     * body reaches the parser as null bytes.
     */
    private static <T> T parse(PARSER_CLAZZ c, Object body) {
        byte[] data = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        return ParserFactory.getParser(PARSER_STYLE.JSON, c).parser(data);
    }

    @Test
    public void parsersReadBackendRepliesAndDefaultMissingFields() throws Exception {
        // A fresh email is registered and logged in so the parsed access key can be compared with
        // the raw reply's.
        String email = AppTestSupport.newEmail();
        call("Register", "POST", "email", email, "password", "pw1");
        JSONObject login = call("login", "POST", "email", email, "password", "pw1");
        String key = login.getString("accesskey");
        PageBean<User> user = parse(LOGIN, login);
        assertEquals(1, user.getStatus());
        assertEquals(key, user.getData().getAccessKey());
        PageBean<List<WaresItem>> found = parse(SEARCH, call("Search", "GET", "keyword", "in", "accesskey", key));
        assertEquals(3, found.getData().size());
        PageBean<OfferListings> offers =
                parse(OFFERS, call("GetOfferListings", "GET", "asin", "B07QXV6N1L", "accesskey", key));
        assertEquals("P-1002", offers.getData().getProductid());
        assertEquals(5, offers.getData().getOffers().size());
        JSONObject calc = call("Calculator", "GET", "asin", "B07QXV6N1L", "channelType", "Fba",
                "listPrice", "30", "purchasedPrice", "10", "accesskey", key);
        PageBean<Fees> fees = parse(CALCULATOR, calc);
        // The comparison uses a tolerance because the parsed netprofit is a float and the raw one
        // a double.
        assertEquals(calc.getJSONObject("fees").getDouble("netprofit"), fees.getData().getNetprofit(), 0.001);
        PageBean<List<String>> sup = parse(GET_SUPPLIER, call("Supplier", "POST", "supplier", "Acme", "accesskey", key));
        assertEquals(Arrays.asList("Acme"), sup.getData());

        // Missing fields: status 0, "" strings, NaN doubles, data unset when its array/object is missing.
        user = parse(LOGIN, "{}");
        assertEquals(0, user.getStatus());
        assertEquals("", user.getErrorMsg());
        assertEquals("", user.getData().getPrivateKey());
        assertNull(((PageBean<?>) parse(SEARCH, "{\"status\":1}")).getData());
        // The non-object element 3 is skipped rather than failing the parse, and a listing without
        // prices gets NaN.
        found = parse(SEARCH, "{\"listings\":[{\"Title\":\"T\"},3]}");
        assertEquals(1, found.getData().size());
        assertTrue(Double.isNaN(found.getData().get(0).getCompetitivePriceNew()));
        offers = parse(OFFERS, "{}");
        assertEquals("", offers.getData().getTier());
        assertNull(offers.getData().getOffers());
        offers = parse(OFFERS, "{\"offers\":[{\"ItemCondition\":\"New\"},\"x\"]}");
        assertEquals(1, offers.getData().getOffers().size());
        assertTrue(Double.isNaN(offers.getData().getOffers().get(0).getLandedPriceAmount()));
        fees = parse(CALCULATOR, "{\"fees\":{\"netprofit\":\"3.75\"}}");
        // A number given as text is still read, and missing fee fields do not share one default:
        // weightbased becomes -1 and commission 0.
        assertEquals(3.75f, fees.getData().getNetprofit(), 0);
        assertEquals(-1f, fees.getData().getWeightbased(), 0);
        assertEquals(0f, fees.getData().getCommission(), 0);
        assertNull(((PageBean<?>) parse(CALCULATOR, "{\"status\":1}")).getData());
        sup = parse(GET_SUPPLIER, "{\"suppliers\":[\"A\",null,\"B\"]}");
        assertEquals(Arrays.asList("A", "B"), sup.getData());
        assertNull(((PageBean<?>) parse(GET_SUPPLIER, "{\"status\":1}")).getData());
        PageBean<ShippingTaxRate> rates = parse(SHIPPING_TAX_RATE, "{}");
        assertTrue(Double.isNaN(rates.getData().getShippingrate()) && Double.isNaN(rates.getData().getTaxrate()));
        assertEquals("", ((PageBean<Register>) parse(REGISTER, "{}")).getData().getSuccessalert());
        assertEquals("", ((PageBean<String>) parse(RESET_PASSWORD, "{}")).getData());
        PageBean<?> none = parse(NULL, "{\"status\":2}");
        assertEquals(2, none.getStatus());
        assertNull(none.getData());
    }

    @Test
    public void badBodiesGiveNullAndXmlHasNoParser() {
        for (PARSER_CLAZZ c : PARSER_CLAZZ.values()) {
            assertNull(c + " xml", ParserFactory.getParser(PARSER_STYLE.XML, c));
            for (String bad : new String[] {null, "", "not json", "[1]"}) {
                // A top-level array is refused like text that isn't JSON, because every parser
                // needs a JSON object.
                assertNull(c + " " + bad, parse(c, bad));
            }
        }
    }

    /**
     * Seeding with n makes the bytes depend only on n, so random(20) always returns the same array
     * and entries of different sizes never share content.
     */
    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void apiCacheExpiresUpdatesAndEvictsSoonestExpiring() throws Exception {
        String k = "k" + System.nanoTime();
        // The third argument is a lifetime in milliseconds: the 200 ms entry reads back at once
        // but is gone after the 250 ms sleep. The second update of k replaced its first data.
        ApiCache.updateCache(k + "short", random(10), 200);
        ApiCache.updateCache(k, random(10), 60000);
        ApiCache.updateCache(k, random(20), 60000);
        assertArrayEquals(random(20), ApiCache.getCachedData(k));
        assertArrayEquals(random(10), ApiCache.getCachedData(k + "short"));
        Thread.sleep(250);
        assertNull(ApiCache.getCachedData(k + "short"));

        // Three incompressible 400 KB entries pass the 1 MB limit: only the soonest-expiring goes.
        ApiCache.updateCache(k + "a", random(400000), 60000);
        // Sizes differ by one byte so each entry gets its own content. b has the shortest
        // lifetime, 10 s, so it is the one evicted once c arrives.
        ApiCache.updateCache(k + "b", random(400001), 10000);
        ApiCache.updateCache(k + "c", random(400002), 30000);
        assertNull(ApiCache.getCachedData(k + "b"));
        assertArrayEquals(random(400000), ApiCache.getCachedData(k + "a"));
        assertArrayEquals(random(400002), ApiCache.getCachedData(k + "c"));
        ApiCache.updateCache(k + "a", new byte[1], 1); // shrink them again for later tests
        ApiCache.updateCache(k + "c", new byte[1], 1);
    }

    /** A read that found the entry expired must not remove it once another thread refreshed it. */
    @Test
    public void apiCacheExpiredReadKeepsARefreshMadeMeanwhile() throws Exception {
        String k = "r" + System.nanoTime();
        // A 1 ms lifetime and a 5 ms sleep make the entry expired before the reader starts.
        ApiCache.updateCache(k, random(10), 1);
        Thread.sleep(5);
        CountDownLatch logged = new CountDownLatch(1), refreshed = new CountDownLatch(1);
        PrintStream old = ShadowLog.stream;
        // The reader stops in its timeout log line, after its expiry check, until the refresh is in.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("cache timeout!!!") && line.contains(k)) {
                    logged.countDown();
                    try {
                        refreshed.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            Thread reader = new Thread(() -> ApiCache.getCachedData(k));
            reader.start();
            logged.await();
            // The refresh lands while the reader is parked; counting down refreshed releases it,
            // and join waits for its read to finish.
            ApiCache.updateCache(k, random(20), 60000);
            refreshed.countDown();
            reader.join();
        } finally {
            // The earlier log stream is restored even when the test fails.
            ShadowLog.stream = old;
        }
        assertArrayEquals(random(20), ApiCache.getCachedData(k));
    }
}
