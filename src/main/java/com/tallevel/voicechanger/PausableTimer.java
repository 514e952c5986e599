/*
 * Wraps CountDownTimer, which cannot resume, by recording the remaining time on each tick and
 * building a new timer from it on resume. The constructor only builds the timer, so start must be
 * called to run it.
 */
package com.tallevel.voicechanger;

import android.os.CountDownTimer;

/**
 * Wrapper around CountDownTimer that can be paused and resumed.
 */
public abstract class PausableTimer {
    private CountDownTimer timer;
    private boolean paused;
    private long millisRemaining;
    private long interval;

    public PausableTimer(long millisInFuture, long countDownInterval) {
        createTimer(millisInFuture, countDownInterval);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        timer.start();
        paused = false;
    }

    public void stop() {
        timer.cancel();
        paused = false;
    }

    public void pause() {
        timer.cancel();
        paused = true;
    }

    /**
     * The remaining time updates only on ticks: with 1000 ms ticks, pausing 400 ms after a tick
     * that reported 7000 resumes at 7000, and those 400 ms run again.
     */
    public void resume() {
        // Does nothing after stop or if never paused.
        if (paused) {
            createTimer(millisRemaining, interval);
            timer.start();
            paused = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    private void createTimer(long millisInFuture, long countDownInterval) {
        this.millisRemaining = millisInFuture;
        this.interval = countDownInterval;
        paused = false;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is recorded before forwarding, so a pause inside onTick still resumes
                // from this value.
                millisRemaining = millisUntilFinished;
                PausableTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                PausableTimer.this.onFinish();
            }
        };
    }
}
