/*
 * Holds settings for a thread pool, starting with defaults that callers may overwrite through the
 * public fields. The constructor checks the name format and wraps the default thread factory in a
 * NamedThreadFactory.
 */
package app.executor;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import units.Duration2;

public class ThreadPoolConfig {

	public static Logger logger = LoggerFactory.getLogger(ThreadPoolConfig.class);

	public final LifeCycleRegistry registry;

	/**
	 * Shared by every NamedThreadFactory, so thread numbers are unique across the whole process.
	 */
	public static final AtomicLong threadCounter = new AtomicLong(0);

	public final String nameFormat;
	public int corePoolSize;
	public int maxPoolSize;
	public Duration2 keepAliveTime;
	public Duration2 coreThreadTimeout;
	public BlockingQueue<Runnable> workQueue;
	public ThreadFactory threadFactory;
	public RejectedExecutionHandler rejectedHandler;

	public ThreadPoolConfig(LifeCycleRegistry registry, String nameFormat) {
		ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
		// Fails early if the name format is invalid.
		String.format(Locale.ROOT, nameFormat, 0);
		NamedThreadFactory namedThreadFactory = new NamedThreadFactory(defaultThreadFactory, nameFormat);

		this.registry = registry;
		this.nameFormat = nameFormat;
		// Defaults: no core threads and at most one thread.
		this.corePoolSize = 0;
		this.maxPoolSize = 1;
		this.keepAliveTime = Duration2.of(60L);
		this.coreThreadTimeout = Duration2.of(5L);
		// This queue has no capacity limit. For a ThreadPoolExecutor, that means threads beyond
		// the core size are started only when the queue is full, which never happens.
		this.workQueue = new LinkedBlockingQueue<>();
		this.threadFactory = namedThreadFactory;
		// AbortPolicy throws RejectedExecutionException for any task that is refused.
		this.rejectedHandler = new ThreadPoolExecutor.AbortPolicy();
	}

}
