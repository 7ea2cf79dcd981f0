/*
 * Background Android service that runs queued Runnables one at a time on its own thread. Any code
 * adds work through the static newTask, and the loop in run takes the oldest task, runs it, then
 * sleeps a second. A daemon Timer adds a children refresh and a health upload every ten minutes.
 * onDestroy stops both the timer and the loop.
 */
package com.norneren.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norneren.client.service.handle.RefreshChildrenHandle;
import com.norneren.client.service.handle.RefreshHealthHandle;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LemiService extends Service implements Runnable{
	private final String TAG = LemiService.class.getSimpleName();
	/**
	 * Static and shared by every caller; every access locks on the list itself, because newTask
	 * can be called from any thread while the worker removes entries.
	 */
	public static ArrayList<Runnable> allTask = new ArrayList<Runnable>();
	/**
	 * Volatile so that the worker thread sees the false written by onDestroy and leaves its loop.
	 */
	public volatile boolean isrun = true;
	
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes, used both as the first delay and as the repeat
	 * period.
	 */
	private int mPeriod = 10 * 60 * 1000;
	
	/**
	 * A daemon timer thread does not keep the process alive on its own.
	 */
	private Timer mTimer = new Timer(true);

	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			LogUtil.d(TAG, "new refresh children handle");
			LemiService.newTask(new RefreshChildrenHandle());
			LemiService.newTask(new RefreshHealthHandle(getApplicationContext()));

		}
	};

	public static void newTask(Runnable r){
		synchronized(allTask){
			allTask.add(r);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "oncreate");
		isrun = true;
		Thread t = new Thread(this);
		t.start();
		//start timer
		mTimer.schedule(mTimerTask, mPeriod, mPeriod);
	}
	
    @Override
    public void onDestroy() {
        mTimer.cancel();
    	LogUtil.d(TAG, "onDestroy");
        isrun = false;
        super.onDestroy();
    }

	@Override
	public void run() {
		LogUtil.d(TAG, "run");
		while(isrun){
			// the task runs outside the lock, so that adding one never waits for a download
			Runnable r = null;
			synchronized(allTask){
				if(allTask.size()>0){
					// Removing index 0 runs tasks first in, first out.
					r = allTask.remove(0);
				}
			}
			if(r != null){
				r.run();
			}
			try{
				// The sleep follows every pass, so at most one task starts per second; five queued
				// tasks need about five seconds to start.
				Thread.sleep(1000);
			}catch(Exception e){
				LogUtil.d(TAG, e);
			}
		}
	}
	
 }
