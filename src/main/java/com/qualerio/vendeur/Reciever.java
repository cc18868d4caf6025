/*
 * Receives the broadcast that PositionService sends from onDestroy, and enqueues one one-time
 * WorkerP job through WorkManager for each broadcast it receives.
 */
package com.qualerio.vendeur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class Reciever extends  BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WorkerP.class).build();
        workManager.enqueue(work);
    }
}
