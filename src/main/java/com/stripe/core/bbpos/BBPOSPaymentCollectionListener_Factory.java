/*
 * Builds BBPOSPaymentCollectionListener objects for a Dagger graph from three providers that are
 * stored at construction. Each get() call constructs a new listener. The configuration and
 * reader-status listeners are fetched right away. The payment event receiver is handed over as a
 * Lazy, so it is resolved only when the listener first asks for it.
 */
package com.stripe.core.bbpos;

import com.stripe.core.hardware.emv.ConfigurationListener;
import com.stripe.core.hardware.paymentcollection.PaymentEventReceiver;
import com.stripe.core.hardware.status.ReaderStatusListener;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class BBPOSPaymentCollectionListener_Factory implements Factory<BBPOSPaymentCollectionListener> {
  private final Provider<PaymentEventReceiver> paymentEventReceiverProvider;

  private final Provider<ConfigurationListener> configurationListenerProvider;

  private final Provider<ReaderStatusListener> readerStatusListenerProvider;

  public BBPOSPaymentCollectionListener_Factory(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider) {
    this.paymentEventReceiverProvider = paymentEventReceiverProvider;
    this.configurationListenerProvider = configurationListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
  }

  @Override
  public BBPOSPaymentCollectionListener get() {
    // DoubleCheck.lazy memoizes the receiver provider: the first Lazy.get() calls the provider
    // once, and later calls return that same object. Because of this, building the listener does
    // not create the receiver. The other two providers are called on every get().
    return newInstance(DoubleCheck.lazy(paymentEventReceiverProvider), configurationListenerProvider.get(), readerStatusListenerProvider.get());
  }

  public static BBPOSPaymentCollectionListener_Factory create(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider) {
    return new BBPOSPaymentCollectionListener_Factory(paymentEventReceiverProvider, configurationListenerProvider, readerStatusListenerProvider);
  }

  public static BBPOSPaymentCollectionListener newInstance(
      Lazy<PaymentEventReceiver> paymentEventReceiver, ConfigurationListener configurationListener,
      ReaderStatusListener readerStatusListener) {
    return new BBPOSPaymentCollectionListener(paymentEventReceiver, configurationListener, readerStatusListener);
  }
}
