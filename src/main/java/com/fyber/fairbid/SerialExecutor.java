/*
 * Keeps a FIFO queue of tasks and an active flag. Each Task pairs a runnable with the executor it
 * must run on. Task.execute hands the runnable to that executor and logs any RuntimeException it
 * throws at SEVERE level instead of letting it propagate.
 */
package com.fyber.fairbid;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SerialExecutor {

    public static final Logger LOG = Logger.getLogger(SerialExecutor.class.getName());

    public final Queue<Task> tasks = new LinkedList<>();

    public boolean active = false;

    public static class Task {

        public final Runnable runnable;

        public final Executor executor;

        public Task(Runnable runnable, Executor executor) {
            this.runnable = runnable;
            this.executor = executor;
        }

        public void execute() {
            try {
                executor.execute(runnable);
            } catch (RuntimeException e) {
                SerialExecutor.LOG.log(
                        Level.SEVERE,
                        new StringBuilder("RuntimeException while executing runnable ")
                                .append(runnable)
                                .append(" with executor ")
                                .append(executor)
                                .toString(),
                        e
                );
            }
        }
    }
}
