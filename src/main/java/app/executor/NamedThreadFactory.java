package app.executor;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;

/**
 * Lets the delegate create each thread, then renames it with a number taken from a counter shared
 * by every factory.
 */
public final class NamedThreadFactory implements ThreadFactory {

	public final ThreadFactory delegate;
	public final String nameFormat;

	public NamedThreadFactory(ThreadFactory delegate, String nameFormat) {
		this.delegate = delegate;
		this.nameFormat = nameFormat;
	}

	@Override
	public final Thread newThread(Runnable r) {
		Thread thread = delegate.newThread(r);
		// Numbers start at 1 and never repeat: with format "worker-%d", the first thread in the
		// process is "worker-1", even across separate factories.
		thread.setName(String.format(Locale.ROOT, nameFormat, ThreadPoolConfig.threadCounter.incrementAndGet()));
		return thread;
	}
}
