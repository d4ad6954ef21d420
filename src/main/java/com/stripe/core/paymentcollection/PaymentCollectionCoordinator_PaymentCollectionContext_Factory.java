/*
 * Creates a PaymentCollectionCoordinator.PaymentCollectionContext from two kinds of input. The
 * listener, amount and transaction type come from the caller at creation time, while the
 * PaymentCollectionStateMachine comes from a provider. get() fetches the state machine and passes
 * all four values to newInstance, which calls the context constructor directly.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.hardware.paymentcollection.TransactionType;
import com.stripe.currency.Amount;

import javax.inject.Provider;

public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory {
  private final Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider;

  public PaymentCollectionCoordinator_PaymentCollectionContext_Factory(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    this.paymentCollectionStateMachineProvider = paymentCollectionStateMachineProvider;
  }

  public PaymentCollectionCoordinator.PaymentCollectionContext get(
      PaymentCollectionListener listener, Amount amount, TransactionType transactionType) {
    // Fetches the state machine on every call, so each context receives whatever the provider
    // yields at that moment. The three caller arguments pass through unchanged.
    return newInstance(listener, amount, transactionType, paymentCollectionStateMachineProvider.get());
  }

  public static PaymentCollectionCoordinator_PaymentCollectionContext_Factory create(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    return new PaymentCollectionCoordinator_PaymentCollectionContext_Factory(paymentCollectionStateMachineProvider);
  }

  /**
   * Builds the context without any provider, for callers that already hold a state machine.
   */
  public static PaymentCollectionCoordinator.PaymentCollectionContext newInstance(
      PaymentCollectionListener listener, Amount amount, TransactionType transactionType,
      PaymentCollectionStateMachine paymentCollectionStateMachine) {
    return new PaymentCollectionCoordinator.PaymentCollectionContext(listener, amount, transactionType, paymentCollectionStateMachine);
  }
}
