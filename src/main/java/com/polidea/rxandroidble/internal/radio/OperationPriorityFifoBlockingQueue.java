/*
 * Queues radio operations so that take() returns the one ranked first by the operations' own
 * compareTo, and among equal-ranked ones, the one added earliest. Each add wraps the operation in
 * an entry stamped with the next number from a counter shared by all entries. The underlying
 * blocking priority queue orders entries by operation rank, then by that number. take blocks until
 * an entry exists.
 */
package com.polidea.rxandroidble.internal.radio;

import android.support.annotation.NonNull;

import com.polidea.rxandroidble.internal.RxBleRadioOperation;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A wrapper around {@link PriorityBlockingQueue} that will return entries in the FIFO order within the same Priority.
 */
class OperationPriorityFifoBlockingQueue {

    private final PriorityBlockingQueue<FIFOEntry> q = new PriorityBlockingQueue<>();

    public void add(RxBleRadioOperation entry) {
        this.q.add(new FIFOEntry(entry));
    }

    public RxBleRadioOperation take() throws InterruptedException {
        return this.q.take().getEntry();
    }

    public boolean isEmpty() {
        return this.q.isEmpty();
    }

    /**
     * Matches by reference identity, not equals, and removes the first matching wrapper; returns
     * false if none holds this instance.
     */
    public boolean remove(RxBleRadioOperation entry) {
        for (FIFOEntry fifoEntry : q) {
            if (fifoEntry.getEntry() == entry) {
                return q.remove(fifoEntry);
            }
        }

        return false;
    }

    private static class FIFOEntry implements Comparable<FIFOEntry> {

        /**
         * Static, so numbers keep rising across every queue instance.
         */
        static final AtomicLong SEQUENCE = new AtomicLong(0);
        final long seqNum;
        final RxBleRadioOperation entry;

        public FIFOEntry(RxBleRadioOperation entry) {
            seqNum = SEQUENCE.getAndIncrement();
            this.entry = entry;
        }

        public RxBleRadioOperation getEntry() {
            return entry;
        }

        @Override
        public int compareTo(@NonNull FIFOEntry other) {
            int res = entry.compareTo(other.entry);
            // The same instance compared with itself keeps 0.
            if (res == 0 && other.entry != entry) { // compare by SEQ to enforce FIFO ordering
                // Entries stamped 3 and 5 give -1, so 3 comes out first.
                res = (seqNum < other.seqNum ? -1 : 1);
            }
            return res;
        }
    }
}
