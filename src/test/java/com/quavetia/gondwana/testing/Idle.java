/*
 * Polls a condition while pushing the main looper's fake clock forward, so work on other threads
 * and delayed messages can both finish.
 */
package com.quavetia.gondwana.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Idle {
  private Idle() {}

  /**
   * Runs the main looper until the condition holds, advancing Robolectric's clock by 50 ms a step:
   * background threads post their results to the main looper, and delayed messages (Picasso's
   * 200 ms batch delay on its dispatcher thread, for one) only fire when the fake clock moves.
   * Gives up after timeoutMs of real time.
   */
  public static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      // Checked after each step so the loop stops as soon as the condition holds.
      if (done.getAsBoolean()) return true;
      Thread.sleep(10);
    }
    // One last check after the deadline, so a condition met on the final step still counts.
    return done.getAsBoolean();
  }
}
