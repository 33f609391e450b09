package com.adsmogo.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a layout's background work (config loading, ad requests, counts).
 */
public final class TaskScheduler {
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "AdsMOGO");
					thread.setDaemon(true);
					return thread;
				}
			});
	private final List<Future<?>> futures = new ArrayList<Future<?>>();

	/**
	 * @return true when the task could not be scheduled
	 */
	public boolean schedule(Runnable task, long delay, TimeUnit unit) {
		try {
			Future<?> future = executor.schedule(task, delay, unit);
			synchronized (futures) {
				for (Iterator<Future<?>> it = futures.iterator(); it.hasNext();) {
					if (it.next().isDone()) {
						it.remove();
					}
				}
				futures.add(future);
			}
			return false;
		} catch (RejectedExecutionException e) {
			L.w("AdsMOGO SDK", "task not scheduled: " + e);
			return true;
		}
	}

	/**
	 * Cancels the tasks not run yet.
	 */
	public void cancelAll() {
		synchronized (futures) {
			for (Future<?> future : futures) {
				future.cancel(false);
			}
			futures.clear();
		}
	}

	/**
	 * Takes no more tasks.
	 */
	public void shutdown() {
		executor.shutdown();
	}

	/**
	 * @return true once shutdown() was called
	 */
	public boolean isShutdown() {
		return executor.isShutdown();
	}
}
