/*
 * A one-shot timer thread: run sleeps for delay milliseconds, and its stop flag becomes true when
 * the sleep ends or is interrupted. setStop(true) also interrupts the sleep when TimedSocket.mode
 * is 0, so another thread can end the wait early.
 */
package com.elrorio.inet.util;

class TimedSocket$SleepThread extends Thread {
   private boolean stop;

   private long delay;

   TimedSocket$SleepThread(boolean stop, long delay) {
      this.stop = stop;
      this.delay = delay;
   }

   public void setStop(boolean stop) {
      this.stop = stop;
      if (TimedSocket.mode == 0) {
         if (stop) {
            try {
               this.interrupt();
            } catch (Exception ignored) {
            }
         }
      }
   }

   public boolean getStop() {
      return stop;
   }

   public long getDelay() {
      return delay;
   }

   public void setDelay(long delay) {
      this.delay = delay;
   }

   public void run() {
      try {
         sleep(delay);
         stop = true;
      } catch (InterruptedException interruptedException) {
         stop = true;
      }
   }
}
