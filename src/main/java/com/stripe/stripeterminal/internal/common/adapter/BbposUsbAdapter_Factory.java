/*
 * Builds BbposUsbAdapter instances for Dagger's dependency graph from 31 injected providers, one
 * for each constructor argument of the adapter. The constructor and the static create method only
 * store the providers, so nothing is resolved when the factory is built. Each call to get resolves
 * every provider once, left to right, and passes the results to newInstance, which calls the
 * adapter constructor with the same arguments in the same order. Callers that already hold the
 * dependencies can skip the providers and call newInstance directly.
 */
package com.stripe.stripeterminal.internal.common.adapter;

import com.stripe.core.bbpos.hardware.BbposPaymentCollectionListener;
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry;
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.hardware.ReaderInfoController;
import com.stripe.core.hardware.reactive.ReaderInfoRepository;
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener;
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener;
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener;
import com.stripe.core.hardware.updates.ReaderUpdateController;
import com.stripe.core.readerconnection.ConnectionManager;
import com.stripe.core.readerupdate.UpdateClient;
import com.stripe.core.readerupdate.UpdateInstaller;
import com.stripe.core.readerupdate.UpdateManager;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.TransactionRepository;
import com.stripe.hardware.emv.DomesticDebitAidsParser;
import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;
import com.stripe.jvmcore.logging.HealthLogger;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;
import com.stripe.jvmcore.terminal.appinfo.ApplicationInformation;
import com.stripe.jvmcore.terminal.tokenrepositories.SessionTokenRepository;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.ConnectivityDomain;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.UsbScope;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.updates.SingleUpdateScope;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.updates.UpdatesDomain;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.adapter.connection.DisconnectReasonRepository;
import com.stripe.stripeterminal.internal.common.connectandupdate.ConnectAndUpdateStateMachine;
import com.stripe.stripeterminal.internal.common.log.MposReaderEventLogger;
import com.stripe.stripeterminal.internal.common.resourcerepository.ProxyResourceRepository;
import com.stripe.stripeterminal.internal.common.usb.UsbPermissionReceiverManager;

import dagger.internal.Factory;

import io.reactivex.rxjava3.core.Scheduler;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Implements Dagger's Factory so the graph can ask for a BbposUsbAdapter through get. The factory
 * holds no adapter of its own, so each get builds a new adapter. Whether the dependencies inside
 * two adapters are shared objects depends on what each provider returns, which this class does not
 * control.
 */
public final class BbposUsbAdapter_Factory implements Factory<BbposUsbAdapter> {
  /**
   * Each field holds one provider, and the fields keep the same order as the adapter's constructor
   * parameters. Every field is final and set once in the constructor, so a factory's wiring never
   * changes after it is built. A maintainer adding a dependency must add a field, a parameter in
   * the constructor, create and newInstance, and a get call, all at the same position.
   */
  private final Provider<UpdateClient> updateClientProvider;

  private final Provider<SessionTokenRepository> sessionTokenRepositoryProvider;

  private final Provider<Scheduler> schedulerProvider;

  /**
   * The adapter receives both this coroutine scope and the RxJava scheduler above, so it can run
   * work on either model. They are separate providers, so each is resolved on its own.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  private final Provider<ReactiveConfigurationListener> configListenerProvider;

  private final Provider<ReactiveReaderStatusListener> readerStatusListenerProvider;

  private final Provider<ReactiveReaderUpdateListener> updateListenerProvider;

  private final Provider<UpdateInstaller> updateInstallerProvider;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  private final Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  private final Provider<ReaderUpdateController> readerUpdateControllerProvider;

  private final Provider<ReaderInfoController> readerInfoControllerProvider;

  private final Provider<ApplicationInformation> applicationInformationProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider;

  private final Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider;

  private final Provider<ProxyResourceRepository> resourceRepositoryProvider;

  private final Provider<BbposPaymentCollectionListener> deviceListenerProvider;

  private final Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  private final Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider;

  /**
   * Health logger for the connectivity domain with a USB scope. Its type arguments differ from the
   * updates logger below, so the compiler rejects passing one where the other is expected, even
   * though both are HealthLogger providers.
   */
  private final Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider;

  private final Provider<DisconnectReasonRepository> disconnectReasonRepositoryProvider;

  private final Provider<ReaderInfoRepository> readerInfoRepositoryProvider;

  /**
   * Health logger for the updates domain with a single-update scope. Because of the type
   * arguments, swapping it with the connectivity logger in any argument list would not compile.
   */
  private final Provider<HealthLogger<UpdatesDomain, UpdatesDomain.Builder, SingleUpdateScope, SingleUpdateScope.Builder>> singleUpdateHealthLoggerProvider;

