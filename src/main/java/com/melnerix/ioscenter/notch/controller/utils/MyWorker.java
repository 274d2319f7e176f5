/*
 * Runs as a WorkManager worker that only logs its own work id and reports success, so a queued job
 * is never retried.
 */
package com.melnerix.ioscenter.notch.controller.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Background work queued by a push message with a data payload.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("MyWorker", "Performing work for push message " + getId());
        // Success ends the job; nothing is passed on as output data.
        return Result.success();
    }
}
