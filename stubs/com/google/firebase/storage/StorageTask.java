// Stand-in for Firebase Storage: a storage operation that is also a Task.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A Task whose outcome comes from an inner TaskCompletionSource (the Task methods the app calls are
 * passed on to it), plus progress listeners.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();

    Task<ResultT> task() { return source.getTask(); }
    /** Returns this task (for the listener methods, which answer with the task itself). */
    StorageTask<ResultT> self(Task<ResultT> inner) { return this; }

    /**
     * Firebase's StorageTask also has pause, resume, cancel and getSnapshot, and overloads that
     * run progress listeners on an executor or tied to an activity.
     */
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    void progress(ResultT snapshot) {
        // Listeners run on whichever thread calls progress, whereas Firebase Storage delivers
        // progress on the main thread unless an executor is given.
        for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(snapshot);
    }

    @Override
    public boolean isComplete() { return task().isComplete(); }
    @Override
    public boolean isSuccessful() { return task().isSuccessful(); }
    @Override
    public boolean isCanceled() { return task().isCanceled(); }
    @Override
    public ResultT getResult() { return task().getResult(); }
    @Override
    public <X extends Throwable> ResultT getResult(Class<X> type) throws X { return task().getResult(type); }
    @Override
    public Exception getException() { return task().getException(); }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return self(task().addOnSuccessListener(listener));
    }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return self(task().addOnSuccessListener(executor, listener));
    }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        return self(task().addOnSuccessListener(activity, listener));
    }
    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        return self(task().addOnFailureListener(listener));
    }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return self(task().addOnFailureListener(executor, listener));
    }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return self(task().addOnFailureListener(activity, listener));
    }
    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return task().continueWithTask(continuation);
    }
}
