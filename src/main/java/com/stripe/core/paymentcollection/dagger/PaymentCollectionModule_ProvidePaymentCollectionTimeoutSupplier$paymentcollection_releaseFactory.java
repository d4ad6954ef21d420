/*
 * Supplies a PaymentCollectionTimeoutSupplier that needs no inputs by calling
 * PaymentCollectionModule.INSTANCE and rejecting a null result. The factory holds no state, so
 * create returns one shared instance.
 */
package com.stripe.core.paymentcollection.dagger;

import com.stripe.core.paymentcollection.PaymentCollectionTimeoutSupplier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaymentCollectionModule_ProvidePaymentCollectionTimeoutSupplier$paymentcollection_releaseFactory implements Factory<PaymentCollectionTimeoutSupplier> {
  @Override
  public PaymentCollectionTimeoutSupplier get() {
    // The module method runs on every get(). Only the factory is shared, not the timeout supplier
    // it returns.
    return providePaymentCollectionTimeoutSupplier$paymentcollection_release();
  }

  public static PaymentCollectionModule_ProvidePaymentCollectionTimeoutSupplier$paymentcollection_releaseFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static PaymentCollectionTimeoutSupplier providePaymentCollectionTimeoutSupplier$paymentcollection_release(
      ) {
    return Preconditions.checkNotNullFromProvides(PaymentCollectionModule.INSTANCE.providePaymentCollectionTimeoutSupplier$paymentcollection_release());
  }

  /**
   * The shared factory is built when InstanceHolder is first initialized, which happens on the
   * first read of INSTANCE in create. JVM class initialization makes that creation thread-safe and
   * run once.
   */
  private static final class InstanceHolder {
    private static final PaymentCollectionModule_ProvidePaymentCollectionTimeoutSupplier$paymentcollection_releaseFactory INSTANCE = new PaymentCollectionModule_ProvidePaymentCollectionTimeoutSupplier$paymentcollection_releaseFactory();
  }
}
