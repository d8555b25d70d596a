/*
 * Delays a task until a PauseSignal is not paused, then submits it to the given executor. run
 * reads the signal's paused flag once; when it is paused, run adds a one-shot listener to the
 * signal's listener collection, and that listener submits the task on the next resume. The task
 * always runs on the executor, never on the thread that calls run.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.internal.ContextReference;

import java.util.concurrent.ExecutorService;

/**
 * Hands the task to the executor at once or, while the signal is paused, waits for the next resume
 * before handing it over.
 */
public final class ForegroundTask implements Runnable {

    public final Runnable task;
    public final PauseSignal pauseSignal;
    public final ExecutorService executor;

    /**
     * Holds a context reference and an executor; it declares no methods.
     */
    public static final class ForegroundTaskFactory {
        public final ContextReference contextReference;
        public final ExecutorService executor;

        public ForegroundTaskFactory(
                ContextReference contextReference,
                ExecutorService executor
        ) {
            this.contextReference = contextReference;
            this.executor = executor;
        }
    }

    public ForegroundTask(
            Runnable task,
            PauseSignal pauseSignal,
            ExecutorService executor
    ) {
        this.task = task;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    @Override
    public void run() {
        // The flag is read once, so a pause that begins right after this check does not stop the
        // submission.
        if (!pauseSignal.paused.get()) {
            executor.execute(task);
        }
        // while paused, the task runs once the signal resumes
        else pauseSignal.listeners.add(new PauseSignal.Listener() {
            @Override
            public void onResume(PauseSignal pauseSignal) {
                // The listener removes itself first, so a later pause and resume cannot run the
                // task a second time.
                pauseSignal.listeners.remove(this);
                executor.execute(task);
            }

            // A pause while waiting changes nothing; the listener stays registered until the next
            // resume.
            @Override
            public void onPause(PauseSignal pauseSignal) {
            }
        });
    }
}
