// Stand-in for the Alipay security SDK's internal task queue (com.alipay.apmobilesecuritysdk.g.b,
// closed library): the smallest form that the first commit's g/c.java compiles against. c is the
// queue of tasks that c drains on its worker; access$8900 marks the worker as finished.
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

final class b {
    final LinkedList<Runnable> c = new LinkedList<>();
    private boolean mWorkerRunning;

    static void access$8900(b queue) {
        queue.mWorkerRunning = false;
    }
}
