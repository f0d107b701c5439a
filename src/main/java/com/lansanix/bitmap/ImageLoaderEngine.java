/*
 * Runs image requests off the UI thread and hands each result back on the main thread. Callers
 * queue an ImageTask with addHighTask or addTask, and each task gets an id from getTaskId. start
 * launches worker threads that poll their queue and build the bitmap in doRun through getImage.
 * Each worker then posts an ImageDeliver to the main-looper handler, which calls the task's
 * listener. The two lists are shared by callers and workers, and each list is locked on itself.
 * start must run before any task is served, and stop ends the worker loops.
 */
package com.lansanix.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lansanix.config.AppFuncConfig;
import com.lansanix.http.HttpWrapper;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images on two thread pools. Four workers take from highImageQueue and one takes from
 * imgTaskQueue. Results are posted to the main thread.
 */
public class ImageLoaderEngine {
	
	
	private final static String TAG="BImageLoadEngine";
	
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static ImageLoaderEngine mImageLoaderEngine;
	
	private final static int HIGH_IMAGE_TASK_NUM = 4;

	private final static int LOW_IMAGE_TASK_NUM = 1;

	/**
	 * Only ever incremented. Its value modulo 500 decides, in run, when the old picture cache is
	 * cleared.
	 */
	private final AtomicInteger imageTaskCount = new AtomicInteger();
	
	/**
	 * Bound to the main looper so every listener runs on the UI thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * The last id handed out. Both queues draw from it, so an id is unique across them until the
	 * counter wraps.
	 */
	private int taskId;
	
	/**
	 * Marked volatile so that a stop call on one thread is seen by the worker loops on other
	 * threads.
	 */
	private volatile boolean exitFlag;
	
	/**
	 * Null until start runs. Workers use it for every download.
	 */
	private HttpWrapper http;
	
	/**
	 * The shared cache singleton. It only works after start has called init on it.
	 */
	BitmapCacheEngine bitmapCache = BitmapCacheEngine.getInstance();

	private Thread[] HighImagePool = new Thread[HIGH_IMAGE_TASK_NUM];
	
	private Thread[] LowImagePool = new Thread[LOW_IMAGE_TASK_NUM];
	
	/**
	 * The low-priority queue, served only by the single low worker. Each list also serves as its
	 * own lock.
	 */
	private List<ImageTask> imgTaskQueue=new ArrayList<ImageTask>();
	
	/**
	 * The high-priority queue, served oldest first by the four high workers.
	 */
	private List<ImageTask> highImageQueue = new ArrayList<ImageTask>();
	
	private ImageLoaderEngine (){
		
	}
	
	public static final ImageLoaderEngine getInstance(){
		if(mImageLoaderEngine==null){
			mImageLoaderEngine=new ImageLoaderEngine();
		}
		return mImageLoaderEngine;
	}
	
	/**清空high队列*/
	public void clearHighQueue(){
		Logger.i(TAG, "clearHighQueue");
		// Queued high tasks are dropped without calling their listeners. A task that a worker has
		// already taken still delivers its result.
		synchronized (highImageQueue) {
			highImageQueue.clear();
		}
	} 

	/**
	 * 添加高优先级队列
	 */
	public int addHighTask(ImageTask task) {
		// Returns -1 when the task is null or its url is empty. Otherwise it returns the new id,
		// starting at 1.
		int taskid = -1;
		if (task != null && !TextUtils.isEmpty(task.getUrl())) {
			Logger.i(TAG, "addHighTask["+ task.getName()+ "] queueSize:" + highImageQueue.size() + " url:"+ task.getUrl());
			task.setTaskId(getTaskId());
			taskid = task.getTaskId();
			synchronized (highImageQueue) {
				// Counts every accepted task from both queues. Workers use this count to decide
				// when to clear the picture cache.
				imageTaskCount.incrementAndGet();
				highImageQueue.add(task);
			}
		} else
			taskid = -1;
		return taskid;
	}
	
