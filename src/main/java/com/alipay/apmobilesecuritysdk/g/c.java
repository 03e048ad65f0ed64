package com.alipay.apmobilesecuritysdk.g;

final class c implements Runnable {
    final b a;

    c(b b1) {
        a = b1;
    }

    @Override
    public final void run() {
        // Run queued tasks until the queue is empty, then signal the owner
        try {
            // Priority 0 is the default thread priority.
            android.os.Process.setThreadPriority(0);
            while (!a.c.isEmpty()) {
                Runnable runnable = (Runnable) a.c.pollFirst();
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Reached even when a task throws, though the throw also ends the loop.
            b.access$8900(a);
        }
    }
}
