package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import java.util.ArrayDeque;

/**
 * Performs the work of each started intent on a single background thread. It is working like an IntentService,
 * but the running task can be interrupted when another request arrives.
 * Requests are queued by the priority indicated by the intent's extra (a lower integer is served first).
 * An interrupted request is put back at the head of the queue of its original priority.
 * @see android.app.IntentService
 */
public abstract class QueuedIntentService extends Service
{
	private volatile Looper looper;
	private volatile ServiceHandler handler;
	private String threadName;
	private boolean redeliverIntent;

	/**
	 * processNext() empties urgent before normal before background, in FIFO order within each
	 * queue. An interrupted message is put back at the head of its own queue.
	 */
	protected ArrayDeque<Message> urgentQueue = new ArrayDeque<Message>();
	protected ArrayDeque<Message> normalQueue = new ArrayDeque<Message>();
	protected ArrayDeque<Message> backgroundQueue = new ArrayDeque<Message>();

	private int lastStartId;
	private boolean busy;
	private Message current;
	private int working = 0;

	public QueuedIntentService(String threadName)
	{
		super();
		this.threadName = threadName;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
		// This is Thread's static default handler, so it applies to every thread in the process
		// that has no handler of its own.
		HandlerThread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger(this));
		thread.start();

		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
	}

	// onStart runs on the main thread, processNext on the service's handler thread (or on the main
	// thread, from a document load): both change the queues and the current message under this lock
	@Override
	public synchronized void onStart(Intent intent, int startId)
	{
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		// A missing priority defaults to background. Values other than urgent or normal also end
		// up in the background queue.
		msg.arg2 = intent.getIntExtra(SearchStarter.SEARCH_REQUEST_PRIORITY, SearchStarter.PRIORITY_BACKGROUND);
		msg.obj = intent;

		ResultReceiver receiver = intent.getParcelableExtra(SearchStarter.SEARCH_REQUEST_RESULT_RECEIVER);
		// Code 3 is sent only while another message is current.
		if (receiver != null && current != null) {
			// 3: request enqueued
			receiver.send(3, null);
		}

		// busy is never reset, so once the first request has been dispatched, every later one goes
		// through the queues.
		if (!busy) {
			busy = true;
			lastStartId = msg.arg1;
			current = msg;
			working++;
			handler.sendMessage(msg);
		}
		else {
			lastStartId = startId;
			enqueue(msg);
			if (working == 0) {
				processNext();
			}
			else {
				// The current message is copied because the handler recycles dispatched messages.
				// Preemption applies when the new value is lower than the current one's. For
				// example, current 2 is interrupted by a new 1, but not by a new 2 or 3.
				Message m = Message.obtain(current);
				int priority = current.arg2;
				if (msg.arg2 < priority) {
					preempted = true;
					if (priority == SearchStarter.PRIORITY_BACKGROUND) {
						backgroundQueue.addFirst(m);
					}
					else if (priority == SearchStarter.PRIORITY_NORMAL) {
						normalQueue.addFirst(m);
					}
					else if (priority == SearchStarter.PRIORITY_URGENT) {
						urgentQueue.addFirst(m);
					}	
				}				
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onStart(intent, startId);
		// redeliverIntent is never set, so this always returns START_NOT_STICKY.
		return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		looper.quit();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);

	private final class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			onHandleIntent((Intent)msg.obj);
		}
		public void stopSelfWithId(int id) {
			stopSelf(id);
		}
	}	

	protected volatile boolean preempted = false;
	protected synchronized void processNext() 
	{
		// working counts dispatched messages; this guard keeps it from going below zero.
		if (working > 0) {
			working--;
		}
		current = null;
		preempted = false;

		Message msg = null;
		if (urgentQueue != null && urgentQueue.size() > 0) {
			msg = urgentQueue.pollFirst();
		}
		else if (normalQueue != null && normalQueue.size() > 0){
			msg = normalQueue.pollFirst();
		}
		else if (backgroundQueue != null && backgroundQueue.size() > 0){
			msg = backgroundQueue.pollFirst();
		}
		else {
			handler.stopSelfWithId(lastStartId);
		}

		if (msg != null) {
			current = msg;
			working++;
			handler.sendMessage(msg);
		}
		else {
			stopSelf(lastStartId);
		}
	}

	public synchronized void enqueue(Message msg) 
	{
		if (msg.arg2 == SearchStarter.PRIORITY_URGENT) {
			urgentQueue.add(msg);
		}
		else if (msg.arg2 == SearchStarter.PRIORITY_NORMAL)
		{
			normalQueue.add(msg);
		}
		else {
			backgroundQueue.add(msg);
		}
	}
}
