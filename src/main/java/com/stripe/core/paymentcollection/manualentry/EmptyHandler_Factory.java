/*
 * Produces EmptyHandler instances through Dagger's Factory interface, passing each a
 * PaymentCollectionEventDelegate from the stored provider. newInstance offers the same
 * construction when the delegate is already resolved.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmptyHandler_Factory implements Factory<EmptyHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public EmptyHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public EmptyHandler get() {
    // Every call yields a separate handler, and the delegate it receives is whatever the provider
    // returns at that moment.
    return newInstance(eventDelegateProvider.get());
  }

  public static EmptyHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new EmptyHandler_Factory(eventDelegateProvider);
  }

  public static EmptyHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new EmptyHandler(eventDelegate);
  }
}
