/*
 * Builds ExpiryDateEntryHandler objects for Dagger, each constructed around a
 * PaymentCollectionEventDelegate read from the stored provider. create wraps a provider, and
 * newInstance takes a ready delegate instead.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExpiryDateEntryHandler_Factory implements Factory<ExpiryDateEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ExpiryDateEntryHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public ExpiryDateEntryHandler get() {
    // The provider is asked on each call, not once up front, and each call returns a new handler,
    // so sharing of the delegate rests on the provider's binding.
    return newInstance(eventDelegateProvider.get());
  }

  public static ExpiryDateEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ExpiryDateEntryHandler_Factory(eventDelegateProvider);
  }

  public static ExpiryDateEntryHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new ExpiryDateEntryHandler(eventDelegate);
  }
}
