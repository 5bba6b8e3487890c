package com.fenleza.common.task;

/**
 * A task for TaskScheduler. Once cancelled it never runs again, even if it is already posted.
 */
public abstract class DelayedTask implements Runnable {
    private volatile boolean cancelled;
    long period;

    // What the scheduler posts: skips a cancelled task and re-posts a periodic one.
    final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            DelayedTask.this.run();
            if (period > 0 && !cancelled) {
                TaskScheduler.post(this, period);
            }
        }
    };

    @Override
    public abstract void run();

    // The argument is ignored: a run already in progress is not interrupted.
    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
