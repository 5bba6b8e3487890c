package com.fenleza.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs DelayedTasks on the main thread; callable from any thread.
 */
public class TaskScheduler {

    public static void schedule(DelayedTask task, long delayMs) {
        schedule(task, delayMs, 0);
    }

    // periodMs > 0 runs the task again every periodMs after the first run, until it is cancelled.
    public static void schedule(DelayedTask task, long delayMs, long periodMs) {
        task.period = periodMs;
        post(task.step, delayMs);
    }

    // First run after one period.
    public static void scheduleRepeating(DelayedTask task, long periodMs) {
        schedule(task, periodMs, periodMs);
    }

    static void post(Runnable step, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(step, delayMs);
    }
}
