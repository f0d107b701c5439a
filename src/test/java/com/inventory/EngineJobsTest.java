/*
 * Robolectric tests for the app's HTTP layer. They cover HttpApiClient run states, the retry and
 * cache rules of HttpApiEngine and GlobalApiTask, the UTC time in the buy-list form, and image
 * loading through ImageLoaderEngine. A local HttpServer, started before each test, answers every
 * path with "hit N", where N counts the hits on that path, and varies the status code and headers
 * by path. The Task subclass points an AbsMainApiTask at that server and records the reply and the
 * thread that delivered it. The image tests take real image URLs from the shared backend's search
 * reply.
 */
package com.inventory;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.inventory.activity.view.AsyncLoaderImageView;
import com.lansanix.api.HttpApiClient;
import com.lansanix.api.HttpApiEngine;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.bitmap.BitmapCacheEngine;
import com.lansanix.bitmap.ImageLoaderEngine;
import com.lansanix.bitmap.ImageTask2ViewBkg;
import com.lansanix.config.AppFuncConfig;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.ApiConstant;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddToBuyListControllerTask;
import com.lansanix.core.task.SearchWaresListTask;
import com.lansanix.http.HttpWrapper;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.GeneralUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

/** Jobs 20 (images) and 21 (API engine), and the HTTP client / engine rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

    /**
     * A new server is created per test on a free port and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * A concurrent map, because the server's own thread updates the counters while the test thread
     * reads them.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    /** Counts hits per path. /flakyN fails (redirect to a bad URI, run state 4) for its first N hits. */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The count includes this hit, so the first request to a path gets "hit 1". getPath
            // drops the query, so every /cached?n=... request counts under /cached.
            int n = hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = ("hit " + n).getBytes(StandardCharsets.UTF_8);
            int code = path.equals("/missing") ? 404 : path.equals("/empty") ? 204 : 200;
            // substring(6) is the number after "/flaky": /flaky3 fails hits 1 to 3 and answers hit
            // 4 normally, while /flaky99 fails every attempt the engine makes.
            if (path.startsWith("/flaky") && n <= Integer.parseInt(path.substring(6))) {
                code = 302;
                ex.getResponseHeaders().set("Location", "http://[bad");
            }
            if (path.equals("/gzip")) {
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(b)) {
                    gz.write("zipped reply".getBytes(StandardCharsets.UTF_8));
                }
                body = b.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            if (path.equals("/badgzip")) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip"); // but the body is plain
            }
            // A 204 must carry no body. Passing -1 to sendResponseHeaders declares no body,
            // whereas 0 would mean chunked, so every empty body takes the -1 path.
            if (code == 204) {
                body = new byte[0];
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The first image test turns downloading on, and the flag is static, so it is reset after
        // every test.
        AppFuncConfig.FUNCTION_DOWNLOAD_BITMAP = false;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A minimal API task with no POST form, a fixed URL and cache life, and a request method
     * passed through as given. perform records the reply and its thread, so tests can poll got and
     * check that delivery happened on the main thread.
     */
    private static class Task extends AbsMainApiTask {
        final String url;
        final long life;
        final AtomicReference<ApiResponse> got = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();

        Task(String url, long life, int method) {
            this.url = url;
            this.life = life;
            setRequestMethod(method);
        }

        @Override public String getUrl() { return url; }
        @Override public List<NameValuePair> getPostForm() { return null; }
        @Override public String getTaskName() { return "test"; }
        @Override public long getCacheLife() { return life; }

        @Override
        public void perform(ApiResponse rep) {
            thread.set(Thread.currentThread());
            got.set(rep);
        }
    }

    private static String imageUrl(String keyword) throws Exception {
        // Signs in a fresh user, passes its accesskey to the backend's Search, and takes the first
        // listing's ImageUrl.
        String key = AppTestSupport.signIn().getAccessKey();
        return AppTestSupport.call("Search", "GET", "keyword", keyword, "accesskey", key)
                .getJSONArray("listings").getJSONObject(0).getString("ImageUrl");
    }

    @Test
    public void imagesArriveOnMainThreadAndAreCachedWhenEnabled() throws Exception {
        String url = imageUrl("Chess");
        AsyncLoaderImageView img = new AsyncLoaderImageView(RuntimeEnvironment.getApplication());
        // Requesting 32 by 32 and then checking the bitmap width shows that the loader scales the
        // image to the requested size.
        img.load(url, 32, 32);
        AppTestSupport.waitUntil(() -> img.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        View v = new View(RuntimeEnvironment.getApplication());
        ImageTask2ViewBkg bkg = new ImageTask2ViewBkg(v, url);
        ImageLoaderEngine.LoadImageSuccess l = bkg.getListener();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // Wrapping the original listener records the delivery thread while still letting that
        // listener set the view's background.
        bkg.setListener((b, task) -> {
            thread.set(Thread.currentThread());
            l.loadSuccess(b, task);
        });
        assertTrue(ImageLoaderEngine.getInstance().addTask(bkg) > 0);
        AppTestSupport.waitUntil(() -> v.getBackground() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNotNull(((BitmapDrawable) v.getBackground()).getBitmap());

        // With downloading on, the loaded image is also written to the picture cache under the MD5
        // of its url. Deleting the file first proves that this load wrote it.
        AppFuncConfig.FUNCTION_DOWNLOAD_BITMAP = true;
        String bottle = imageUrl("Bottle");
        File file = new File(GlobalVariable.getInstance().getPicCachePath(),
                GeneralUtils.getImageNameFromUrl(bottle));
        file.delete();
        AsyncLoaderImageView img2 = new AsyncLoaderImageView(RuntimeEnvironment.getApplication());
        img2.load(bottle, 20, 20);
        AppTestSupport.waitUntil(() -> img2.getDrawable() != null);
        assertTrue(file.length() > 0);
        // The memory cache is keyed by the cached file's absolute path, not by the url.
        assertNotNull(BitmapCacheEngine.getInstance().getBitmapFromMemCache(file.getAbsolutePath()));
    }

    @Test
    public void apiCallsParseOnMainThreadAndCacheUntilExpiry() throws Exception {
        AppTestSupport.signIn();
        // HOST_URI equals the property that AppTestSupport set, so the search goes to the shared
        // backend.
        assertEquals(System.getProperty("inventory.api.host"), ApiConstant.HOST_URI);
        AtomicReference<PageBean<List<WaresItem>>> bean = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        GlobalApiTask.i().search("Chess", new SearchWaresListTask.CallBack() {
            @Override
            public void onSuccess(ApiTaskInfo info, PageBean<List<WaresItem>> b) {
                thread.set(Thread.currentThread());
                bean.set(b);
            }

            @Override
            public void onError(ApiTaskInfo info, CommonError error) {
                fail(String.valueOf(error));
            }
        });
        AppTestSupport.waitUntil(() -> bean.get() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("Wooden Folding Chess Set", bean.get().getData().get(0).getTitle());

        // A cache life of 1 s: the second call is served from ApiCache, the third fetches again.
        String u = url("/cached?n=" + System.nanoTime());
        Task[] t = new Task[3];
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                // 1100 ms is longer than the 1000 ms cache life, so the entry stored by the first
                // call has expired when the third call starts.
                Thread.sleep(1100);
            }
            // A fresh local per iteration is effectively final, so the waitUntil lambda can
            // capture it.
            Task task = t[i] = new Task(u, 1000, 0);
            GlobalApiTask.i().addCustomTask(task);
            AppTestSupport.waitUntil(() -> task.got.get() != null);
            assertSame(Looper.getMainLooper().getThread(), task.thread.get());
        }
        assertEquals("hit 1", new String(t[1].got.get().getContents(), StandardCharsets.UTF_8));
        assertEquals("cached", t[1].got.get().getHttpReason());
        assertEquals("hit 2", new String(t[2].got.get().getContents(), StandardCharsets.UTF_8));
        // Two server hits for three calls confirms that the second call was answered from the
        // cache.
        assertEquals(2, hits.get("/cached").get());
    }

    @Test
    public void clientRunStates() {
        // A request to port 1 that cannot connect gives run state 3.
        ApiResponse r = HttpApiClient.doRequest(new Task("http://127.0.0.1:1/", 0, 0), 2000, 2000);
        assertEquals(3, r.getRunState());
        // Method 7 gives run state 2 with no HTTP code, and the missing hit counter shows that
        // nothing reached the server.
        r = HttpApiClient.doRequest(new Task(url("/x"), 0, 7), 2000, 2000);
        assertEquals(2, r.getRunState());
        assertEquals(0, r.getHttpCode());
        assertNull(hits.get("/x"));
        r = HttpApiClient.doRequest(new Task(url("/missing"), 0, 0), 2000, 2000);
        // An HTTP error still counts as a completed run, state 1, with both the code and the body
        // kept.
        assertEquals(1, r.getRunState());
        assertEquals(404, r.getHttpCode());
        assertEquals("hit 1", new String(r.getContents(), StandardCharsets.UTF_8));
        // The app asks for gzip on every request; a few gzip replies in a row must all be decoded.
        for (int i = 0; i < 3; i++) {
            // The server sends a compressed body with Content-Encoding gzip, and the client must
            // return the decompressed text each time.
            r = HttpApiClient.doRequest(new Task(url("/gzip"), 0, 0), 2000, 2000);
            assertEquals("gzip reply " + i, 1, r.getRunState());
            assertEquals("zipped reply", new String(r.getContents(), StandardCharsets.UTF_8));
        }
    }

    /** A failed read must hand its connection back: with two per host, the third would wait and fail. */
    @Test
    public void clientHandsBackTheConnectionOfAnUnreadableGzipReply() {
        for (int i = 0; i < 3; i++) {
            // The body claims gzip but is plain, so every read ends in run state 4. The 2000 ms
            // timeouts bound how long a third request would block if a connection were kept.
            assertEquals(4, HttpApiClient.doRequest(new Task(url("/badgzip"), 0, 0), 2000, 2000).getRunState());
        }
    }

    @Test
    public void clientReadsAReplyWithoutBodyAsEmpty() {
        // Method 3 with a 204 reply gives run state 1 and a non-null, zero-length content array.
        ApiResponse r = HttpApiClient.doRequest(new Task(url("/empty"), 0, 3), 2000, 2000);
        assertEquals(1, r.getRunState());
        assertEquals(204, r.getHttpCode());
        assertEquals(0, r.getContents().length);
    }

    @Test
    public void buyListPurchaseTimeIsSentInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // At GMT+02:00 local time differs from UTC: 1500 ms after the epoch is 02:00:01.500
        // locally, but the form's fifth value must read 00:00:01.500Z.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            List<NameValuePair> form = new AddToBuyListControllerTask("P-1", "1", "1", "2", 1500).getPostForm();
            assertEquals("1970-01-01T00:00:01.500Z", form.get(4).getValue());
        } finally {
            // Restoring the default zone in finally keeps the change from reaching later tests,
            // even when the assert fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void engineRetriesFailuresUpToFourTimesButNotHttpErrors() {
        HttpApiEngine engine = new HttpApiEngine();
        // A separate engine instead of the app-wide one, so only these three tasks hit the
        // counters; unInit in finally stops it even when a wait times out.
        engine.init(true);
        try {
            Task flaky = new Task(url("/flaky3"), 0, 0);
            Task dead = new Task(url("/flaky99"), 0, 0);
            Task missing = new Task(url("/missing"), 0, 0);
            engine.addTask(flaky);
            engine.addTask(dead);
            engine.addTask(missing);
            AppTestSupport.waitUntil(() -> flaky.got.get() != null && dead.got.get() != null
                    && missing.got.get() != null);
            // flaky3 fails three times and its fourth attempt succeeds with "hit 4". flaky99 fails
            // all four attempts, so it is hit exactly four times and delivers a failing state. The
            // 404 is a completed HTTP reply, so it is not retried and is hit once.
            assertEquals(1, flaky.got.get().getRunState());
            assertEquals("hit 4", new String(flaky.got.get().getContents(), StandardCharsets.UTF_8));
            assertNotEquals(1, dead.got.get().getRunState());
            assertEquals(4, hits.get("/flaky99").get());
            assertEquals(404, missing.got.get().getHttpCode());
            assertEquals(1, hits.get("/missing").get());
        } finally {
            engine.unInit();
        }
    }

    /** A task queued before start: the workers start only once the HTTP client is set. */
    @Test
    public void imageTaskQueuedBeforeStartIsDelivered() throws Exception {
        String url = imageUrl("Chess");
        // Reflection builds a loader separate from the shared getInstance() one, with nothing
        // started yet.
        Constructor<ImageLoaderEngine> c = ImageLoaderEngine.class.getDeclaredConstructor();
        c.setAccessible(true);
        ImageLoaderEngine loader = c.newInstance();
        View v = new View(RuntimeEnvironment.getApplication());
        // The task is queued before start, so its delivery depends on start picking up tasks that
        // are already waiting.
        assertTrue(loader.addHighTask(new ImageTask2ViewBkg(v, url)) > 0);
        // Holds the HTTP client's lock for 300 ms, so start waits for the client as on a slow device.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (HttpWrapper.class) {
                held.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }).start();
        // await ensures the other thread holds the HttpWrapper lock before start is called, so
        // start must wait the full hold for the HTTP client.
        held.await();
        loader.start(RuntimeEnvironment.getApplication());
        try {
            AppTestSupport.waitUntil(() -> v.getBackground() != null);
        } finally {
            // The loader is stopped in finally so it is shut down even when the wait for the
            // background times out.
            loader.stop();
        }
    }
}
