// Stand-in for the platform class kd.bos.threads.ThreadPools: named thread pools and one-off background threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {

    public static void executeOnce(String name, Runnable runnable) {
        final RequestContext rc = RequestContext.get();
        Thread t = new Thread(() -> {
            RequestContext.copyAndSet(rc);
            runnable.run();
        }, name);
        t.setDaemon(true);
        t.start();
    }

    public static ExecutorService newExecutorService(String name, int threads) {
        AtomicInteger seq = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
