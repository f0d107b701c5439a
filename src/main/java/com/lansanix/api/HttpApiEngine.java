/*
 * Queues API tasks and runs them on two worker threads that poll a shared list. addTask numbers
 * each task and appends it. Each worker removes the head under the list's lock, sleeps 10 ms when
 * the list is empty, and leaves its loop once unInit sets the exit flag. A task with a positive
 * cache life is first looked up in ApiCache by URL; otherwise it is fetched with up to four
 * attempts, and a 200 reply is cached. The result goes to the task's perform: through the Handler
 * made in init for UI-safe tasks, or directly on the worker otherwise.
 */
package com.lansanix.api;

import android.os.Handler;
import android.os.Message;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.tools.ApiCache;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HttpApiEngine {

    public static final String TAG = "HttpEngine";

    private Handler uiHandler = null;

    /**
     * Last issued task id; it starts at 0, so the first task gets 1, and it is bumped only inside
     * addTask's lock on the queue.
     */
    private int taskCurrentId = 0;

    /**
     * Number of worker threads init starts.
     */
    private static final int API_TASK_NUM = 2;

    /**
     * 引擎线程池
     */
    private Thread[] ApiPool = new Thread[API_TASK_NUM];

    /**
     * 引擎线程池中的运行Action
     * 
     **/
    private class ApiRunnable implements Runnable {

        final HttpApiEngine engine;

        private ApiRunnable(HttpApiEngine engine) {
            this.engine = engine;
        }

        @Override
        public void run() {

            Logger.i(TAG, "ApiRunnable thread:" + Thread.currentThread().getName());

            // exitFlag is volatile, so each worker sees unInit's write at its next check; a task
            // already running finishes first, and tasks still queued stay in the list.
            while (!engine.exitFlag) {

                // 1.执行：弹出，其他网络相关接口
                final AbsApiTask apiTask = engine.getWaitTask();

                if (apiTask != null) {
                    runTask(apiTask);
                }
                else {
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        public void runTask(AbsApiTask task) {
            Logger.i(TAG,
                    "runTask taskId:" + task.getTaskId() + ", Name:" + task.getTaskName()
                            + " , url:" + task.getUrl());

            int retryLimit = 4;

            ApiResponse scResponse = null;
            byte[] cachedData;
            // The cache is consulted only when the task's cache life is positive. A hit is
            // presented as HTTP 200 with run state 1 and reason "cached", so the task sees a
            // successful reply.
            if (task.getCacheLife() > 0
                    && (cachedData = ApiCache.getCachedData(task.getUrl())) != null) {
                // 1.从缓存中直接取值
                scResponse = new ApiResponse();
                scResponse.setHttpCode(200);
                scResponse.setContents(cachedData);
                scResponse.setRunState(1);
                scResponse.setHttpReason("cached");
            }
            else {
                int retryIndex = 0;

                do {
                    // 2.从服务器中获取数据，10秒连接，10秒读超时
                    scResponse = HttpApiClient.doRequest(task, 10 * 1000, 10 * 1000);
                    retryIndex++;

                } while (retryIndex < retryLimit &&
                        (scResponse == null || scResponse.getRunState() != 1));

                // Only HTTP 200 replies are cached, under the URL, for the task's cache life in
                // milliseconds, using the contents of the last attempt.
                if (task.getCacheLife() > 0 && scResponse != null
                        && scResponse.getHttpCode() == 200) {
                    // 3.添加缓存
                    ApiCache.updateCache(task.getUrl(), scResponse.getContents(),
                            task.getCacheLife());
                }
            }

            if (scResponse != null) {
                task.setSCResponse(scResponse);

                if (scResponse.getHttpCode() == 200 && scResponse.getContents() != null) {
                    Logger.i("--->UN xxxx Name: " + task.getTaskName()
                            + ", DEBUG JSON:" + new String(scResponse.getContents()));
                }

                // 4. 进行UI安全回调
                if (task.getIsUiSafe()) {
                    // If init ran without UI support, uiHandler is null and UI-safe tasks get no
                    // callback.
                    if (uiHandler != null) {
                        // The task itself rides in the message, and handleMessage matches the same
                        // code 9977 to call perform.
                        Message message = uiHandler.obtainMessage(9977, task);
                        uiHandler.sendMessage(message);
                    }
                }
                else {
                    // Without UI safety, perform runs on this worker thread before the worker
                    // polls for its next task.
                    task.perform(task.getSCResponse());
                }
            }

        }

    };

    /**
     * 是否需要退出
     */
    private volatile boolean exitFlag = false;

    /**
     * Api任务总队列
     */
    private List<AbsApiTask> apiTaskQueue = new ArrayList<AbsApiTask>();

    public HttpApiEngine() {

    }

    /**
     * Handler() binds to the calling thread's Looper and throws if that thread has none, so
     * UI-safe callbacks run on the thread that called init. The workers start either way.
     */
    public void init(boolean isUISafeSupport) {

        // 1. 建立UI线程回调消息函数
        if (isUISafeSupport) {

            uiHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    /*
                     * 为了保证线程安全性，我们将所有请求的回调在UI线程中执行，
                     */
                    switch (msg.what) {

                        case 9977:
                            AbsApiTask apiTask = (AbsApiTask) msg.obj;
                            if (apiTask != null) {
                                apiTask.perform(apiTask.getSCResponse());
                            }
                            break;

                    }

                }

            };

        }

        // 2.启动引擎
        for (int j = 0; j < ApiPool.length; j++) {
            // Each worker gets this engine, so all of them share one queue and one exit flag.
            ApiPool[j] = new Thread(new ApiRunnable(this));
            ApiPool[j].setName("ApiThread:" + j);
            ApiPool[j].start();
        }

    }

    public void unInit() {

        Logger.i(TAG, "unInit");
        // Only sets the flag: no thread is interrupted or joined, so each one stops after its
        // current sleep or task.
        exitFlag = true;

    }

    /**
     * Returns the new task id, or -1 for a null task. The id is assigned and the task appended
     * under one lock, so ids rise in queue order.
     */
    public int addTask(final AbsApiTask apiTask) {
        int addResult = -1;

        if (apiTask != null) {
            synchronized (apiTaskQueue) {
                // 1.加入
                apiTask.setTaskId(buildNewTaskId());

                apiTask.markInQueueTime();

                apiTaskQueue.add(apiTask);

                Logger.i(TAG,
                        "addTask taskId:" + apiTask.getTaskId() + ", name:" + apiTask.getTaskName()
                                + ", info:" + apiTask.toString());

                // 2.返回任务ID
                addResult = apiTask.getTaskId();
            }

        }

        return addResult;
    }

    private AbsApiTask getWaitTask() {

        synchronized (apiTaskQueue) {

            if (apiTaskQueue.size() > 0) {
                // Taking from index 0 makes the queue first-in, first-out.
                return apiTaskQueue.remove(0);
            }
            else {
                return null;
            }

        }
    }

    private int buildNewTaskId() {
        ++taskCurrentId;
        return taskCurrentId;
    }

}
