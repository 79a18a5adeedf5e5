/*
 * Runs doInBackground on an Executor and delivers progress, results and cancellation on the main
 * thread. executeOnExecutor runs onPreExecute on the calling thread, stores the params and submits
 * a FutureTask. When that future completes, fails or is cancelled, its done hook posts finish to a
 * main-looper Handler, which calls onPostExecute or onCancelled. status moves from PENDING to
 * RUNNING to FINISHED, and each instance can be executed only once.
 */
package com.jalvanex.camera.gallery.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own background task: doInBackground runs on an executor, the other callbacks on the
 * main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /** Shared pool the screens run their tasks on. */
    public static final Executor executor = Executors.newFixedThreadPool(4);
    /** One task after another. */
    public static final Executor serialExecutor = Executors.newSingleThreadExecutor();

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Created lazily on the first post and bound to the main looper, whichever thread asks.
     */
    private static Handler handler;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Status status = Status.PENDING;
    /**
     * Written before submission and read by the worker; volatile makes the write visible there.
     */
    private volatile Params[] params;
    private final FutureTask<Result> future;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // A failed or cancelled background call yields a null result; when the call threw,
                // the exception's cause is printed.
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException | ExecutionException | CancellationException e) {
                    if (e instanceof ExecutionException) {
                        e.getCause().printStackTrace();
                    }
                }
                final Result r = result;
                // finish always runs on the main thread, even after a cancellation.
                post(new Runnable() {
                    @Override
                    public void run() {
                        finish(r);
                    }
                });
            }
        };
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void post(Runnable r) {
        getHandler().post(r);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        // The flag is set even when the future has already completed, so a finish that hasn't run
        // yet reports onCancelled instead of onPostExecute.
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(serialExecutor, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // A second execute of the same instance throws, whatever its state.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is already " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        // Params are set after onPreExecute returns and before the worker can read them.
        this.params = params;
        exec.execute(future);
        return this;
    }

    protected final void publishProgress(final Progress... values) {
        // Progress published after a cancel is dropped; progress already posted still runs.
        if (!isCancelled()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void finish(Result result) {
        // Guards against a second delivery.
        if (status == Status.FINISHED) {
            return;
        }
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }
}
