/*
 * Timer task that calls PollHelper.onPoll on each run, then retries SDK init if not ready,
 * swallowing init exceptions.
 */
package com.calrenor.base.task;

import com.calrenor.base.utils.SdkUtils;

import java.util.TimerTask;

public class PollTask extends TimerTask {
  final String TAG = PollTask.class.getSimpleName();

  @Override
  public void run() {
    PollHelper.onPoll();
    try {
      if (!SdkUtils.isSdkReady()) {
        SdkUtils.initSdk();
      }
    } catch (Exception e) {
    }
  }
}
