/*
 * Turns a press-and-hold into repeated clicks. ACTION_DOWN fires the click once and schedules
 * handlerRunnable after initialInterval; the runnable then reposts itself every normalInterval
 * before each repeat click. ACTION_UP or ACTION_CANCEL removes the pending runnable, which ends
 * the chain, and clears touchedView. All scheduling goes through one main-looper Handler, so every
 * click runs on the main thread.
 */
package com.qualerio.vendeur;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a button that repeats while held: the click runs when the button is pressed,
 * again after initialInterval ms, then every normalInterval ms until it is released.
 */
public class RepeatListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    /**
     * Remembered from ACTION_DOWN because the runnable has no view of its own to pass to the
     * click.
     */
    private View touchedView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // The repost comes first, so the chain only stops at removeCallbacks on release or
            // cancel.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dropping any pending run first keeps a second ACTION_DOWN from starting a second
                // chain beside the first.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                touchedView.setPressed(false);
                touchedView = null;
                return true;
        }
        return false;
    }
}