	/**
	 * Searches the low queue first, then the high queue. Ids come from one counter, so at most one
	 * task matches. A task already taken by a worker is not stopped and still delivers.
	 */
	public void cancelImageTask(int taskId) {
		synchronized (imgTaskQueue) {
			for (int index = imgTaskQueue.size() - 1; index >= 0; index--) {
				if (taskId == imgTaskQueue.get(index).getTaskId()) {
					ImageTask task = imgTaskQueue.remove(index);
					Logger.i(TAG, "cancelImageTask imgTaskQueue url:"
							+ task.getUrl());
					return;
				}
			}
		}
		synchronized (highImageQueue) {
			for (int index = highImageQueue.size() - 1; index >= 0; index--) {
				if (taskId == highImageQueue.get(index).getTaskId()) {
					ImageTask task = highImageQueue.remove(index);
					Logger.i("image", "cancelImageTask highImageQueue url:"
							+ task.getUrl());
					return;
				}
			}
		}
	}

	
	/**
	 * 添加低优先级的队列
	 */
	public int addTask(ImageTask task) {
		// Unlike addHighTask, this method stamps the id inside the queue lock.
		int id = -1;
		// Same acceptance rule as addHighTask: a null task or an empty url returns -1 and nothing
		// is queued.
		if (task != null && !TextUtils.isEmpty(task.getUrl())) {
			Logger.i(TAG, "addTask [" + task.getName() + "]url:" + task.getUrl());
			synchronized (imgTaskQueue) {
				imageTaskCount.incrementAndGet();
				task.setTaskId(getTaskId());
				imgTaskQueue.add(task);
				id = task.getTaskId();
			}
		}
		return id;
	}
	
	/**
	 * Start threads pool
	 */
	public void start(Context context) {
		// The cache and the HTTP client are set before any worker starts, since workers read both.
		bitmapCache.init(context);
		http = HttpWrapper.getInstance(context);
		for (int i = 0; i < HighImagePool.length; i++) {
			HighImagePool[i] = new Thread(new ImageRunnable(ImageRunnable.HIGH));
			HighImagePool[i].setName("HighImagePool" + ":" + i);
			// Both priorities are below Thread.NORM_PRIORITY (5), with the high pool one step
			// above the low pool.
			HighImagePool[i].setPriority(4);
			HighImagePool[i].start();
		}
		for (int i = 0; i < LowImagePool.length; i++) {
			LowImagePool[i] = new Thread(new ImageRunnable(ImageRunnable.LOW));
			LowImagePool[i].setName("LowImagePool" + ":" + i);
			LowImagePool[i].setPriority(3);
			LowImagePool[i].start();
		}
	}
	
	/**
	 * Once set, the flag stays true, so workers started by a later start call leave their loop on
	 * the first check.
	 */
	public void stop() {
		// Workers finish the task in hand and then leave their loop. Tasks still queued stay in
		// the lists.
		exitFlag = true;
	}

	/**
	 * 取得任務ID
	 */
	private synchronized int getTaskId() {
		// Pre-increment makes the first id 1, so -1 never names a real task. Past
		// Integer.MAX_VALUE the counter wraps to negative.
		return ++taskId;
	}
	
	/**
	 * Takes the oldest task first. Returns null when the queue is empty.
	 */
	private ImageTask getTaskFromHighImageQueue() {
		// The size check and the take both run under the list's lock, so two high workers never
		// take the same task.
		synchronized (highImageQueue) {
			ImageTask task = null;
			if (highImageQueue.size() > 0) {
				Logger.i(TAG,"getTaskFormHigh queueSize=" + highImageQueue.size());
				task = highImageQueue.remove(0);
			}
			return task;
		}

	}

	/**
	 * The same take rule as the high queue: oldest first, and null when the queue is empty.
	 */
	private ImageTask getTaskFromLowImageQueue() {
		synchronized (imgTaskQueue) {
			ImageTask task = null;
			if (imgTaskQueue.size() > 0)
				task = imgTaskQueue.remove(0);
			return task;
		}

	}
	
	/**
	 * Called on the main thread by ImageDeliver with the bitmap, which may be null, and the task
	 * that asked for it.
	 */
	public interface LoadImageSuccess {
		public abstract void loadSuccess(Bitmap bit, ImageTask task);
	};
	
	/**
	 * Image thread 
	 */
	class ImageRunnable implements Runnable {
		/**
		 * The pool type is chosen at construction: HIGH reads highImageQueue and LOW reads
		 * imgTaskQueue.
		 */
		private final static int HIGH = 0;
		private final static int LOW = 1;
		
		/**
		 * The current task lives in a field so doRun and getImage* can read it. Each worker has
		 * its own runnable, so threads never share it.
		 */
		private ImageTask task=null;
		private int threadType = HIGH;
		
		public ImageRunnable(int type) {
			this.threadType = type;
		}

