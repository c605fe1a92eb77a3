package com.lorvetec.androidapp.io;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvetec.androidapp.NetworkException;
import com.lorvetec.androidapp.util.CachingRestClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A background thread which loads drawables from a given URI and announces
 * each loaded drawable through a Handler.
 */
public class DrawableLoader extends Thread {
	/**
	 * Not used in this file; messages sent by run() carry what 0.
	 */
	public static final int STATUS_LOGO_RETRIEVED = 16;
	public static final String TAG = "DrawableLoader";

	/**
	 * A full drawable loading request, encapsulated as a self-containing unit
	 * which can be compared against other requests based on its age.
	 * A request without URI sorts before all others.
	 */
	private class Task implements Comparable<Task> {
		public long id;
		public String uri;
		
		public int compareTo(Task other) {
			// A null-URI task sorts first so a stop request overtakes pending loads; otherwise the
			// lower id, i.e. the older request, goes first. Never returns 0.
			return (uri == null || id < other.id) ? -1 : 1;
		}
	}
	
	/** A response to some scheduled loading request. */
	public class Result {
		public String uri;
		public Drawable drawable;
		
		public Result(String uri, Drawable drawable) {
			this.uri = uri;
			this.drawable = drawable;
		}
	}
	
	/** Where loaded resources should be announced. */
	private Handler mOnLoadComplete;
	
	/** Client used to fetch the drawables. */
	private CachingRestClient mClient;
	
	/** Pending load requests, ordered by age. */
	private PriorityBlockingQueue<Task> mQueue = new PriorityBlockingQueue<Task>();
	
	/** Map from URI to tasks which are scheduled. Dynamically modified by the main thread. */
	private Map<String,Task> mTasks = new HashMap<String,Task>();
	
	/** An ID counter to keep sorting tasks by additive age. */
	private int mLastId;
	
	/** False if the thread has stopped waiting for tasks. */
	private volatile boolean mRunning = false;
	
	/**
	 * Creates a new instance of the loader thread which will announce all
	 * communication using the given Handler. All load requests must be
	 * scheduled after calling this constructor. 
	 * @param onLoadComplete the handler loaded results should be announced with
	 */
	public DrawableLoader(CachingRestClient client, Handler onLoadComplete) {
		this.mOnLoadComplete = onLoadComplete;
		this.mClient = client;
	}
	
	/** 
	 * Stops the loader; drawables still scheduled are dropped.
	 */
	public synchronized void pause() {
		// The null-URI task sorts ahead of everything queued, so run() stops on its next take()
		// and clears the rest.
		scheduleLoad(null);
	}
	
	/**
	 * Schedule a drawable to be loaded. Each URI can only be requested once,
	 * later calls with a given URI overwrite earlier calls. 
	 */
	public synchronized void scheduleLoad(String uri) {
		// Overwrite old request for same drawable.
		if (mTasks.containsKey(uri)) {
			Task oldTask = mTasks.get(uri);
			// Drops the queued older request so each URI loads at most once; the new task gets a
			// fresh id and so moves behind all pending requests.
			if (mQueue.contains(oldTask)) {
				mQueue.remove(oldTask);
			}
		}
		
		// Assign a new request to the task.
		Task t = new Task();
		t.id = ++mLastId;
		t.uri = uri;
		mQueue.add(t);
		mTasks.put(uri, t);
		
		// Come back to life, for great justice.
		if (!mRunning && uri != null) {
			// Set before starting so later calls don't spawn a second loop; a null request never
			// starts one.
			mRunning = true;
			// A Thread can only be started once, so each restart runs this Runnable on a new
			// Thread.
			new Thread(this).start();
		}
	}
	
	/** Loops, downloading each scheduled drawable. Stops on null. */
	public void run() {
		while (true) {
			// Extract one loading task.
			Task t;
			try {
				t = mQueue.take();
			} catch (InterruptedException e) {
				throw new RuntimeException("Got interrupted", e);
			}
			
			// Break out of the loop if desired.
			if (t.uri == null) {
				Log.v(TAG, "Stopping, " + mQueue.size() + " items were left");
				mQueue.clear();
				// Lets the next non-null scheduleLoad start a new loop.
				mRunning = false;
				return;
			}
			
			// Download the requested drawable.
			try {
				Drawable d = mClient.getDrawable(t.uri, CachingRestClient.AGE_3_DAYS);
				// Announced with what 0 and a Result as obj.
				Message.obtain(mOnLoadComplete, 0, new Result(t.uri, d)).sendToTarget();
			} catch (NetworkException e) {
				// A failed load is only logged; no Result is sent for that URI and the loop
				// continues.
				Log.v(TAG, "Loading drawable failed: " + t.uri, e);
			}
		}
		
	}
}
