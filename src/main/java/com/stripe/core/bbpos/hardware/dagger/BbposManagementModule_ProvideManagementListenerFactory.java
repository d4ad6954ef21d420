/*
 * Supplies a DeviceListenerWrapper to the dependency graph. It holds one Provider per dependency,
 * and each get() resolves them and hands the results to BbposManagementModule's
 * provideManagementListener. The constructor and create only store the eight providers, so nothing
 * is resolved until get() runs. The static provideManagementListener makes the call into the
 * module's INSTANCE and rejects a null result, and it can also be called directly with arguments
 * that are already resolved.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory;
import com.stripe.core.bbpos.hardware.api.DeviceListenerWrapper;
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter;
import com.stripe.core.hardware.SerialPortStateMachineLogger;
import com.stripe.core.hardware.management.SignedDataListener;
import com.stripe.core.hardware.status.ReaderStatusListener;
import com.stripe.hardware.emv.ConfigurationListener;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BbposManagementModule_ProvideManagementListenerFactory implements Factory<DeviceListenerWrapper> {
  private final Provider<ReaderStatusListener> readerStatusListenerProvider;

  private final Provider<ConfigurationListener> configurationListenerProvider;

  private final Provider<SignedDataListener> signedDataListenerProvider;

  private final Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider;

  private final Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider;

  /**
   * This stays a Provider when forwarded, not a resolved Boolean, so the listener reads the flag
   * each time it calls get() on it instead of keeping the value from build time.
   */
  private final Provider<Boolean> debugLogsShouldBeSentToSplunkProvider;

  private final Provider<SerialPortStateMachineLogger> serialPortStateMachineLoggerProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  /**
   * Only stores the providers. No provider is called here, so building this factory never forces
   * any dependency to be created.
   */
  public BbposManagementModule_ProvideManagementListenerFactory(
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<SignedDataListener> signedDataListenerProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider,
      Provider<SerialPortStateMachineLogger> serialPortStateMachineLoggerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.configurationListenerProvider = configurationListenerProvider;
    this.signedDataListenerProvider = signedDataListenerProvider;
    this.bbposReaderInfoFactoryProvider = bbposReaderInfoFactoryProvider;
    this.discoveryFilterProvider = discoveryFilterProvider;
    this.debugLogsShouldBeSentToSplunkProvider = debugLogsShouldBeSentToSplunkProvider;
    this.serialPortStateMachineLoggerProvider = serialPortStateMachineLoggerProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  @Override
  public DeviceListenerWrapper get() {
    // Each call resolves seven providers afresh and calls the module again. This factory keeps no
    // instance, so any sharing of one listener between callers depends on the scope the graph
    // applies around it. The argument order must match provideManagementListener's parameters, and
    // the debug flag's provider is passed through without get().
    return provideManagementListener(readerStatusListenerProvider.get(), configurationListenerProvider.get(), signedDataListenerProvider.get(), bbposReaderInfoFactoryProvider.get(), discoveryFilterProvider.get(), debugLogsShouldBeSentToSplunkProvider, serialPortStateMachineLoggerProvider.get(), loggerFactoryProvider.get());
  }

  /**
   * Static equivalent of the constructor; like it, it stores the providers without resolving any
   * of them.
   */
  public static BbposManagementModule_ProvideManagementListenerFactory create(
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<SignedDataListener> signedDataListenerProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider,
      Provider<SerialPortStateMachineLogger> serialPortStateMachineLoggerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    return new BbposManagementModule_ProvideManagementListenerFactory(readerStatusListenerProvider, configurationListenerProvider, signedDataListenerProvider, bbposReaderInfoFactoryProvider, discoveryFilterProvider, debugLogsShouldBeSentToSplunkProvider, serialPortStateMachineLoggerProvider, loggerFactoryProvider);
  }

  public static DeviceListenerWrapper provideManagementListener(
      ReaderStatusListener readerStatusListener, ConfigurationListener configurationListener,
      SignedDataListener signedDataListener, BbposReaderInfoFactory bbposReaderInfoFactory,
      BbposBluetoothDiscoveryFilter discoveryFilter,
      Provider<Boolean> debugLogsShouldBeSentToSplunk,
      SerialPortStateMachineLogger serialPortStateMachineLogger, LoggerFactory loggerFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a
    // missing listener fails here at injection time instead of at its first use.
    return Preconditions.checkNotNullFromProvides(BbposManagementModule.INSTANCE.provideManagementListener(readerStatusListener, configurationListener, signedDataListener, bbposReaderInfoFactory, discoveryFilter, debugLogsShouldBeSentToSplunk, serialPortStateMachineLogger, loggerFactory));
  }
}
