/*
 * Runs two Android countdown timers over the same duration and forwards their ticks to one
 * listener. The progress timer reports percent complete about 360 times per run. The time timer
 * reports elapsed milliseconds every second and, at the end, sends the full duration followed by
 * finish. start and cancel always act on both timers together.
 */
package com.telrilor.library.block.recordblock;

import android.os.CountDownTimer;

public class RecordOrPlayCountDownTimer {
  private CountDownTimerListener countDownTimerListener;

  //进度
  private RecordProgressTimer mProgress;

  //时间
  private RecordTimeTimer timeTimer;

  RecordOrPlayCountDownTimer(long millisInFuture, CountDownTimerListener countDownTimerListener) {
    this.countDownTimerListener = countDownTimerListener;
    // Example: 80000 ms gives a progress interval of 222 ms after integer division.
    mProgress = new RecordProgressTimer(millisInFuture, millisInFuture / 360);
    timeTimer = new RecordTimeTimer(millisInFuture, 1000);
  }

  public void start() {
    if (mProgress != null && timeTimer != null) {
      timeTimer.start();
      mProgress.start();
    }
  }

  public void cancel() {
    if (mProgress != null && timeTimer != null) {
      timeTimer.cancel();
      mProgress.cancel();
    }
  }

  public void setCountDownTimerListener(CountDownTimerListener countDownTimerListener) {
    this.countDownTimerListener = countDownTimerListener;
  }

  private class RecordProgressTimer extends CountDownTimer {
    private long total;

    RecordProgressTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);

      total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {

      if (countDownTimerListener != null) {
        // Example: total 80000 with 60000 remaining gives 20000*100/80000 = 25; multiplying before
        // dividing keeps whole percents.
        countDownTimerListener.updateProgress((int) ((total - millisUntilFinished) * 100 / total));
      }
    }

    @Override
    public void onFinish() {

      if (countDownTimerListener != null) {
        countDownTimerListener.updateProgress(100);
        // finish is sent once per run, by the time timer's onFinish.
      }
    }
  }

  private class RecordTimeTimer extends CountDownTimer {
    private long total;

    RecordTimeTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);

      total = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {

      if (countDownTimerListener != null) {
        countDownTimerListener.updateTime(total - millisUntilFinished);
      }
    }

    @Override
    public void onFinish() {

      if (countDownTimerListener != null) {
        // The exact total is sent first, since the last tick may have reported less.
        countDownTimerListener.updateTime(total);
        countDownTimerListener.finish();
      }
    }
  }

  public interface CountDownTimerListener {

    void updateProgress(int bfb);

    void updateTime(long time);

    /**
     * Not called when the timers are cancelled.
     */
    void finish();
  }
}
