/*
 * Holds process-wide executors: an eight-thread fixed pool, returned by getThreadPool and used by
 * HttpDataAsynHelper, and a single-thread executor. The one instance is created on first use.
 */
package com.priberio.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
	private static ThreadManager instance = null;
	/**
	 * At most 8 submitted tasks run at once; further tasks wait in the pool's queue.
	 */
	private final int poolSize = 8;
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(poolSize);
	ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

	public static ThreadManager getInstance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public ExecutorService getThreadPool() {
		// If the field has been set to null, a new pool of the same size is created and kept.
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(poolSize);
		}
		return fixedThreadPool;
	}
}
