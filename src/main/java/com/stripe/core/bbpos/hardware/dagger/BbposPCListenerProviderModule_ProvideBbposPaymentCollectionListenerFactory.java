/*
 * Supplies a BbposPaymentCollectionListener by holding eleven providers and, on each get(),
 * passing them to BbposPCListenerProviderModule's provideBbposPaymentCollectionListener.
 * Dependencies reach the module in three forms. The two event receivers are wrapped in Lazy, so
 * they are created only when first asked for. The connected reader and the debug-log flag stay as
 * Providers that are read on demand. The other seven are resolved immediately. The static method
 * forwards to the module's INSTANCE and rejects a null result.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposPaymentCollectionListener;
import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory;
import com.stripe.core.bbpos.hardware.CardRemovalChecker;
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter;
import com.stripe.core.hardware.Reader;
import com.stripe.core.hardware.paymentcollection.ManualEntryEventReceiver;
import com.stripe.core.hardware.paymentcollection.PaymentEventReceiver;
import com.stripe.core.hardware.status.ReaderStatusListener;
import com.stripe.hardware.emv.ConfigurationListener;
import com.stripe.jvmcore.logging.HealthLoggerBuilder;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory implements Factory<BbposPaymentCollectionListener> {
  private final Provider<PaymentEventReceiver> paymentEventReceiverProvider;

  private final Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider;

  private final Provider<ConfigurationListener> configurationListenerProvider;

  private final Provider<ReaderStatusListener> readerStatusListenerProvider;

  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider;

  private final Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider;

  private final Provider<CardRemovalChecker> cardRemovalCheckerProvider;

  /**
   * Forwarded unresolved, so the listener gets whichever Reader this provider returns when it
   * asks, not one captured when the listener was built.
   */
  private final Provider<Reader> connectedReaderProvider;

  /**
   * Also forwarded as a Provider, so the flag's current value is read on each use instead of once
   * at construction.
   */
  private final Provider<Boolean> debugLogsShouldBeSentToSplunkProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  /**
   * Only stores the eleven providers. Resolution, wrapping in Lazy and the call into the module
   * all wait until get().
   */
  public BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<CardRemovalChecker> cardRemovalCheckerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    this.paymentEventReceiverProvider = paymentEventReceiverProvider;
    this.manualEntryEventReceiverProvider = manualEntryEventReceiverProvider;
    this.configurationListenerProvider = configurationListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.bbposReaderInfoFactoryProvider = bbposReaderInfoFactoryProvider;
    this.discoveryFilterProvider = discoveryFilterProvider;
    this.cardRemovalCheckerProvider = cardRemovalCheckerProvider;
    this.connectedReaderProvider = connectedReaderProvider;
    this.debugLogsShouldBeSentToSplunkProvider = debugLogsShouldBeSentToSplunkProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public BbposPaymentCollectionListener get() {
    // DoubleCheck.lazy turns each receiver provider into a Lazy that calls the provider at most
    // once, on its first get(), and returns the same object afterwards. A new Lazy is made on
    // every call here, so that caching holds within one listener and is not shared across
    // listeners. The seven plain dependencies are resolved before the module is called.
    // connectedReaderProvider and debugLogsShouldBeSentToSplunkProvider are passed without get().
    return provideBbposPaymentCollectionListener(DoubleCheck.lazy(paymentEventReceiverProvider), DoubleCheck.lazy(manualEntryEventReceiverProvider), configurationListenerProvider.get(), readerStatusListenerProvider.get(), healthLoggerBuilderProvider.get(), bbposReaderInfoFactoryProvider.get(), discoveryFilterProvider.get(), cardRemovalCheckerProvider.get(), connectedReaderProvider, debugLogsShouldBeSentToSplunkProvider, loggerFactoryProvider.get());
  }

  /**
   * Static equivalent of the constructor. The argument order matches the constructor's, and two
   * parameters share no type that would let a swap compile by accident only where their generic
   * types differ.
   */
  public static BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory create(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<CardRemovalChecker> cardRemovalCheckerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    return new BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory(paymentEventReceiverProvider, manualEntryEventReceiverProvider, configurationListenerProvider, readerStatusListenerProvider, healthLoggerBuilderProvider, bbposReaderInfoFactoryProvider, discoveryFilterProvider, cardRemovalCheckerProvider, connectedReaderProvider, debugLogsShouldBeSentToSplunkProvider, loggerFactoryProvider);
  }

  public static BbposPaymentCollectionListener provideBbposPaymentCollectionListener(
      Lazy<PaymentEventReceiver> paymentEventReceiver,
      Lazy<ManualEntryEventReceiver> manualEntryEventReceiver,
      ConfigurationListener configurationListener, ReaderStatusListener readerStatusListener,
      HealthLoggerBuilder healthLoggerBuilder, BbposReaderInfoFactory bbposReaderInfoFactory,
      BbposBluetoothDiscoveryFilter discoveryFilter, CardRemovalChecker cardRemovalChecker,
      Provider<Reader> connectedReader, Provider<Boolean> debugLogsShouldBeSentToSplunk,
      LoggerFactory loggerFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // listener fails at injection instead of surfacing later when payment events arrive.
    return Preconditions.checkNotNullFromProvides(BbposPCListenerProviderModule.INSTANCE.provideBbposPaymentCollectionListener(paymentEventReceiver, manualEntryEventReceiver, configurationListener, readerStatusListener, healthLoggerBuilder, bbposReaderInfoFactory, discoveryFilter, cardRemovalChecker, connectedReader, debugLogsShouldBeSentToSplunk, loggerFactory));
  }
}
