/*
 * Abstract base for the project's Logback appenders; it adds nothing to AppenderBase.
 */
package app.logging;

import ch.qos.logback.core.AppenderBase;

public abstract class AbstractAppender<E> extends AppenderBase<E> {
}
