/*
 * Drives PausableTimer on Robolectric's paused main looper, advancing the looper clock to see
 * which ticks fire around pause, resume and stop. Each test gets a fresh timer of 3000 ms in 1000
 * ms steps that logs rounded seconds and the finish.
 */
package com.tallevel.voicechanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PausableTimerTest {
    private final List<String> events = new ArrayList<>();
    private final PausableTimer timer = new PausableTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks come a few milliseconds late; whole seconds are what count.
            events.add("tick " + (millisUntilFinished + 500) / 1000);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    /**
     * Advances the main looper's clock and runs the messages due in that span, with no real
     * waiting.
     */
    private static void wait(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ticksPausesAndResumesFromTheLastTick() {
        timer.start();
        wait(1500);
        timer.pause();
        assertTrue(timer.isPaused());
        wait(5000);
        // Ticks come at 0 and 1000 ms. After the pause at 1500 ms nothing more arrives, however
        // long the wait.
        assertEquals(Arrays.asList("tick 3", "tick 2"), events);

        timer.resume();
        wait(5000);
        // Resuming restarts from the last tick's remaining 2000 ms, so "tick 2" repeats before
        // "tick 1" and the finish.
        assertEquals(Arrays.asList("tick 3", "tick 2", "tick 2", "tick 1", "finish"), events);
    }

    @Test
    public void aStoppedTimerDoesNotResume() {
        timer.start();
        wait(500);
        timer.stop();
        timer.resume();
        wait(5000);
        assertEquals(Arrays.asList("tick 3"), events);
    }
}
