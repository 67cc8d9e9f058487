/*
 * A ValueAnimator that records whether cancel() was called and carries an extra int value, with a
 * float-value factory and a setDuration that returns the subclass for chaining.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.animation.ValueAnimator;

public class CancellableAnimator extends ValueAnimator
{

  private int value = 0;
  private Object tagObject = null;
  private Object extraObject = null;
  private boolean cancelled = false;
  
  public int getValue()
  {
    return value;
  }

  public void setValue(int mValue)
  {
    this.value = mValue;
  }

  @Override
  public void cancel()
  {
    // Set before super.cancel() so any cancel listener already sees isCancelled() as true.
    cancelled = true;
    super.cancel();
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public static CancellableAnimator createTracked(float... values)
  {
    CancellableAnimator res = new CancellableAnimator();
    res.setFloatValues(values);
    return res;
  }

  @Override
  public CancellableAnimator setDuration(long duration)
  {
    super.setDuration(duration);
    return this;
  }
}