		@Override
		public void run() {
			// exitFlag is checked only between tasks and after each idle sleep. An idle worker
			// therefore sees stop within about 10 ms, while a busy one first finishes its
			// download.
			while (!exitFlag) {
				if(threadType==HIGH){
					task = getTaskFromHighImageQueue();
				}else{
					task = getTaskFromLowImageQueue();
				}
				
				// An empty queue is polled every 10 ms rather than blocking.
				if (task == null) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}

				// The cache is cleared when the count reads 499, 999, 1499 and so on. The count is
				// only read here, never reset.
				if (imageTaskCount.get() % 500 == 499) {
					GlobalVariable.getInstance().clearPicOldCache();
				}
				
				Logger.i(TAG, "getImageTask[" + task.getName()+"]" + " isHigh:" + (threadType==HIGH)
						+ "," + "url:" + task.getUrl());
				// doRun works on the task field that was just set above.
				this.doRun();
				
			}
		}

		
		public void doRun(){
			// With process 0 there is no scaling and the format is ARGB_8888. For example,
			// PROCESS_SCALE alone with a task size of 120x90 decodes the image and then stretches
			// it to 120x90.
			int resultProcess=0;
			int scaledWidth=0;
			int scaledHeight=0;
			Bitmap.Config outPixFmt=Bitmap.Config.ARGB_8888;
			Bitmap bitmap;
			
			// The scaled size stays 0 unless PROCESS_SCALE is set. The pixel format stays
			// ARGB_8888 unless PROCESS_RESAMPLE_PIXEL is set.
			int process = task.getProcess();
			if ((process & ImageTask.PROCESS_SCALE) == ImageTask.PROCESS_SCALE) {
				scaledWidth = task.getScaledWidth();
				scaledHeight = task.getScaledHeight();
			}
			if ((process & ImageTask.PROCESS_RESAMPLE_PIXEL) == ImageTask.PROCESS_RESAMPLE_PIXEL) {
				outPixFmt = task.getOutPixelFormat();
			} 
			// The two branches differ only in the process value passed on. getImageNet and
			// getImageNative never read process.
			if ((process & ImageTask.PROCESS_ROUNDED) == ImageTask.PROCESS_ROUNDED) {
				resultProcess = ImageTask.PROCESS_ROUNDED; 
				bitmap = getImage(task.getUrl(),resultProcess , scaledWidth, scaledHeight, outPixFmt);
			} else {
				resultProcess = 0;
				bitmap = getImage(task.getUrl(),resultProcess , scaledWidth, scaledHeight, outPixFmt);
			}
			
			// The result is delivered even when the bitmap is null, so listeners must handle null.
			ImageDeliver imageDeliver = new ImageDeliver(bitmap,task.getListener(),task);
			// Posting hands the bitmap to the main thread. The worker does not wait for the
			// listener and goes straight back to its queue.
			mHandler.post(imageDeliver);
			// Cleared so the next loop iteration starts with no task.
			task=null;
		}
		
		public Bitmap getImage(String url, int process,int scaledWidth, int scaledHeight,Bitmap.Config preferredConfig) {
			// The JNI flag wins first, then the download flag. Otherwise the image is decoded
			// straight from the network stream with no disk or memory cache.
			return (AppFuncConfig.FUNCTION_BITMAP_FROM_JNI) ? getImageJNI(url, process, scaledWidth,scaledHeight,preferredConfig)
					: ((AppFuncConfig.FUNCTION_DOWNLOAD_BITMAP) ? getImageNative(url, process,
							scaledWidth, scaledHeight,preferredConfig)
							: getImageNet(url, process, scaledWidth, scaledHeight,preferredConfig));
		}
		
		
		/**
		 * Always returns null, which is then delivered to the listener.
		 */
		public Bitmap getImageJNI(String url, int process,
				int scaledWidth, int scaledHeight,Bitmap.Config preferredConfig) {
			return null;
		}
		 
		
		/**
		 * This locks the runnable itself. Each thread has its own runnable, so calls from
		 * different workers do not wait on each other.
		 */
		private synchronized Bitmap getImageNet(String url, int process,
				int scaledWidth, int scaledHeight,Bitmap.Config preferredConfig){
			// The stream comes from HttpWrapper, which returns null on a non-200 reply or on any
			// connection failure.
			InputStream inputStream = http
					.getImageInputStreamFromURL(url);
			Bitmap bit = null;
			if (inputStream == null) {
				Logger.e(TAG, "getImage by net[" + task.getName()
						+ "] inputStream is null url:" + url);
			} else {
				bit=BitmapTools.decodeStream(inputStream, preferredConfig,scaledWidth, scaledHeight);
				try {
					// The stream is closed here because decodeStream leaves it open. A failure
					// while closing is ignored.
					inputStream.close();
				} catch (IOException e) {
				}
			}
			return bit;
		}
		
