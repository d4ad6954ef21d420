/*
 * Supplies a PaymentCollectionStateTimer built from a coroutine scope, a
 * PaymentCollectionTimeoutSupplier and a logger factory. Each of the three is taken from its
 * provider when get() runs. The static provide method forwards the three values to
 * PaymentCollectionModule.INSTANCE and rejects a null result. create only wraps the providers in a
 * new factory.
 */
package com.stripe.core.paymentcollection.dagger;

import com.stripe.core.paymentcollection.PaymentCollectionStateTimer;
import com.stripe.core.paymentcollection.PaymentCollectionTimeoutSupplier;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class PaymentCollectionModule_ProvidePaymentCollectionStateTimer$paymentcollection_releaseFactory implements Factory<PaymentCollectionStateTimer> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<PaymentCollectionTimeoutSupplier> timeoutSupplierProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  public PaymentCollectionModule_ProvidePaymentCollectionStateTimer$paymentcollection_releaseFactory(
      Provider<CoroutineScope> scopeProvider,
      Provider<PaymentCollectionTimeoutSupplier> timeoutSupplierProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    // Stores the providers without resolving them, so no scope or timeout supplier is created
    // until get() is called.
    this.scopeProvider = scopeProvider;
    this.timeoutSupplierProvider = timeoutSupplierProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public PaymentCollectionStateTimer get() {
    // Resolves all three providers on every call, in the order the module method declares them.
    return providePaymentCollectionStateTimer$paymentcollection_release(scopeProvider.get(), timeoutSupplierProvider.get(), loggerFactoryProvider.get());
  }

  public static PaymentCollectionModule_ProvidePaymentCollectionStateTimer$paymentcollection_releaseFactory create(
      Provider<CoroutineScope> scopeProvider,
      Provider<PaymentCollectionTimeoutSupplier> timeoutSupplierProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    return new PaymentCollectionModule_ProvidePaymentCollectionStateTimer$paymentcollection_releaseFactory(scopeProvider, timeoutSupplierProvider, loggerFactoryProvider);
  }

  public static PaymentCollectionStateTimer providePaymentCollectionStateTimer$paymentcollection_release(
      CoroutineScope scope, PaymentCollectionTimeoutSupplier timeoutSupplier,
      LoggerFactory loggerFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(PaymentCollectionModule.INSTANCE.providePaymentCollectionStateTimer$paymentcollection_release(scope, timeoutSupplier, loggerFactory));
  }
}
