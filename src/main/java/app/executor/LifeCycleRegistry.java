/*
 * Collects Jetty lifecycle beans and listeners, then registers them all on a container in one
 * attachTo call. Items added to the lists after attachTo are not registered with that container.
 */
package app.executor;

import java.util.ArrayList;
import java.util.List;

import keys.KeyBuilder;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.component.ContainerLifeCycle;
import org.eclipse.jetty.util.component.LifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeCycleRegistry {
	public static final Logger logger = LoggerFactory.getLogger(LifeCycleRegistry.class);

	public final KeyBuilder owner;

	public final List<LifeCycle> beans = new ArrayList<>();

	public final List<LifeCycle.Listener> listeners = new ArrayList<LifeCycle.Listener>();

	public LifeCycleRegistry(KeyBuilder owner) {
		this.owner = owner;
	}

	public void attachTo(ContainerLifeCycle lifeCycle) {
		for (LifeCycle bean : beans) {
			lifeCycle.addBean(bean);
		}
		// This anonymous listener overrides nothing, so every event reaches only the empty base
		// methods; the collected listeners are added after it.
		lifeCycle.addLifeCycleListener(new AbstractLifeCycle.AbstractLifeCycleListener() {
		});
		for (LifeCycle.Listener listener : listeners) {
			lifeCycle.addLifeCycleListener(listener);
		}
	}
}
