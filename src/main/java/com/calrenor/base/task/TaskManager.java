/*
 * Keeps a shared set of order ids whose confirmation is in flight. Each startTask that returns
 * true must be followed by exactly one finishTask for the same id, or that order is never sent
 * again.
 */
package com.calrenor.base.task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The orders the background task is confirming right now, so that a later run does not send the
 * same order again while its answer is still on the way.
 */
public class TaskManager {
    /**
     * Synchronized wrapper, so adds from the timer thread and removes from callbacks can run at
     * the same time.
     */
    private static final Set<String> runningTasks = Collections.synchronizedSet(new HashSet<String>());

    /** False when the order is already being confirmed. */
    public static boolean startTask(String orderId) {
        return runningTasks.add(orderId);
    }

    public static void finishTask(String orderId) {
        runningTasks.remove(orderId);
    }

    /**
     * Drops every mark at once, so orders still waiting for an answer may be sent again by the
     * next tick.
     */
    public static void clearTasks() {
        runningTasks.clear();
    }
}
