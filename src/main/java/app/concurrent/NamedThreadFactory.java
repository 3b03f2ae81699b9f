/*
 * Thread factory whose naming depends on mode: 0 numbers disk I/O threads from 0, 1 numbers
 * ModernAsyncTask threads from 1, and the AtomicLong constructor (mode 2) wraps each task in
 * WrappedRunnable before handing it to the default factory.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import crashlytics.dispatch.WrappedRunnable;

public final class NamedThreadFactory implements ThreadFactory {

    public final int mode;
    public final Number counter;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
        // Unknown mode values share case 0's counter, which starts at zero.
        switch (mode) {
            default:
            case 0:
                counter = new AtomicInteger(0);
                break;
            case 1:
                counter = new AtomicInteger(1);
                break;
        }
    }

    public NamedThreadFactory(AtomicLong counter) {
        mode = 2;
        this.counter = counter;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Each call uses getAndIncrement, so mode 0 yields arch_disk_io_0 and then arch_disk_io_1,
        // while mode 1 starts at ModernAsyncTask #1.
        switch (mode) {
            case 0:
                final Thread diskThread = new Thread(r);
                diskThread.setName("arch_disk_io_" + ((AtomicInteger) counter).getAndIncrement());
                return diskThread;
            case 1:
                return new Thread(r, "ModernAsyncTask #" + ((AtomicInteger) counter).getAndIncrement());
            default:
                final Thread internalThread = Executors.defaultThreadFactory().newThread(new WrappedRunnable(r, 0));
                internalThread.setName("awaitEvenIfOnMainThread task continuation executor" + ((AtomicLong) counter).getAndIncrement());
                return internalThread;
        }
    }
}
