package app.logging;

import z2.ContextBase;
import z2.Appender;

/**
 * Declares no members of its own; E is not used here.
 */
public abstract class AbstractAppender<E> extends ContextBase implements Appender {
}
