/*
 * Wraps one untyped value whose kind depends on the constructor used. An int type code builds a
 * fresh container, registry or client, while the Object constructor stores whatever it is given.
 * remove2 and getServlet cast val, so each works only when val holds a Set of Listener or a
 * Servlet respectively; any other value gives a ClassCastException.
 */
package app.hotels.tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.Servlet;

import events.Listener;
import events.ObserverRegistry;
import okhttp3.OkHttpClient;

public class ServletHolder2 {

    public volatile static ServletHolder2 instance;

    public Object val;

    /**
     * Type 0 holds the shared OkHttpClient. Types other than 0, 2 and 4 fall through default into
     * case 1 and get an ObserverRegistry.
     */
    public ServletHolder2(int emptyType) {
        switch (emptyType) {
            default:
            case 1: val = new ObserverRegistry(new ObserverRegistry.Builder()); break;
            case 0: val = new OkHttpClient(); break;
            case 2: val = new ArrayList<>(); break;
            case 4: val = new LinkedHashSet<Listener>(); break;
        }
    }

    public ServletHolder2(Object val) {
        this.val = val;
    }

    public synchronized void remove2(Listener listener) {
        ((Set<Listener>)val).remove(listener);
    }

    public Servlet getServlet() {
        return (Servlet)val;
    }

}
