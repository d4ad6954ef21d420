/*
 * Supplies a PaymentCollectionStateMachine from eight providers: an event delegate, event loggers,
 * a state timer, three Boolean flags, a manual entry state machine and a logger factory. get()
 * pulls one value from every provider on each call and hands them to the static method. The static
 * method passes them to PaymentCollectionModule.INSTANCE and rejects a null result. Callers
 * holding the values directly can use the static method alone.
 */
package com.stripe.core.paymentcollection.dagger;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import com.stripe.core.paymentcollection.PaymentCollectionStateMachine;
import com.stripe.core.paymentcollection.PaymentCollectionStateTimer;
import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine;
import com.stripe.core.paymentcollection.metrics.EventLoggers;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentCollectionModule_ProvidePaymentCollectionStateMachine$paymentcollection_releaseFactory implements Factory<PaymentCollectionStateMachine> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  private final Provider<EventLoggers> eventLoggersProvider;

  private final Provider<PaymentCollectionStateTimer> timerProvider;

  /**
   * The three flag providers yield boxed Booleans. get() unboxes them into the static method's
   * boolean parameters, so a provider yielding null would throw a NullPointerException before the
   * module is reached.
   */
  private final Provider<Boolean> motoTransactionsEnabledProvider;

  /**
   * The two flags on this line and the next have the same type and sit next to each other in every
   * signature. Swapping them in a call would still compile but would pass each value to the wrong
   * parameter, so their order must be kept.
   */
  private final Provider<Boolean> ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider;

  private final Provider<Boolean> ktlvInPaymentCollectionEnabledProvider;

  private final Provider<ManualEntryStateMachine> manualEntryStateMachineProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  public PaymentCollectionModule_ProvidePaymentCollectionStateMachine$paymentcollection_releaseFactory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider,
      Provider<EventLoggers> eventLoggersProvider, Provider<PaymentCollectionStateTimer> timerProvider,
      Provider<Boolean> motoTransactionsEnabledProvider,
      Provider<Boolean> ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider,
      Provider<Boolean> ktlvInPaymentCollectionEnabledProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
    this.eventLoggersProvider = eventLoggersProvider;
    this.timerProvider = timerProvider;
    this.motoTransactionsEnabledProvider = motoTransactionsEnabledProvider;
    this.ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider = ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider;
    this.ktlvInPaymentCollectionEnabledProvider = ktlvInPaymentCollectionEnabledProvider;
    this.manualEntryStateMachineProvider = manualEntryStateMachineProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public PaymentCollectionStateMachine get() {
    // The argument order must match the module method exactly. Because all three flags are plain
    // booleans, only their position tells them apart. A timer and a manual entry state machine are
    // also obtained from their providers on every call.
    return providePaymentCollectionStateMachine$paymentcollection_release(eventDelegateProvider.get(), eventLoggersProvider.get(), timerProvider.get(), motoTransactionsEnabledProvider.get(), ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider.get(), ktlvInPaymentCollectionEnabledProvider.get(), manualEntryStateMachineProvider.get(), loggerFactoryProvider.get());
  }

  public static PaymentCollectionModule_ProvidePaymentCollectionStateMachine$paymentcollection_releaseFactory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider,
      Provider<EventLoggers> eventLoggersProvider, Provider<PaymentCollectionStateTimer> timerProvider,
      Provider<Boolean> motoTransactionsEnabledProvider,
      Provider<Boolean> ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider,
      Provider<Boolean> ktlvInPaymentCollectionEnabledProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    // Static entry point for wiring, equivalent to calling the constructor with the same eight
    // providers.
    return new PaymentCollectionModule_ProvidePaymentCollectionStateMachine$paymentcollection_releaseFactory(eventDelegateProvider, eventLoggersProvider, timerProvider, motoTransactionsEnabledProvider, ktlvDiscrepancyReportingInPaymentCollectionEnabledProvider, ktlvInPaymentCollectionEnabledProvider, manualEntryStateMachineProvider, loggerFactoryProvider);
  }

  public static PaymentCollectionStateMachine providePaymentCollectionStateMachine$paymentcollection_release(
      PaymentCollectionEventDelegate eventDelegate, EventLoggers eventLoggers,
      PaymentCollectionStateTimer timer, boolean motoTransactionsEnabled,
      boolean ktlvDiscrepancyReportingInPaymentCollectionEnabled,
      boolean ktlvInPaymentCollectionEnabled, ManualEntryStateMachine manualEntryStateMachine,
      LoggerFactory loggerFactory) {
    // A null return from the module makes checkNotNullFromProvides throw a NullPointerException
    // instead of handing null to dependents.
    return Preconditions.checkNotNullFromProvides(PaymentCollectionModule.INSTANCE.providePaymentCollectionStateMachine$paymentcollection_release(eventDelegate, eventLoggers, timer, motoTransactionsEnabled, ktlvDiscrepancyReportingInPaymentCollectionEnabled, ktlvInPaymentCollectionEnabled, manualEntryStateMachine, loggerFactory));
  }
}
