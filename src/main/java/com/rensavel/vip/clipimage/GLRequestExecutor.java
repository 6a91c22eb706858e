/*
 * Queues tasks on one shared fixed pool of 15 threads; THREAD_NUMBER is a compile-time constant,
 * so using it above its declaration still gives 15.
 */
package com.rensavel.vip.clipimage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private static ExecutorService threadPool = Executors.newFixedThreadPool(GLRequestExecutor.THREAD_NUMBER);

	private static final int THREAD_NUMBER = 15;

	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}

}
