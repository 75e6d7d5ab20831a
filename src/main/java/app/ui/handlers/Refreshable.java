/*
 * Contract for components that can be refreshed and report readiness.
 */
package app.ui.handlers;

public interface Refreshable {

    void refresh();
    boolean isReady();

}
