/*
 * Checks CountTimer on Robolectric's main looper, whose clock each test advances by hand with
 * idleFor, so a 3000 ms count runs with no real waiting. The listener that timer() installs
 * records every remaining time and counts finishes for the asserts.
 */
package com.solratra.auction.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {

    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private CountTimer timer() {
        CountTimer timer = new CountTimer();
        timer.setCountTimerListener(new CountTimerListener() {
            @Override
            public void mTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void mFinish() {
                finished++;
            }
        });
        return timer;
    }

    @Test
    public void ticksDownEachSecondThenFinishesOnce() {
        timer().startCount(3000);
        // Five simulated seconds is past the 3000 ms count, so every tick and the finish have run
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ticks.size() >= 2);
        for (int i = 1; i < ticks.size(); i++) {
            assertTrue(ticks.get(i) < ticks.get(i - 1));
        }
        assertEquals(1, finished);
    }

    @Test
    public void aCancelledOrRestartedCountNeverFinishesEarly() {
        CountTimer timer = timer();
        timer.startCount(3000);
        timer.cancelCountTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, finished);

        timer.startCount(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This restart comes 2 s into a 3000 ms count: the first count would have finished at 3 s,
        // and the new one is due at 5 s.
        timer.startCount(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 4 s the replaced count's finish has not fired.
        assertEquals(0, finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 6 s the restarted count, due at 5 s, has finished exactly once.
        assertEquals(1, finished);
    }
}
