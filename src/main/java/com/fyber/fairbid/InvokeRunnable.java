/*
 * Adapts a Kotlin Function0 to a Runnable so executors and handlers can run it; the function's
 * return value is discarded.
 */
package com.fyber.fairbid;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
   public final Function0 action;

   @Override
   public final void run() {
      this.action.invoke();
   }

   public InvokeRunnable(Function0 action) {
      this.action = action;
   }

}
