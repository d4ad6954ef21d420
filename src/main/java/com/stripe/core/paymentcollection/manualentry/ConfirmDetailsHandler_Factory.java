/*
 * Supplies ConfirmDetailsHandler instances through Dagger's Factory interface, constructing each
 * one around a PaymentCollectionEventDelegate. create wraps a delegate provider, and newInstance
 * skips providers when the delegate is already known.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfirmDetailsHandler_Factory implements Factory<ConfirmDetailsHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ConfirmDetailsHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public ConfirmDetailsHandler get() {
    // Each call resolves the provider anew and constructs a new handler, so nothing is cached here
    // between calls.
    return newInstance(eventDelegateProvider.get());
  }

  public static ConfirmDetailsHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ConfirmDetailsHandler_Factory(eventDelegateProvider);
  }

  public static ConfirmDetailsHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new ConfirmDetailsHandler(eventDelegate);
  }
}
