/*
 * Thread pool of exactly three threads over an unbounded queue, so extra tasks wait in line rather
 * than being rejected or adding threads.
 */
package images;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor extends ThreadPoolExecutor {

  public RequestExecutor() {
    super(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
        Executors.defaultThreadFactory());
  }
}
