/*
 * Checks the shared bus from BusHolder. A TaskResult reaches only the @Subscribe method of a
 * registered object, a post of another type reaches nothing, and nothing arrives after unregister.
 */
package app.bus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.task.BusHolder;
import app.task.TaskResult;
import events.Subscribe;

public class MessageBusTest {

    public static class Screen {
        public final List<String> got = new ArrayList<>();

        @Subscribe
        public void onAsyncTaskResult(TaskResult result) {
            got.add(result.message);
        }

        public void notSubscribed(TaskResult result) {
            got.add("unannotated");
        }
    }

    @Test
    public void taskResultsReachRegisteredSubscribeMethodsOnly() {
        Screen screen = new Screen();
        BusHolder.getBus().register(screen);
        BusHolder.bus.post(new TaskResult("Executed A"));
        // Screen has no method taking a String, so nothing is added to got.
        BusHolder.bus.post("not a task result");
        BusHolder.getBus().unregister(screen);
        // Posted after unregister, so it must not appear in got.
        BusHolder.bus.post(new TaskResult("Executed B"));
        assertEquals(Arrays.asList("Executed A"), screen.got);
    }
}
