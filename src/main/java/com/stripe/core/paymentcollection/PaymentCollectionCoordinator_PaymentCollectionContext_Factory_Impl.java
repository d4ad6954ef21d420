/*
 * Implements the PaymentCollectionContext.Factory interface by forwarding each create call to the
 * delegate factory. Code that needs a context therefore supplies only the listener, amount and
 * transaction type, and the delegate adds the state machine. Both static methods wrap one new
 * instance in Dagger's InstanceFactory, which returns that same instance from every get().
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.hardware.paymentcollection.TransactionType;
import com.stripe.currency.Amount;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl implements PaymentCollectionCoordinator.PaymentCollectionContext.Factory {
  private final PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory;

  /**
   * Package-private, so code outside this package obtains instances only through the static
   * factory methods.
   */
  PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PaymentCollectionCoordinator.PaymentCollectionContext create(
      PaymentCollectionListener listener, Amount amount, TransactionType transactionType) {
    // The arguments keep their order when forwarded, and the delegate fetches a state machine for
    // each call.
    return delegateFactory.get(listener, amount, transactionType);
  }

  public static Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> create(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(delegateFactory));
  }

  /**
   * Same as create but typed as dagger.internal.Provider instead of javax.inject.Provider. Each
   * call builds a fresh wrapper around the given delegate.
   */
  public static dagger.internal.Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> createFactoryProvider(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(delegateFactory));
  }
}
