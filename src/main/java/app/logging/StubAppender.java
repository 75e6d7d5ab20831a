/*
 * Appender that reports itself as never started and discards every event it receives.
 */
package app.logging;

import ch.qos.logback.classic.LoggerContext;

public class StubAppender<E> extends AbstractAppender<E> {
	/**
	 * A field of its own declared on this class, apart from the context inherited from Logback's
	 * base classes.
	 */
	public LoggerContext context;
	public StubAppender() {
	}

	@Override
	public boolean isStarted() {
		return false;
	}
	@Override
	public void stop() {
	}

	/**
	 * Events are dropped.
	 */
	@Override
	protected void append(E event) {
	}
}
