/*
 * Builds ZipCodeHandler instances through Dagger's Factory interface, each around a
 * PaymentCollectionEventDelegate from the stored provider. newInstance constructs one from a
 * delegate already resolved.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ZipCodeHandler_Factory implements Factory<ZipCodeHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ZipCodeHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public ZipCodeHandler get() {
    // Every call fetches a delegate from the provider and constructs a separate handler; this
    // factory caches nothing.
    return newInstance(eventDelegateProvider.get());
  }

  public static ZipCodeHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ZipCodeHandler_Factory(eventDelegateProvider);
  }

  public static ZipCodeHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new ZipCodeHandler(eventDelegate);
  }
}
