/*
 * Starts PositionService as a foreground service from the application context when the work runs.
 * It reports success at once, without waiting on the service.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Enqueued by Reciever when PositionService is destroyed: starts the service again.
 */
public class WorkerP extends Worker {

    public WorkerP(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), PositionService.class));
        return Result.success();
    }
}