		private synchronized Bitmap getImageNative(String url, int process,
				int scaledWidth, int scaledHeight,Bitmap.Config preferredConfig) {
			Bitmap bit = null;
			// The absolute file path is the key for both the disk file and the memory cache entry.
			File mFile = new File(GlobalVariable.getInstance().getPicCachePath(),GeneralUtils.getImageNameFromUrl(url));
			// The memory cache is read before the exists check, so a cached bitmap is only used
			// while its file is still on disk.
			Bitmap mbit=bitmapCache.getBitmapFromMemCache(mFile.getAbsolutePath());
			if (mFile.exists()) {
				// A cached bitmap that is recycled, has zero width or height, or differs from the asked
				// scaled size or pixel format is ignored, and the image is decoded again from disk.
				if(mbit==null || (mbit.getWidth()*mbit.getHeight()==0) || mbit.isRecycled()
						|| (scaledWidth>0 && scaledHeight>0 && (mbit.getWidth()!=scaledWidth || mbit.getHeight()!=scaledHeight))
						|| (preferredConfig!=null && mbit.getConfig()!=preferredConfig)){
					bit=BitmapTools.decodeFile(mFile.getAbsolutePath(), preferredConfig,scaledWidth, scaledHeight);
					if(bit!=null){
						if(bit.getWidth()*bit.getHeight()!=0){
							bitmapCache.addBitmapToMemoryCache(mFile.getAbsolutePath(), bit);
						}else{
							// A zero-area decode deletes the file so the next request downloads it
							// again.
							mFile.delete();
							bit = null;
						}
					}
				}else{
					// The cached bitmap object is shared, so the same instance may reach several
					// listeners.
					bit=mbit;
				}
			}

			if (bit == null) {
				// This point is reached when the file is missing, when the disk decode returned
				// null, or when the decoded area was zero.
				InputStream inputStream = http.getImageInputStreamFromURL(url);
				if (inputStream != null) {
					// Data is written under a random name and then renamed, so a half-written
					// file never appears under the name that exists() checks.
					File mFileTemp=new File(GlobalVariable.getInstance().getPicCachePath(),UUID.randomUUID().toString());
					FileOutputStream mFileOutput = null;
					try {
						mFileOutput = new FileOutputStream(mFileTemp);
						int len = 0;
						byte[] buffer=new byte[32768];
						while((len = inputStream.read(buffer)) != -1){
							mFileOutput.write(buffer, 0, len);
						}
						mFileOutput.close();
						inputStream.close();
						// The file appears under mFile's name only after both streams have been
						// closed.
						mFileTemp.renameTo(mFile);
						
						Logger.i(TAG, "getImage[" + task.getName()+"]" + " DataOK ok url"+ url);
						// The file just written is decoded again with the requested format and
						// size. A zero-area result is still returned but is not cached.
						bit=BitmapTools.decodeFile(mFile.getAbsolutePath(), preferredConfig,scaledWidth, scaledHeight);
						if(bit!=null && (bit.getWidth()*bit.getHeight()!=0)){
							bitmapCache.addBitmapToMemoryCache(mFile.getAbsolutePath(), bit);
						}
					} catch (MalformedURLException e) {
						Logger.e(TAG, "getImage[" + task.getName()
								+ "] MalformedURLException url:" + url);
					} catch (ProtocolException e) {
						Logger.e(TAG,"getImage[" + task.getName()+ "] ProtocolException url:" + url);
					} catch (FileNotFoundException e) {
						Logger.e(TAG, "getImage[" + task.getName()
								+ "] FileNotFoundException url:" + url);
					} catch (IOException e) {
						Logger.e(TAG, "getImage[" + task.getName()
								+ "] IOException url:" + url);
						// An IOException during the copy removes the partial temporary file.
						if (mFileTemp.exists())
							mFileTemp.delete();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// This block closes both streams whatever path was taken. Errors while
						// closing are ignored.
						try {
							if (mFileOutput != null)
								mFileOutput.close();
							inputStream.close();
						} catch (IOException e) {
						}
					}
				} else{
					Logger.e(TAG, "getImage[" + task.getName()
						+ "] inputStream is null url:" + url);
				}
			}
			return bit;
		}
		
		
	}
	
	/**
	 * 加载完图片之后，将任务分发到UI线程
	 */
	private class ImageDeliver implements Runnable {
		private Bitmap bit;
		private LoadImageSuccess mListener;
		private ImageTask task;

		/**
		 * The bitmap, listener and task are captured when the deliver is posted, so the worker can
		 * clear its own task field right afterwards.
		 */
		public ImageDeliver(Bitmap bit, LoadImageSuccess listener, ImageTask task) {
			this.bit = bit;
			this.mListener = listener;
			this.task = task;
		}

		public void run() {
			// With no listener the bitmap is dropped and only an error is logged.
			if (mListener != null)
				mListener.loadSuccess(bit, task);
			else
				Logger.e(TAG, "加载海报失败!");
		}
	}
}
