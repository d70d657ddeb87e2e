/*
 * Decides when the next send is allowed, using a monotonic nanosecond clock that tests can
 * replace. An unscheduled state always counts as due, so after reset the first check fires at
 * once. restart then pushes the deadline forward by whole minutes.
 */
package de.lornerio.textsender;

import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

final class SendSchedule {
    private final LongSupplier clock;
    private long nextSendNanos;
    private boolean scheduled;

    SendSchedule() {
        this(System::nanoTime);
    }

    SendSchedule(LongSupplier clock) {
        this.clock = clock;
    }

    void reset() {
        this.scheduled = false;
    }

    void restart(int delayMinutes) {
        if (delayMinutes < 1) {
            throw new IllegalArgumentException("Das Intervall muss mindestens eine Minute betragen.");
        }
        this.nextSendNanos = this.clock.getAsLong() + TimeUnit.MINUTES.toNanos(delayMinutes);
        this.scheduled = true;
    }

    boolean isDue() {
        // Comparing a difference rather than the two values keeps the check correct if nanoTime
        // wraps around.
        return !this.scheduled || this.clock.getAsLong() - this.nextSendNanos >= 0L;
    }
}