  private final Provider<MposReaderEventLogger> mposReaderEventLoggerProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  /**
   * Stores the providers without calling get on any of them, so building the factory cannot fail
   * because a dependency is hard to create. There is no null check here, so a null provider is
   * stored as is and only fails with a NullPointerException when get later calls it.
   */
  public BbposUsbAdapter_Factory(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider, Provider<CoroutineScope> scopeProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider,
      Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<BbposPaymentCollectionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider,
      Provider<DisconnectReasonRepository> disconnectReasonRepositoryProvider,
      Provider<ReaderInfoRepository> readerInfoRepositoryProvider,
      Provider<HealthLogger<UpdatesDomain, UpdatesDomain.Builder, SingleUpdateScope, SingleUpdateScope.Builder>> singleUpdateHealthLoggerProvider,
      Provider<MposReaderEventLogger> mposReaderEventLoggerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    // The assignments only copy references. The provider objects passed in are the ones that get
    // will later call.
    this.updateClientProvider = updateClientProvider;
    this.sessionTokenRepositoryProvider = sessionTokenRepositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.scopeProvider = scopeProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.configListenerProvider = configListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.updateListenerProvider = updateListenerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
    this.statusManagerProvider = statusManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.deviceControllerProvider = deviceControllerProvider;
    this.usbPermissionReceiverProvider = usbPermissionReceiverProvider;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
    this.readerUpdateControllerProvider = readerUpdateControllerProvider;
    this.readerInfoControllerProvider = readerInfoControllerProvider;
    this.applicationInformationProvider = applicationInformationProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.connectAndUpdateStateMachineProvider = connectAndUpdateStateMachineProvider;
    this.paymentCollectionWrapperProvider = paymentCollectionWrapperProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.deviceListenerProvider = deviceListenerProvider;
    this.deviceListenerRegistryProvider = deviceListenerRegistryProvider;
    this.domesticDebitAidsParserProvider = domesticDebitAidsParserProvider;
    this.connectivityHealthLoggerProvider = connectivityHealthLoggerProvider;
    this.disconnectReasonRepositoryProvider = disconnectReasonRepositoryProvider;
    this.readerInfoRepositoryProvider = readerInfoRepositoryProvider;
    this.singleUpdateHealthLoggerProvider = singleUpdateHealthLoggerProvider;
    this.mposReaderEventLoggerProvider = mposReaderEventLoggerProvider;
    // This is the last assignment. After it every field is set, so get can be called at any time
    // after construction.
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  /**
   * Overrides Factory.get, which in Dagger's contract comes from javax.inject.Provider. Dagger
   * calls this method whenever the graph needs a BbposUsbAdapter from this binding.
   */
  @Override
  public BbposUsbAdapter get() {
    // Java evaluates the arguments left to right, so updateClientProvider.get() runs first and
    // loggerFactoryProvider.get() runs last. If any provider throws, the providers after it are
    // never called and no adapter is built. Each call to get calls every provider again, so two
    // calls to get make two adapters. The resolved values are passed in the order newInstance
    // declares them, which must match the field order.
    return newInstance(updateClientProvider.get(), sessionTokenRepositoryProvider.get(), schedulerProvider.get(), scopeProvider.get(), connectionManagerProvider.get(), updateManagerProvider.get(), configListenerProvider.get(), readerStatusListenerProvider.get(), updateListenerProvider.get(), updateInstallerProvider.get(), statusManagerProvider.get(), settingsRepositoryProvider.get(), deviceControllerProvider.get(), usbPermissionReceiverProvider.get(), featureFlagsRepositoryProvider.get(), readerUpdateControllerProvider.get(), readerInfoControllerProvider.get(), applicationInformationProvider.get(), transactionRepositoryProvider.get(), connectAndUpdateStateMachineProvider.get(), paymentCollectionWrapperProvider.get(), resourceRepositoryProvider.get(), deviceListenerProvider.get(), deviceListenerRegistryProvider.get(), domesticDebitAidsParserProvider.get(), connectivityHealthLoggerProvider.get(), disconnectReasonRepositoryProvider.get(), readerInfoRepositoryProvider.get(), singleUpdateHealthLoggerProvider.get(), mposReaderEventLoggerProvider.get(), loggerFactoryProvider.get());
  }

  /**
   * Static entry point that does the same as the public constructor, taking the same 31 providers
   * in the same order. Like the constructor, it resolves nothing, so a faulty provider goes
   * unnoticed until get is first called.
   */
  public static BbposUsbAdapter_Factory create(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider, Provider<CoroutineScope> scopeProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider,
      Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<BbposPaymentCollectionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider,
      Provider<DisconnectReasonRepository> disconnectReasonRepositoryProvider,
      Provider<ReaderInfoRepository> readerInfoRepositoryProvider,
      Provider<HealthLogger<UpdatesDomain, UpdatesDomain.Builder, SingleUpdateScope, SingleUpdateScope.Builder>> singleUpdateHealthLoggerProvider,
      Provider<MposReaderEventLogger> mposReaderEventLoggerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    // Passes the providers through by position. Most of them have different types, so swapping two
    // of them would not compile, but a new parameter whose type matches a neighbour could be
    // misplaced without an error.
    return new BbposUsbAdapter_Factory(updateClientProvider, sessionTokenRepositoryProvider, schedulerProvider, scopeProvider, connectionManagerProvider, updateManagerProvider, configListenerProvider, readerStatusListenerProvider, updateListenerProvider, updateInstallerProvider, statusManagerProvider, settingsRepositoryProvider, deviceControllerProvider, usbPermissionReceiverProvider, featureFlagsRepositoryProvider, readerUpdateControllerProvider, readerInfoControllerProvider, applicationInformationProvider, transactionRepositoryProvider, connectAndUpdateStateMachineProvider, paymentCollectionWrapperProvider, resourceRepositoryProvider, deviceListenerProvider, deviceListenerRegistryProvider, domesticDebitAidsParserProvider, connectivityHealthLoggerProvider, disconnectReasonRepositoryProvider, readerInfoRepositoryProvider, singleUpdateHealthLoggerProvider, mposReaderEventLoggerProvider, loggerFactoryProvider);
  }

  /**
   * Builds an adapter from dependencies that are already resolved, with no provider involved, so
   * callers can supply their own instances, for example in tests. It adds no checks or defaults.
   * Any null or invalid argument goes straight to the BbposUsbAdapter constructor, and what
   * happens then is up to that constructor.
   */
  public static BbposUsbAdapter newInstance(UpdateClient updateClient,
      SessionTokenRepository sessionTokenRepository, Scheduler scheduler, CoroutineScope scope,
      ConnectionManager connectionManager, UpdateManager updateManager,
      ReactiveConfigurationListener configListener,
      ReactiveReaderStatusListener readerStatusListener,
      ReactiveReaderUpdateListener updateListener, UpdateInstaller updateInstaller,
      TerminalStatusManager statusManager, SettingsRepository settingsRepository,
      DeviceControllerWrapper deviceController,
      UsbPermissionReceiverManager usbPermissionReceiver,
      FeatureFlagsRepository featureFlagsRepository,
      ReaderUpdateController readerUpdateController, ReaderInfoController readerInfoController,
      ApplicationInformation applicationInformation, TransactionRepository transactionRepository,
      ConnectAndUpdateStateMachine connectAndUpdateStateMachine,
      PaymentCollectionCoordinatorWrapper paymentCollectionWrapper,
      ProxyResourceRepository resourceRepository, BbposPaymentCollectionListener deviceListener,
      DeviceListenerRegistry deviceListenerRegistry,
      DomesticDebitAidsParser domesticDebitAidsParser,
      HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder> connectivityHealthLogger,
      DisconnectReasonRepository disconnectReasonRepository,
      ReaderInfoRepository readerInfoRepository,
      HealthLogger<UpdatesDomain, UpdatesDomain.Builder, SingleUpdateScope, SingleUpdateScope.Builder> singleUpdateHealthLogger,
      MposReaderEventLogger mposReaderEventLogger, LoggerFactory loggerFactory) {
    // The order of these arguments must match the BbposUsbAdapter constructor exactly, since Java
    // binds them by position. A change to that constructor's signature needs the same change here,
    // in get, in create and in the class's constructor.
    return new BbposUsbAdapter(updateClient, sessionTokenRepository, scheduler, scope, connectionManager, updateManager, configListener, readerStatusListener, updateListener, updateInstaller, statusManager, settingsRepository, deviceController, usbPermissionReceiver, featureFlagsRepository, readerUpdateController, readerInfoController, applicationInformation, transactionRepository, connectAndUpdateStateMachine, paymentCollectionWrapper, resourceRepository, deviceListener, deviceListenerRegistry, domesticDebitAidsParser, connectivityHealthLogger, disconnectReasonRepository, readerInfoRepository, singleUpdateHealthLogger, mposReaderEventLogger, loggerFactory);
  }
}
