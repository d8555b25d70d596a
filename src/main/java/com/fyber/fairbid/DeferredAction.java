/*
 * A no-argument Kotlin function that, when invoked, hands the stored analytics event and callback
 * to the owner's sender. This lets the send be stored now and run later.
 */
package com.fyber.fairbid;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeferredAction extends Lambda<Unit> implements Function0<Unit> {
   public final QueuingEventSender owner;
   public final AnalyticsEvent request;
   public final AdCallback callback;

   @Override
   public Unit invoke() {
      this.owner.sender.send(this.request, this.callback);
      return Unit.INSTANCE;
   }

   public DeferredAction(QueuingEventSender owner, AnalyticsEvent request, AdCallback callback) {
      // Arity 0 matches Function0.
      super(0);
      this.owner = owner;
      this.request = request;
      this.callback = callback;
   }

}
