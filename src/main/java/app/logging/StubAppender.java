package app.logging;

import p2.LoggerContext;

public class StubAppender<E> extends AbstractAppender<E> {
	public LoggerContext context;
	public StubAppender() {
	}

	/**
	 * Always reports not started; stop does nothing.
	 */
	@Override
	public boolean isStarted() {
		return false;
	}
	@Override
	public void stop() {
	}
}
