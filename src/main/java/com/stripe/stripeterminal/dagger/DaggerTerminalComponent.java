/*
 * Wires the terminal SDK's object graph from fourteen module instances: the constructor fills one
 * Provider field per binding, in dependency order, across two initialization passes, and the
 * getters hand out the results. Most providers are wrapped in DoubleCheck, so the first get()
 * builds an instance and every later get() on this component returns it; a few are left unwrapped
 * and go back to their factory on each request. The BBPOS reader controller and the combined EMV
 * kernel interface need each other, so both start as DelegateFactory placeholders that are filled
 * once everything between them exists. Nothing in the constructor calls get(), so objects appear
 * only when a getter such as getTerminal() first pulls on the graph. Builder collects modules,
 * requires the context and terminal modules, and default-constructs the rest.
 */
package com.stripe.stripeterminal.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.scottyab.rootbeer.RootBeer;
import com.stripe.bbpos.bbdevice.BBDeviceController;
import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.stripe.core.bbpos.BBPOSBluetoothDiscoveryController;
import com.stripe.core.bbpos.BBPOSBluetoothDiscoveryController_Factory;
import com.stripe.core.bbpos.BBPOSDeviceController;
import com.stripe.core.bbpos.BBPOSDeviceOtaController;
import com.stripe.core.bbpos.BBPOSDeviceOtaController_Factory;
import com.stripe.core.bbpos.BBPOSOtaListener;
import com.stripe.core.bbpos.BBPOSOtaListener_Factory;
import com.stripe.core.bbpos.BBPOSReaderConfigurationUpdateController;
import com.stripe.core.bbpos.BBPOSReaderConfigurationUpdateController_Factory;
import com.stripe.core.bbpos.BBPOSReaderConnectionController;
import com.stripe.core.bbpos.BBPOSReaderConnectionController_Factory;
import com.stripe.core.bbpos.BBPOSReaderController;
import com.stripe.core.bbpos.BBPOSReaderController_Factory;
import com.stripe.core.bbpos.BBPOSReaderInfoController;
import com.stripe.core.bbpos.BBPOSReaderInfoController_Factory;
import com.stripe.core.bbpos.BBPOSReaderUpdateController;
import com.stripe.core.bbpos.BBPOSReaderUpdateController_Factory;
import com.stripe.core.bbpos.BBPOSTransactionListener;
import com.stripe.core.bbpos.BBPOSTransactionListener_Factory;
import com.stripe.core.bbpos.dagger.BBPOSModule;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideBBDeviceControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideBBDeviceOTAControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideBBPOSDeviceControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideBluetoothAdapterFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideBluetoothLeScannerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideConfigurationUpdateControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideDiscoveryControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideKernelControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideReaderControllerFactory;
import com.stripe.core.bbpos.dagger.BBPOSModule_ProvideUpdateControllerFactory;
import com.stripe.core.bbpos.emv.KernelController;
import com.stripe.core.bbpos.emv.KernelController_Factory;
import com.stripe.core.client.dagger.GatorModule;
import com.stripe.core.client.dagger.GatorModule_ProvideCrpcClientFactory;
import com.stripe.core.client.dagger.GatorModule_ProvideGatorApiFactory;
import com.stripe.core.client.dagger.GatorModule_ProvideServiceUrlProviderFactory;
import com.stripe.core.client.rest.MainlandIdempotencyGenerator;
import com.stripe.core.client.rest.MainlandIdempotencyGenerator_Factory;
import com.stripe.core.crpcclient.CrpcClient;
import com.stripe.core.crpcclient.CrpcServiceResolver;
import com.stripe.core.crpcclient.CustomCrpcInterceptor;
import com.stripe.core.device.DeviceInfoRepository;
import com.stripe.core.device.PlatformDeviceInfo;
import com.stripe.core.device.dagger.DeviceInfoModule;
import com.stripe.core.device.dagger.DeviceInfoModule_ProvideDeviceInfoRepositoryFactory;
import com.stripe.core.encoder.EncoderModule;
import com.stripe.core.environment.EnvironmentProvider;
import com.stripe.core.featureflag.FeatureFlagSharedPrefs;
import com.stripe.core.featureflag.FeatureFlagsRepository;
import com.stripe.core.featureflag.FeatureFlagsRepository_Factory;
import com.stripe.core.hardware.DiscoveryController;
import com.stripe.core.hardware.Reader;
import com.stripe.core.hardware.ReaderConnectionController;
import com.stripe.core.hardware.ReaderController;
import com.stripe.core.hardware.ReaderInfoController;
import com.stripe.core.hardware.dagger.ReaderControllerModule;
import com.stripe.core.hardware.dagger.ReaderControllerModule_ProvideReaderConnectionInterfaceFactory;
import com.stripe.core.hardware.dagger.ReaderControllerModule_ProvideReaderInfoInterfaceFactory;
import com.stripe.core.hardware.emv.CanceledKernelInterface;
import com.stripe.core.hardware.emv.CanceledKernelInterface_Factory;
import com.stripe.core.hardware.emv.CombinedKernelInterface;
import com.stripe.core.hardware.emv.CombinedKernelInterface_Factory;
import com.stripe.core.hardware.emv.QuickKernelAutomator;
import com.stripe.core.hardware.emv.QuickKernelAutomator_Factory;
import com.stripe.core.hardware.emv.TraditionalKernelAutomator;
import com.stripe.core.hardware.emv.TraditionalKernelAutomator_Factory;
import com.stripe.core.hardware.reactive.dagger.ReaderUpdateModule;
import com.stripe.core.hardware.reactive.dagger.ReaderUpdateModule_ProvideReaderUpdateListenerFactory;
import com.stripe.core.hardware.reactive.emv.ConfigurationHandler;
import com.stripe.core.hardware.reactive.emv.ConfigurationHandler_Factory;
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener;
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener_Factory;
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener;
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener_Factory;
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener;
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener_Factory;
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener;
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener_Factory;
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener;
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener_Factory;
import com.stripe.core.hardware.updates.ReaderConfigurationUpdateController;
import com.stripe.core.hardware.updates.ReaderUpdateController;
import com.stripe.core.hardware.updates.ReaderUpdateListener;
import com.stripe.core.random.dagger.RandomModule;
import com.stripe.core.random.dagger.RandomModule_ProvideRandomFactory;
import com.stripe.core.restclient.CustomRestInterceptor;
import com.stripe.core.restclient.RestClient;
import com.stripe.core.scheduling.dagger.SchedulingModule;
import com.stripe.core.scheduling.dagger.SchedulingModule_ProvideIoDispatcherFactory;
import com.stripe.core.scheduling.dagger.SchedulingModule_ProvideIoSchedulerFactory;
import com.stripe.core.storage.SharedPrefs;
import com.stripe.core.stripeterminal.log.DeviceRoleLogUploader;
import com.stripe.core.stripeterminal.log.DeviceRoleLogUploader_Factory;
import com.stripe.core.stripeterminal.log.EventFactory;
import com.stripe.core.stripeterminal.log.EventFactory_Factory;
import com.stripe.core.stripeterminal.log.LogFlusher;
import com.stripe.core.stripeterminal.log.LogUploader;
import com.stripe.core.stripeterminal.log.TraceFactory;
import com.stripe.core.stripeterminal.log.dagger.CoreLogModule;
import com.stripe.core.stripeterminal.log.dagger.CoreLogModule_ProvideLogFlusherFactory;
import com.stripe.core.stripeterminal.log.dagger.CoreLogModule_ProvideTraceFactoryFactory;
import com.stripe.core.time.Clock;
import com.stripe.core.transaction.AuthenticatedRestClient;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.SettingsRepository_Factory;
import com.stripe.core.transaction.TransactionManager;
import com.stripe.core.transaction.TransactionRepository;
import com.stripe.core.transaction.TransactionRepository_Factory;
import com.stripe.core.transaction.dagger.CoreTransactionModule;
import com.stripe.core.transaction.dagger.CoreTransactionModule_ProvideAuthenticatedRestClientFactory;
import com.stripe.core.transaction.dagger.CoreTransactionModule_ProvideTransactionManagerFactory;
import com.stripe.proto.api.armada.ArmadaApi;
import com.stripe.proto.api.gator.GatorApi;
import com.stripe.proto.api.sdk.JackRabbitApi;
import com.stripe.proto.model.rest.UserAgent;
import com.stripe.readerconnection.ConnectionManager;
import com.stripe.readerconnection.ConnectionManager_Factory;
import com.stripe.readerupdate.ArmadaIngester;
import com.stripe.readerupdate.ArmadaIngester_Factory;
import com.stripe.readerupdate.BBPOSApplicator;
import com.stripe.readerupdate.BBPOSApplicator_Factory;
import com.stripe.readerupdate.UpdateClient;
import com.stripe.readerupdate.UpdateClient_Factory;
import com.stripe.readerupdate.UpdateInstaller;
import com.stripe.readerupdate.UpdateInstaller_Factory;
import com.stripe.readerupdate.UpdateManager;
import com.stripe.readerupdate.UpdateManager_Factory;
import com.stripe.stripeterminal.ApiLevelValidator;
import com.stripe.stripeterminal.ConnectionTokenManager;
import com.stripe.stripeterminal.ConnectionTokenManager_Factory;
import com.stripe.stripeterminal.HttpModule;
import com.stripe.stripeterminal.HttpModule_ProvideOkHttpClientFactory;
import com.stripe.stripeterminal.LocationServicesValidator;
import com.stripe.stripeterminal.ReaderPlatformDeviceInfo;
import com.stripe.stripeterminal.ReaderPlatformDeviceInfo_Factory;
import com.stripe.stripeterminal.RootAccessDetector;
import com.stripe.stripeterminal.SessionTokenManager;
import com.stripe.stripeterminal.SessionTokenManager_Factory;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.TerminalSession;
import com.stripe.stripeterminal.TerminalSession_Factory;
import com.stripe.stripeterminal.Terminal_Factory;
import com.stripe.stripeterminal.adapter.BbposAdapter;
import com.stripe.stripeterminal.adapter.BbposAdapter_Factory;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.RemoteReaderAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter_Factory;
import com.stripe.stripeterminal.adapter.SimulatedIpAdapter;
import com.stripe.stripeterminal.adapter.SimulatedIpAdapter_Factory;
import com.stripe.stripeterminal.api.ApiClient;
import com.stripe.stripeterminal.api.ApiClient_Factory;
import com.stripe.stripeterminal.api.ApiLogPointInterceptor;
import com.stripe.stripeterminal.api.ApiLogPointInterceptor_Factory;
import com.stripe.stripeterminal.crpc.CrpcLogPointInterceptor;
import com.stripe.stripeterminal.crpc.CrpcLogPointInterceptor_Factory;
import com.stripe.stripeterminal.crpc.PlymouthRequestContextProvider;
import com.stripe.stripeterminal.crpc.PlymouthRequestContextProvider_Factory;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.internal.common.Adapter;
import com.stripe.stripeterminal.internal.common.ChargeAttemptManager;
import com.stripe.stripeterminal.internal.common.ChargeAttemptManager_Factory;
import com.stripe.stripeterminal.internal.common.CurrentActivityTracker;
import com.stripe.stripeterminal.internal.common.LocationHandler;
import com.stripe.stripeterminal.internal.common.LocationHandler_Factory;
import com.stripe.stripeterminal.internal.common.RemoteReaderController;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager_Factory;
import com.stripe.stripeterminal.internal.common.UpdaterController;
import com.stripe.stripeterminal.internal.common.api.ApiRequestFactory;
import com.stripe.stripeterminal.internal.common.api.ApiRequestFactory_Factory;
import com.stripe.stripeterminal.internal.common.api.JackRabbitApiRequestFactory;
import com.stripe.stripeterminal.internal.common.api.JackRabbitApiRequestFactory_Factory;
import com.stripe.stripeterminal.internal.common.callable.ProxyTerminalListener;
import com.stripe.stripeterminal.internal.common.crpc.RemoteReaderRequestContextProvider;
import com.stripe.stripeterminal.internal.common.crpc.RemoteReaderRequestContextProvider_Factory;
import com.stripe.stripeterminal.internal.models.ApplicationInformation;
import com.stripe.stripeterminal.remotereadercontrollers.IpReaderController;
import com.stripe.stripeterminal.remotereadercontrollers.ProxyRemoteReaderController;
import com.stripe.stripeterminal.resourcerepository.DirectResourceRepository;
import com.stripe.stripeterminal.resourcerepository.DirectResourceRepository_Factory;
import com.stripe.stripeterminal.resourcerepository.ProxyResourceRepository;
import com.stripe.stripeterminal.resourcerepository.RemoteReaderResourceRepository;
import com.stripe.stripeterminal.resourcerepository.RemoteReaderResourceRepository_Factory;
import com.stripe.stripeterminal.storage.SdkSharedPrefs;
import com.stripe.stripeterminal.storage.SdkSharedPrefs_Factory;
import com.stripe.stripeterminal.transaction.AccountSelectionHandler;
import com.stripe.stripeterminal.transaction.AccountSelectionHandler_Factory;
import com.stripe.stripeterminal.transaction.ApplicationSelectionHandler;
import com.stripe.stripeterminal.transaction.ApplicationSelectionHandler_Factory;
import com.stripe.stripeterminal.transaction.CancelledHandler;
import com.stripe.stripeterminal.transaction.CancelledHandler_Factory;
import com.stripe.stripeterminal.transaction.ChargeAttemptSummaryHandler;
import com.stripe.stripeterminal.transaction.ChargeAttemptSummaryHandler_Factory;
import com.stripe.stripeterminal.transaction.CheckForUpdateHandler;
import com.stripe.stripeterminal.transaction.CheckForUpdateHandler_Factory;
import com.stripe.stripeterminal.transaction.CollectHandler;
import com.stripe.stripeterminal.transaction.CollectHandler_Factory;
import com.stripe.stripeterminal.transaction.CollectPaymentPresentHandler;
import com.stripe.stripeterminal.transaction.CollectPaymentPresentHandler_Factory;
import com.stripe.stripeterminal.transaction.ConnectHandler;
import com.stripe.stripeterminal.transaction.ConnectHandler_Factory;
import com.stripe.stripeterminal.transaction.DisconnectHandler;
import com.stripe.stripeterminal.transaction.DisconnectHandler_Factory;
import com.stripe.stripeterminal.transaction.DiscoveryHandler;
import com.stripe.stripeterminal.transaction.DiscoveryHandler_Factory;
import com.stripe.stripeterminal.transaction.EmptyHandler;
import com.stripe.stripeterminal.transaction.EmptyHandler_Factory;
import com.stripe.stripeterminal.transaction.InstallUpdatesHandler;
import com.stripe.stripeterminal.transaction.InstallUpdatesHandler_Factory;
import com.stripe.stripeterminal.transaction.LanguageSelectionHandler;
import com.stripe.stripeterminal.transaction.LanguageSelectionHandler_Factory;
import com.stripe.stripeterminal.transaction.PaymentCompleteHandler;
import com.stripe.stripeterminal.transaction.PaymentCompleteHandler_Factory;
import com.stripe.stripeterminal.transaction.PaymentProcessingHandler;
import com.stripe.stripeterminal.transaction.PaymentProcessingHandler_Factory;
import com.stripe.stripeterminal.transaction.ReaderInfoHandler;
import com.stripe.stripeterminal.transaction.ReaderInfoHandler_Factory;
import com.stripe.stripeterminal.transaction.RemoveHandler;
import com.stripe.stripeterminal.transaction.RemoveHandler_Factory;
import com.stripe.stripeterminal.transaction.TransactionStateMachine;
import com.stripe.stripeterminal.transaction.TransactionStateMachine_Factory;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;
import kotlin.random.Random;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

/**
 * Raw and unchecked warnings are suppressed because several providers are passed through a raw
 * (Provider) cast. Java generics are invariant, so a Provider of a concrete listener or kernel
 * type cannot be passed where the factory's parameter has a different generic type without that
 * cast. Removing a cast breaks compilation at that call.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerTerminalComponent implements TerminalComponent {
  // Provider fields are named after the binding they serve. Fields starting with provide come from
  // module methods and the rest from a type's own factory. Each field is assigned once during
  // construction and afterwards only read through get().
  private Provider<AccountSelectionHandler> accountSelectionHandlerProvider;

  private Provider<ApiClient> apiClientProvider;

  private Provider<ApiLogPointInterceptor> apiLogPointInterceptorProvider;

  private Provider<ApiRequestFactory> apiRequestFactoryProvider;

  private Provider<ApplicationSelectionHandler> applicationSelectionHandlerProvider;

  private Provider<ArmadaIngester> armadaIngesterProvider;

  private Provider<BBPOSApplicator> bBPOSApplicatorProvider;

  private Provider<BBPOSBluetoothDiscoveryController> bBPOSBluetoothDiscoveryControllerProvider;

  private Provider<BBPOSDeviceOtaController> bBPOSDeviceOtaControllerProvider;

  private Provider<BBPOSOtaListener> bBPOSOtaListenerProvider;

  private Provider<BBPOSReaderConfigurationUpdateController> bBPOSReaderConfigurationUpdateControllerProvider;

  private Provider<BBPOSReaderConnectionController> bBPOSReaderConnectionControllerProvider;

  private Provider<BBPOSReaderController> bBPOSReaderControllerProvider;

  private Provider<BBPOSReaderInfoController> bBPOSReaderInfoControllerProvider;

  private Provider<BBPOSReaderUpdateController> bBPOSReaderUpdateControllerProvider;

  private Provider<BBPOSTransactionListener> bBPOSTransactionListenerProvider;

  private Provider<BbposAdapter> bbposAdapterProvider;

  private Provider<CanceledKernelInterface> canceledKernelInterfaceProvider;

  private Provider<CancelledHandler> cancelledHandlerProvider;

  private Provider<ChargeAttemptManager> chargeAttemptManagerProvider;

  private Provider<ChargeAttemptSummaryHandler> chargeAttemptSummaryHandlerProvider;

  private Provider<CheckForUpdateHandler> checkForUpdateHandlerProvider;

  private Provider<CollectHandler> collectHandlerProvider;

  private Provider<CollectPaymentPresentHandler> collectPaymentPresentHandlerProvider;

  private Provider<CombinedKernelInterface> combinedKernelInterfaceProvider;

  private Provider<ConfigurationHandler> configurationHandlerProvider;

  private Provider<ConnectHandler> connectHandlerProvider;

  private Provider<ConnectionManager> connectionManagerProvider;

  private Provider<ConnectionTokenManager> connectionTokenManagerProvider;

  private Provider<CrpcLogPointInterceptor> crpcLogPointInterceptorProvider;

  private Provider<DeviceRoleLogUploader> deviceRoleLogUploaderProvider;

  private Provider<DirectResourceRepository> directResourceRepositoryProvider;

  private Provider<DisconnectHandler> disconnectHandlerProvider;

  private Provider<DiscoveryHandler> discoveryHandlerProvider;

  private Provider<EmptyHandler> emptyHandlerProvider;

  private Provider<EventFactory> eventFactoryProvider;

  private Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  private Provider<InstallUpdatesHandler> installUpdatesHandlerProvider;

  private Provider<JackRabbitApiRequestFactory> jackRabbitApiRequestFactoryProvider;

  // Concrete BBPOS kernel controller. It is a different type from the
  // com.stripe.core.hardware.emv.KernelController held in provideKernelControllerProvider, which
  // BBPOSModule builds from this one.
  private Provider<KernelController> kernelControllerProvider;

  private Provider<LanguageSelectionHandler> languageSelectionHandlerProvider;

  private Provider<LocationHandler> locationHandlerProvider;

  private Provider<MainlandIdempotencyGenerator> mainlandIdempotencyGeneratorProvider;

  private Provider<PaymentCompleteHandler> paymentCompleteHandlerProvider;

  private Provider<PaymentProcessingHandler> paymentProcessingHandlerProvider;

  private Provider<PlymouthRequestContextProvider> plymouthRequestContextProvider;

  private Provider<ApiLevelValidator> provideApiLevelValidatorProvider;

  private Provider<CustomRestInterceptor> provideApiLogPointInterceptorProvider;

  private Provider<ApplicationInformation> provideApplicationInformationProvider;

  private Provider<ArmadaApi> provideArmadaApi$core_publishProvider;

  private Provider<AuthenticatedRestClient> provideAuthenticatedRestClientProvider;

  private Provider<BBDeviceController> provideBBDeviceControllerProvider;

  private Provider<BBDeviceOTAController> provideBBDeviceOTAControllerProvider;

  private Provider<BBPOSDeviceController> provideBBPOSDeviceControllerProvider;

  private Provider<BluetoothAdapter> provideBluetoothAdapterProvider;

  private Provider<BluetoothLeScanner> provideBluetoothLeScannerProvider;

  private Provider<Clock> provideClockProvider;

  private Provider<ReaderConfigurationUpdateController> provideConfigurationUpdateControllerProvider;

  private Provider<ConnectionTokenProvider> provideConnectionTokenProvider;

  private Provider<Context> provideContextProvider;

  // Typed as Object, so only the CotsModule methods that consume it know its real type.
  // CotsProxyAdapter is its one consumer here.
  private Provider<Object> provideCotsAdapterProvider;

  private Provider<CotsProxyAdapter> provideCotsProxyAdapterProvider;

  // Two CrpcClient bindings coexist. This one is built with the ArmadaModule service URL and
  // carries ArmadaApi for the update client, while provideCrpcClientProvider is built with the
  // Gator service URL and feeds the log uploader. Keep them apart when adding consumers.
  private Provider<CrpcClient> provideCrpcClient$core_publishProvider;

  private Provider<CrpcClient.Builder> provideCrpcClientBuilderProvider;

  private Provider<CrpcClient> provideCrpcClientProvider;

  private Provider<CustomCrpcInterceptor> provideCrpcLogPointInterceptorProvider;

  // Two request-context bindings share this type. This one wraps the remote reader context for the
  // Jackrabbit client builder; the one ending in 2 wraps the Plymouth context for the Gator
  // client. The suffix is the only thing telling them apart, so check which one a new consumer
  // needs.
  private Provider<CrpcClient.CrpcRequestContextProvider> provideCrpcRequestContextProvider$core_publishProvider;

  private Provider<CrpcClient.CrpcRequestContextProvider> provideCrpcRequestContextProvider$core_publishProvider2;

  private Provider<CurrentActivityTracker> provideCurrentActivityTrackerProvider;

  private Provider<DeviceInfoRepository> provideDeviceInfoRepositoryProvider;

  // Both this and provideMainlandUrlProvider are plain String providers left unwrapped, so each
  // get() goes back to its factory.
  private Provider<String> provideDeviceUuidProvider;

  private Provider<DiscoveryController> provideDiscoveryControllerProvider;

  private Provider<Adapter> provideEmbeddedAdapterProvider;

  private Provider<EnvironmentProvider> provideEnvironmentProvider$core_publishProvider;

  // A Kotlin Function0 returning Long, supplied by TerminalModule. ConnectionTokenManager is its
  // only consumer here.
  private Provider<Function0<Long>> provideEpochProvider;

  private Provider<FeatureFlagSharedPrefs> provideFeatureFlagSharedPrefsProvider;

  // Delay passed to the log flusher. It is unwrapped, so it is read from TerminalModule each time
  // a consumer asks.
  private Provider<Long> provideFlushDelayProvider;

  private Provider<GatorApi> provideGatorApiProvider;

  private Provider<RemoteReaderController> provideHandoffReaderControllerProvider;

  private Provider<IpReaderController> provideIpReaderControllerProvider;

  private Provider<CrpcServiceResolver<JackRabbitApi>> provideJackrabbitApiResolverProvider;

  private Provider<com.stripe.core.hardware.emv.KernelController> provideKernelControllerProvider;

  private Provider<LocationServicesValidator> provideLocationServicesValidatorProvider;

  private Provider<LogFlusher> provideLogFlusherProvider;

  private Provider<LogUploader> provideLogUploaderProvider;

  private Provider<String> provideMainlandUrlProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<PlatformDeviceInfo> providePlatformDeviceInfoProvider;

  private Provider<Adapter> provideProxyAdapterProvider;

  private Provider<ProxyRemoteReaderController> provideProxyRemoteReaderControllerProvider;

  private Provider<ProxyResourceRepository> provideProxyResourceRepositoryProvider;

  private Provider<ProxyTerminalListener> provideProxyTerminalListenerProxyProvider;

  private Provider<Random> provideRandomProvider;

  private Provider<ReaderConnectionController> provideReaderConnectionInterfaceProvider;

  private Provider<ReaderController> provideReaderControllerProvider;

  private Provider<ReaderInfoController> provideReaderInfoInterfaceProvider;

  private Provider<Reader> provideReaderProvider;

  private Provider<ReaderUpdateListener> provideReaderUpdateListenerProvider;

  private Provider<UpdaterController> provideRegistrationUpdaterControllerProvider;

  private Provider<RemoteReaderAdapter> provideRemoteReaderAdapterProvider;

  private Provider<RestClient> provideRestClientProvider;

  private Provider<RootAccessDetector> provideRootAccessDetectorProvider;

  private Provider<RootBeer> provideRootBeerProvider;

  private Provider<CrpcClient.BaseUrlProvider> provideServiceUrlProvider;

  private Provider<SharedPrefs> provideSharedPrefsProvider;

  // This ExecutorService is used only by ConnectionTokenManager, while
  // provideTransactionExecutorProvider feeds the transaction scheduler and the update dispatcher.
  private Provider<ExecutorService> provideSingleThreadExecutorServiceProvider;

  private Provider<TerminalListener> provideTerminalListenerProvider;

  private Provider<TraceFactory> provideTraceFactoryProvider;

  private Provider<ExecutorService> provideTransactionExecutorProvider;

  private Provider<TransactionManager> provideTransactionManagerProvider;

  // The transaction scheduler is built from the transaction executor, and
  // provideUpdateSchedulerProvider is in turn built from this scheduler. BbposAdapter's
  // transaction work and BBPOSApplicator's update work therefore both trace back to the same
  // executor binding.
  private Provider<Scheduler> provideTransactionSchedulerProvider;

  private Provider<ReaderUpdateController> provideUpdateControllerProvider;

  private Provider<CoroutineDispatcher> provideUpdateDispatcherProvider;

  private Provider<Scheduler> provideUpdateSchedulerProvider;

  private Provider<UserAgent> provideUserAgentProvider;

  private Provider<QuickKernelAutomator> quickKernelAutomatorProvider;

  private Provider<ReactiveConfigurationListener> reactiveConfigurationListenerProvider;

  private Provider<ReactiveEmvTransactionListener> reactiveEmvTransactionListenerProvider;

  private Provider<ReactiveMagstripeTransactionListener> reactiveMagstripeTransactionListenerProvider;

  private Provider<ReactiveReaderStatusListener> reactiveReaderStatusListenerProvider;

  private Provider<ReactiveReaderUpdateListener> reactiveReaderUpdateListenerProvider;

  private Provider<ReaderInfoHandler> readerInfoHandlerProvider;

  private Provider<ReaderPlatformDeviceInfo> readerPlatformDeviceInfoProvider;

  private Provider<RemoteReaderRequestContextProvider> remoteReaderRequestContextProvider;

  private Provider<RemoteReaderResourceRepository> remoteReaderResourceRepositoryProvider;

  private Provider<RemoveHandler> removeHandlerProvider;

  private Provider<SdkSharedPrefs> sdkSharedPrefsProvider;

  private Provider<SessionTokenManager> sessionTokenManagerProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  private Provider<SimulatedBbposAdapter> simulatedBbposAdapterProvider;

  private Provider<SimulatedIpAdapter> simulatedIpAdapterProvider;

  private Provider<Terminal> terminalProvider;

  private Provider<TerminalSession> terminalSessionProvider;

  private Provider<TerminalStatusManager> terminalStatusManagerProvider;

  private Provider<TraditionalKernelAutomator> traditionalKernelAutomatorProvider;

  private Provider<TransactionRepository> transactionRepositoryProvider;

  private Provider<TransactionStateMachine> transactionStateMachineProvider;

  private Provider<UpdateClient> updateClientProvider;

  private Provider<UpdateInstaller> updateInstallerProvider;

  private Provider<UpdateManager> updateManagerProvider;

  private final DaggerTerminalComponent terminalComponent = this;

  // Takes every module the builder resolved. It is private, so builder().build() is the only way
  // to obtain an instance. Both passes only create and link providers and no get() runs here, so
  // objects are built on first use.
  private DaggerTerminalComponent(ApplicationInfoModule applicationInfoModuleParam,
      BBPOSModule bBPOSModuleParam, ContextModule contextModuleParam,
      CotsModule cotsModuleParam, EmbeddedModule embeddedModuleParam,
      HandoffClientModule handoffClientModuleParam, IpReaderModule ipReaderModuleParam,
      LocationServicesModule locationServicesModuleParam, MainlandModule mainlandModuleParam,
      RootAccessModule rootAccessModuleParam, StorageModule storageModuleParam,
      TerminalModule terminalModuleParam, HttpModule httpModuleParam,
      UpdaterClientModule updaterClientModuleParam) {
    // Runs first because initialize2 reads fields it sets, such as
    // provideReaderControllerProvider, emptyHandlerProvider and apiClientProvider. Swapping the
    // two calls would hand null providers to the factories of the second pass.
    initialize(applicationInfoModuleParam, bBPOSModuleParam, contextModuleParam, cotsModuleParam, embeddedModuleParam, handoffClientModuleParam, ipReaderModuleParam, locationServicesModuleParam, mainlandModuleParam, rootAccessModuleParam, storageModuleParam, terminalModuleParam, httpModuleParam, updaterClientModuleParam);
    // Completes the graph: the remaining transaction handlers, the state machine, all adapters,
    // the session and Terminal, and the log upload chain.
    initialize2(applicationInfoModuleParam, bBPOSModuleParam, contextModuleParam, cotsModuleParam, embeddedModuleParam, handoffClientModuleParam, ipReaderModuleParam, locationServicesModuleParam, mainlandModuleParam, rootAccessModuleParam, storageModuleParam, terminalModuleParam, httpModuleParam, updaterClientModuleParam);
  }

  // Entry point for creating a component. See Builder.build for which modules are required and
  // which get defaults.
  public static Builder builder() {
    return new Builder();
  }

  // Creates providers strictly in dependency order: each factory receives provider fields already
  // assigned above it. The two exceptions are handled through DelegateFactory. A field read before
  // its assignment would still be null, so a new binding must be placed after everything it
  // depends on.
  private void initialize(final ApplicationInfoModule applicationInfoModuleParam,
      final BBPOSModule bBPOSModuleParam, final ContextModule contextModuleParam,
      final CotsModule cotsModuleParam, final EmbeddedModule embeddedModuleParam,
      final HandoffClientModule handoffClientModuleParam,
      final IpReaderModule ipReaderModuleParam,
      final LocationServicesModule locationServicesModuleParam,
      final MainlandModule mainlandModuleParam, final RootAccessModule rootAccessModuleParam,
      final StorageModule storageModuleParam, final TerminalModule terminalModuleParam,
      final HttpModule httpModuleParam, final UpdaterClientModule updaterClientModuleParam) {
    // DoubleCheck wraps the factory so the first get() creates the validator and every later get()
    // on this component returns that same instance. It uses double-checked locking, so concurrent
    // first calls still yield one instance. The same holds for every DoubleCheck line below.
    this.provideApiLevelValidatorProvider = DoubleCheck.provider(TerminalModule_ProvideApiLevelValidatorFactory.create(terminalModuleParam));
    // Clock is cached once and handed to the event factory, idempotency generator, reader
    // controller, Bluetooth discovery, both simulated adapters and the trace factory, so all of
    // them read one Clock instance.
    this.provideClockProvider = DoubleCheck.provider(ApplicationInfoModule_ProvideClockFactory.create(applicationInfoModuleParam));
    this.eventFactoryProvider = DoubleCheck.provider(EventFactory_Factory.create(provideClockProvider));
    // Context comes from the required ContextModule. Location, root detection, storage, BBPOS
    // hardware, adapters and the updater all take it.
    this.provideContextProvider = DoubleCheck.provider(ContextModule_ProvideContextFactory.create(contextModuleParam));
    this.provideLocationServicesValidatorProvider = DoubleCheck.provider(LocationServicesModule_ProvideLocationServicesValidatorFactory.create(locationServicesModuleParam, provideContextProvider));
    this.provideRootBeerProvider = DoubleCheck.provider(RootAccessModule_ProvideRootBeerFactory.create(rootAccessModuleParam, provideContextProvider));
    // Root detection is layered: RootAccessModule first builds a RootBeer instance from the
    // context, then wraps it in the RootAccessDetector returned by getRootAccessDetector().
    this.provideRootAccessDetectorProvider = DoubleCheck.provider(RootAccessModule_ProvideRootAccessDetectorFactory.create(rootAccessModuleParam, provideRootBeerProvider));
    this.provideProxyTerminalListenerProxyProvider = DoubleCheck.provider(TerminalModule_ProvideProxyTerminalListenerProxyFactory.create(terminalModuleParam));
    this.provideApplicationInformationProvider = DoubleCheck.provider(ApplicationInfoModule_ProvideApplicationInformationFactory.create(applicationInfoModuleParam, provideContextProvider));
    this.locationHandlerProvider = DoubleCheck.provider(LocationHandler_Factory.create(provideContextProvider));
    this.provideTerminalListenerProvider = DoubleCheck.provider(TerminalModule_ProvideTerminalListenerFactory.create(terminalModuleParam));
    // The listener from TerminalModule feeds TerminalStatusManager. The API request factory,
    // device info, adapters, request contexts, resource repositories and the session all depend on
    // that status manager.
    this.terminalStatusManagerProvider = DoubleCheck.provider(TerminalStatusManager_Factory.create(provideTerminalListenerProvider));
    // Request factory combines context, application information, location handling and terminal
    // status. ApiClient and the handoff reader controller use it.
    this.apiRequestFactoryProvider = DoubleCheck.provider(ApiRequestFactory_Factory.create(provideContextProvider, provideApplicationInformationProvider, locationHandlerProvider, terminalStatusManagerProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(HttpModule_ProvideOkHttpClientFactory.create(httpModuleParam));
    // Left unwrapped, so every get() asks MainlandModule for the URL again instead of reusing a
    // cached value. The idempotency generator, rest client and user agent just below are unwrapped
    // as well.
    this.provideMainlandUrlProvider = MainlandModule_ProvideMainlandUrlFactory.create(mainlandModuleParam);
    // Device info is a three-step chain: a ReaderPlatformDeviceInfo built on the status manager,
    // exposed as PlatformDeviceInfo by ApplicationInfoModule, then wrapped in a
    // DeviceInfoRepository used by the idempotency generator, update client, configuration handler
    // and applicator.
    this.readerPlatformDeviceInfoProvider = DoubleCheck.provider(ReaderPlatformDeviceInfo_Factory.create(terminalStatusManagerProvider));
    this.providePlatformDeviceInfoProvider = DoubleCheck.provider(ApplicationInfoModule_ProvidePlatformDeviceInfoFactory.create(applicationInfoModuleParam, readerPlatformDeviceInfoProvider));
    this.provideDeviceInfoRepositoryProvider = DoubleCheck.provider(DeviceInfoModule_ProvideDeviceInfoRepositoryFactory.create(providePlatformDeviceInfoProvider));
    this.provideRandomProvider = DoubleCheck.provider(RandomModule_ProvideRandomFactory.create());
    // Takes the clock, device info repository and random source. As an unwrapped factory it can
    // yield a fresh generator on each get(), while the clock, repository and random it draws from
    // stay shared.
    this.mainlandIdempotencyGeneratorProvider = MainlandIdempotencyGenerator_Factory.create(provideClockProvider, provideDeviceInfoRepositoryProvider, provideRandomProvider);
    this.apiLogPointInterceptorProvider = DoubleCheck.provider(ApiLogPointInterceptor_Factory.create());
    // The concrete ApiLogPointInterceptor is cached, then exposed through LogModule as a
    // CustomRestInterceptor for the mainland rest client. The cRPC log interceptor below follows
    // the same pattern.
    this.provideApiLogPointInterceptorProvider = DoubleCheck.provider(LogModule_ProvideApiLogPointInterceptorFactory.create(apiLogPointInterceptorProvider));
    // Rest client for the mainland URL, with idempotency keys and the log interceptor. It is
    // unwrapped here; sharing comes from the cached AuthenticatedRestClient that consumes it.
    this.provideRestClientProvider = MainlandModule_ProvideRestClientFactory.create(mainlandModuleParam, provideOkHttpClientProvider, provideMainlandUrlProvider, mainlandIdempotencyGeneratorProvider, provideApiLogPointInterceptorProvider);
    this.provideUserAgentProvider = ApplicationInfoModule_ProvideUserAgentFactory.create(applicationInfoModuleParam, provideApplicationInformationProvider);
    // Preferences storage is created once from the context and the IO scheduler, then exposed
    // twice through StorageModule: as SharedPrefs for settings and as FeatureFlagSharedPrefs for
    // feature flags.
    this.sdkSharedPrefsProvider = DoubleCheck.provider(SdkSharedPrefs_Factory.create(provideContextProvider, SchedulingModule_ProvideIoSchedulerFactory.create()));
    this.provideSharedPrefsProvider = DoubleCheck.provider(StorageModule_ProvideSharedPrefsFactory.create(storageModuleParam, sdkSharedPrefsProvider));
    this.settingsRepositoryProvider = DoubleCheck.provider(SettingsRepository_Factory.create(provideSharedPrefsProvider));
    this.transactionRepositoryProvider = DoubleCheck.provider(TransactionRepository_Factory.create(settingsRepositoryProvider));
    // Settings feed the transaction repository, which together with the rest client and user agent
    // yields the cached AuthenticatedRestClient. ApiClient and TransactionManager both sit on that
    // client.
    this.provideAuthenticatedRestClientProvider = DoubleCheck.provider(CoreTransactionModule_ProvideAuthenticatedRestClientFactory.create(provideRestClientProvider, provideUserAgentProvider, transactionRepositoryProvider));
    this.apiClientProvider = DoubleCheck.provider(ApiClient_Factory.create(apiRequestFactoryProvider, provideAuthenticatedRestClientProvider));
    // One cached SessionTokenManager is shared by the Plymouth request context, BbposAdapter,
    // CotsProxyAdapter and TerminalSession.
    this.sessionTokenManagerProvider = DoubleCheck.provider(SessionTokenManager_Factory.create());
    // Plymouth request context combines the session token and terminal status. The Armada client
    // and, through LogModule, the Gator client both use it.
    this.plymouthRequestContextProvider = DoubleCheck.provider(PlymouthRequestContextProvider_Factory.create(sessionTokenManagerProvider, terminalStatusManagerProvider));
    this.crpcLogPointInterceptorProvider = DoubleCheck.provider(CrpcLogPointInterceptor_Factory.create());
    this.provideCrpcLogPointInterceptorProvider = DoubleCheck.provider(LogModule_ProvideCrpcLogPointInterceptorFactory.create(crpcLogPointInterceptorProvider));
    // Armada cRPC client from the OkHttp client, the ArmadaModule service URL created inline
    // without a field, the Plymouth request context and the cRPC log interceptor. ArmadaApi and
    // then UpdateClient are built on top of it.
    this.provideCrpcClient$core_publishProvider = DoubleCheck.provider(ArmadaModule_ProvideCrpcClient$core_publishFactory.create(provideOkHttpClientProvider, ArmadaModule_ProvideServiceUrl$core_publishFactory.create(), plymouthRequestContextProvider, provideCrpcLogPointInterceptorProvider));
    this.provideArmadaApi$core_publishProvider = DoubleCheck.provider(ArmadaModule_ProvideArmadaApi$core_publishFactory.create(provideCrpcClient$core_publishProvider));
    this.provideFeatureFlagSharedPrefsProvider = DoubleCheck.provider(StorageModule_ProvideFeatureFlagSharedPrefsFactory.create(storageModuleParam, sdkSharedPrefsProvider));
    this.featureFlagsRepositoryProvider = DoubleCheck.provider(FeatureFlagsRepository_Factory.create(provideFeatureFlagSharedPrefsProvider));
    // UpdateClient combines the Armada API, the shared OkHttp client, device info and feature
    // flags. BbposAdapter and ArmadaIngester both receive this cached provider.
    this.updateClientProvider = DoubleCheck.provider(UpdateClient_Factory.create(provideArmadaApi$core_publishProvider, provideOkHttpClientProvider, provideDeviceInfoRepositoryProvider, featureFlagsRepositoryProvider));
    this.provideConnectionTokenProvider = DoubleCheck.provider(TerminalModule_ProvideConnectionTokenProviderFactory.create(terminalModuleParam));
    this.provideEpochProvider = DoubleCheck.provider(TerminalModule_ProvideEpochProviderFactory.create(terminalModuleParam));
    this.provideSingleThreadExecutorServiceProvider = DoubleCheck.provider(TerminalModule_ProvideSingleThreadExecutorServiceFactory.create(terminalModuleParam));
    // ConnectionTokenManager uses TerminalModule's ConnectionTokenProvider, the Long-returning
    // function and its own executor. Terminal, TerminalSession, BbposAdapter and the remote reader
    // adapter share it.
    this.connectionTokenManagerProvider = DoubleCheck.provider(ConnectionTokenManager_Factory.create(provideConnectionTokenProvider, provideEpochProvider, provideSingleThreadExecutorServiceProvider));
    this.provideTransactionExecutorProvider = DoubleCheck.provider(TerminalModule_ProvideTransactionExecutorFactory.create(terminalModuleParam));
    this.provideTransactionSchedulerProvider = DoubleCheck.provider(TerminalModule_ProvideTransactionSchedulerFactory.create(terminalModuleParam, provideTransactionExecutorProvider));
    this.connectionManagerProvider = DoubleCheck.provider(ConnectionManager_Factory.create());
    // TransactionManager is built over the same AuthenticatedRestClient that ApiClient uses; only
    // BbposAdapter consumes it here.
    this.provideTransactionManagerProvider = DoubleCheck.provider(CoreTransactionModule_ProvideTransactionManagerFactory.create(provideAuthenticatedRestClientProvider));
    this.updateManagerProvider = DoubleCheck.provider(UpdateManager_Factory.create());
    // The five reactive listeners take no dependencies and are cached, so the BBPOS listeners,
    // kernel automators, configuration handler, applicator and BbposAdapter all obtain the same
    // five instances through these fields. An unwrapped factory here could give each consumer a
    // separate instance.
    this.reactiveConfigurationListenerProvider = DoubleCheck.provider(ReactiveConfigurationListener_Factory.create());
    this.reactiveEmvTransactionListenerProvider = DoubleCheck.provider(ReactiveEmvTransactionListener_Factory.create());
    this.reactiveMagstripeTransactionListenerProvider = DoubleCheck.provider(ReactiveMagstripeTransactionListener_Factory.create());
    this.reactiveReaderStatusListenerProvider = DoubleCheck.provider(ReactiveReaderStatusListener_Factory.create());
    this.reactiveReaderUpdateListenerProvider = DoubleCheck.provider(ReactiveReaderUpdateListener_Factory.create());
    // Update dispatcher and update scheduler come from the transaction executor and transaction
    // scheduler respectively, not from bindings of their own.
    this.provideUpdateDispatcherProvider = DoubleCheck.provider(TerminalModule_ProvideUpdateDispatcherFactory.create(terminalModuleParam, provideTransactionExecutorProvider));
    this.provideUpdateSchedulerProvider = DoubleCheck.provider(TerminalModule_ProvideUpdateSchedulerFactory.create(terminalModuleParam, provideTransactionSchedulerProvider));
    // Reader provider is unwrapped, so every get() asks TerminalModule again, using the cached
    // status manager. The transaction listener, kernel automators, applicator and Armada ingester
    // read it this way.
    this.provideReaderProvider = TerminalModule_ProvideReaderFactory.create(terminalModuleParam, terminalStatusManagerProvider);
    // The reader controller and the kernel interface depend on each other, so they start as delegates.
    this.bBPOSReaderControllerProvider = new DelegateFactory<>();
    // DelegateFactory throws IllegalStateException if get() runs before setDelegate, and
    // setDelegate may be called only once. That works here because nothing in construction calls
    // get(), and both delegates are filled before the constructor returns.
    this.combinedKernelInterfaceProvider = new DelegateFactory<>();
    // The listener captures both unfilled delegates. It is cached, so it is created at most once,
    // on its first get(), which can only happen after both delegates are set.
    this.bBPOSTransactionListenerProvider = DoubleCheck.provider(BBPOSTransactionListener_Factory.create(bBPOSReaderControllerProvider, (Provider) reactiveMagstripeTransactionListenerProvider, (Provider) combinedKernelInterfaceProvider, (Provider) reactiveConfigurationListenerProvider, (Provider) reactiveReaderStatusListenerProvider, provideReaderProvider));
    // BBDeviceController is built from the context and the transaction listener, then wrapped as
    // BBPOSDeviceController, which the kernel, reader, connection, info and configuration update
    // controllers all build on.
    this.provideBBDeviceControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideBBDeviceControllerFactory.create(bBPOSModuleParam, provideContextProvider, bBPOSTransactionListenerProvider));
    this.provideBBPOSDeviceControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideBBPOSDeviceControllerFactory.create(bBPOSModuleParam, provideBBDeviceControllerProvider));
    this.kernelControllerProvider = DoubleCheck.provider(KernelController_Factory.create(provideBBPOSDeviceControllerProvider));
    // BBPOSModule exposes the concrete BBPOS kernel controller as the hardware-level
    // KernelController that the three automators use.
    this.provideKernelControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideKernelControllerFactory.create(bBPOSModuleParam, kernelControllerProvider));
    // The three automators are unwrapped, so each get() builds one from the same kernel
    // controller, EMV listener and reader. Only CombinedKernelInterface holds their providers, and
    // it is cached.
    this.quickKernelAutomatorProvider = QuickKernelAutomator_Factory.create(provideKernelControllerProvider, (Provider) reactiveEmvTransactionListenerProvider, provideReaderProvider);
    this.traditionalKernelAutomatorProvider = TraditionalKernelAutomator_Factory.create(provideKernelControllerProvider, (Provider) reactiveEmvTransactionListenerProvider, provideReaderProvider);
    this.canceledKernelInterfaceProvider = CanceledKernelInterface_Factory.create(provideKernelControllerProvider, (Provider) reactiveEmvTransactionListenerProvider, provideReaderProvider);
    // Fills the kernel delegate with a cached CombinedKernelInterface over the quick, traditional
    // and canceled automators. This must happen before the first get() on the transaction listener
    // or reader controller.
    DelegateFactory.setDelegate(combinedKernelInterfaceProvider, DoubleCheck.provider(CombinedKernelInterface_Factory.create((Provider) quickKernelAutomatorProvider, (Provider) traditionalKernelAutomatorProvider, (Provider) canceledKernelInterfaceProvider)));
    this.provideReaderUpdateListenerProvider = DoubleCheck.provider(ReaderUpdateModule_ProvideReaderUpdateListenerFactory.create(reactiveReaderUpdateListenerProvider));
    // OTA path: the update listener feeds BBPOSOtaListener, then the BBDeviceOTAController, which
    // also takes the main device controller, then BBPOSDeviceOtaController used by the connection
    // and update controllers.
    this.bBPOSOtaListenerProvider = DoubleCheck.provider(BBPOSOtaListener_Factory.create(provideReaderUpdateListenerProvider));
    this.provideBBDeviceOTAControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideBBDeviceOTAControllerFactory.create(bBPOSModuleParam, provideContextProvider, bBPOSOtaListenerProvider, provideBBDeviceControllerProvider));
    this.bBPOSDeviceOtaControllerProvider = DoubleCheck.provider(BBPOSDeviceOtaController_Factory.create(provideBBDeviceOTAControllerProvider));
    this.bBPOSReaderConnectionControllerProvider = DoubleCheck.provider(BBPOSReaderConnectionController_Factory.create(provideBBPOSDeviceControllerProvider, bBPOSDeviceOtaControllerProvider));
    this.bBPOSReaderInfoControllerProvider = DoubleCheck.provider(BBPOSReaderInfoController_Factory.create(provideBBPOSDeviceControllerProvider));
    // Closes the cycle: the reader controller gets the filled kernel delegate, the clock and the
    // device, connection and info controllers. After this both delegates resolve to cached
    // instances.
    DelegateFactory.setDelegate(bBPOSReaderControllerProvider, DoubleCheck.provider(BBPOSReaderController_Factory.create(combinedKernelInterfaceProvider, provideClockProvider, provideBBPOSDeviceControllerProvider, bBPOSReaderConnectionControllerProvider, bBPOSReaderInfoControllerProvider)));
    // ReaderController, ReaderInfoController and ReaderConnectionController all derive from this
    // one binding, and the collect, connect, disconnect, reader info, remove and cancelled
    // handlers take it directly.
    this.provideReaderControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideReaderControllerFactory.create(bBPOSModuleParam, bBPOSReaderControllerProvider));
    this.provideReaderInfoInterfaceProvider = DoubleCheck.provider(ReaderControllerModule_ProvideReaderInfoInterfaceFactory.create(provideReaderControllerProvider));
    this.bBPOSReaderConfigurationUpdateControllerProvider = DoubleCheck.provider(BBPOSReaderConfigurationUpdateController_Factory.create(provideBBPOSDeviceControllerProvider));
    this.provideConfigurationUpdateControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideConfigurationUpdateControllerFactory.create(bBPOSModuleParam, bBPOSReaderConfigurationUpdateControllerProvider));
    // ConfigurationHandler takes an IO scheduler created inline, the reader info and configuration
    // update controllers, device info, and the configuration and status listeners. The applicator
    // consumes it.
    this.configurationHandlerProvider = DoubleCheck.provider(ConfigurationHandler_Factory.create(SchedulingModule_ProvideIoSchedulerFactory.create(), provideReaderInfoInterfaceProvider, provideConfigurationUpdateControllerProvider, provideDeviceInfoRepositoryProvider, reactiveConfigurationListenerProvider, reactiveReaderStatusListenerProvider));
    this.bBPOSReaderUpdateControllerProvider = DoubleCheck.provider(BBPOSReaderUpdateController_Factory.create(bBPOSDeviceOtaControllerProvider, provideReaderUpdateListenerProvider, bBPOSOtaListenerProvider));
    this.provideUpdateControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideUpdateControllerFactory.create(bBPOSModuleParam, bBPOSReaderUpdateControllerProvider));
    this.provideReaderConnectionInterfaceProvider = DoubleCheck.provider(ReaderControllerModule_ProvideReaderConnectionInterfaceFactory.create(provideReaderControllerProvider));
    // BBPOSApplicator is unwrapped and gets its own IO dispatcher factory inline. Its consumer
    // UpdateInstaller is cached, so one installer is shared even though this provider is not.
    this.bBPOSApplicatorProvider = BBPOSApplicator_Factory.create(SchedulingModule_ProvideIoDispatcherFactory.create(), provideUpdateSchedulerProvider, provideReaderProvider, reactiveReaderUpdateListenerProvider, reactiveReaderStatusListenerProvider, configurationHandlerProvider, provideUpdateControllerProvider, provideReaderConnectionInterfaceProvider, provideDeviceInfoRepositoryProvider);
    this.armadaIngesterProvider = DoubleCheck.provider(ArmadaIngester_Factory.create(updateClientProvider, provideReaderProvider, featureFlagsRepositoryProvider));
    // UpdateInstaller ties the update dispatcher, applicator and Armada ingester together, and is
    // shared by InstallUpdatesHandler, CancelledHandler and BbposAdapter.
    this.updateInstallerProvider = DoubleCheck.provider(UpdateInstaller_Factory.create(provideUpdateDispatcherProvider, bBPOSApplicatorProvider, armadaIngesterProvider));
    // Transaction-state handlers start here and continue in initialize2; each is cached, and all
    // of them are collected into TransactionStateMachine there.
    this.emptyHandlerProvider = DoubleCheck.provider(EmptyHandler_Factory.create());
    // CheckForUpdateHandler reads the configuration update controller, the concrete BBPOS reader
    // update controller and feature flags.
    this.checkForUpdateHandlerProvider = DoubleCheck.provider(CheckForUpdateHandler_Factory.create(provideConfigurationUpdateControllerProvider, bBPOSReaderUpdateControllerProvider, featureFlagsRepositoryProvider));
    this.collectHandlerProvider = DoubleCheck.provider(CollectHandler_Factory.create(provideReaderControllerProvider));
    this.collectPaymentPresentHandlerProvider = DoubleCheck.provider(CollectPaymentPresentHandler_Factory.create(provideReaderControllerProvider));
    this.connectHandlerProvider = DoubleCheck.provider(ConnectHandler_Factory.create(provideReaderControllerProvider));
    this.disconnectHandlerProvider = DoubleCheck.provider(DisconnectHandler_Factory.create(provideReaderControllerProvider));
    // The Bluetooth adapter is cached but the LE scanner is not, so each get() asks BBPOSModule
    // for a scanner from that one adapter. The cached discovery controller is its consumer.
    this.provideBluetoothAdapterProvider = DoubleCheck.provider(BBPOSModule_ProvideBluetoothAdapterFactory.create(bBPOSModuleParam));
    this.provideBluetoothLeScannerProvider = BBPOSModule_ProvideBluetoothLeScannerFactory.create(bBPOSModuleParam, provideBluetoothAdapterProvider);
    this.bBPOSBluetoothDiscoveryControllerProvider = DoubleCheck.provider(BBPOSBluetoothDiscoveryController_Factory.create((Provider) reactiveReaderStatusListenerProvider, provideBluetoothLeScannerProvider, provideClockProvider));
    this.provideDiscoveryControllerProvider = DoubleCheck.provider(BBPOSModule_ProvideDiscoveryControllerFactory.create(bBPOSModuleParam, bBPOSBluetoothDiscoveryControllerProvider));
    // Discovery chain: the BBPOS Bluetooth discovery controller, exposed as DiscoveryController,
    // is used by DiscoveryHandler and CancelledHandler.
    this.discoveryHandlerProvider = DoubleCheck.provider(DiscoveryHandler_Factory.create(provideDiscoveryControllerProvider));
    this.installUpdatesHandlerProvider = DoubleCheck.provider(InstallUpdatesHandler_Factory.create(updateInstallerProvider));
    this.paymentProcessingHandlerProvider = DoubleCheck.provider(PaymentProcessingHandler_Factory.create());
    // PaymentCompleteHandler is the one handler in this pass wired to the reader status listener.
    this.paymentCompleteHandlerProvider = DoubleCheck.provider(PaymentCompleteHandler_Factory.create((Provider) reactiveReaderStatusListenerProvider));
    this.applicationSelectionHandlerProvider = DoubleCheck.provider(ApplicationSelectionHandler_Factory.create());
  }

  // Second pass, run after initialize. It reads the reader controller, discovery controller,
  // update installer, earlier handlers, API client and token manager providers set there, so it
  // must not run first.
  private void initialize2(final ApplicationInfoModule applicationInfoModuleParam,
      final BBPOSModule bBPOSModuleParam, final ContextModule contextModuleParam,
      final CotsModule cotsModuleParam, final EmbeddedModule embeddedModuleParam,
      final HandoffClientModule handoffClientModuleParam,
      final IpReaderModule ipReaderModuleParam,
      final LocationServicesModule locationServicesModuleParam,
      final MainlandModule mainlandModuleParam, final RootAccessModule rootAccessModuleParam,
      final StorageModule storageModuleParam, final TerminalModule terminalModuleParam,
      final HttpModule httpModuleParam, final UpdaterClientModule updaterClientModuleParam) {
    // Account and language selection handlers take no dependencies; the reader info and remove
    // handlers use the reader controller.
    this.accountSelectionHandlerProvider = DoubleCheck.provider(AccountSelectionHandler_Factory.create());
    this.languageSelectionHandlerProvider = DoubleCheck.provider(LanguageSelectionHandler_Factory.create());
    this.readerInfoHandlerProvider = DoubleCheck.provider(ReaderInfoHandler_Factory.create(provideReaderControllerProvider));
    this.removeHandlerProvider = DoubleCheck.provider(RemoveHandler_Factory.create(provideReaderControllerProvider));
    this.chargeAttemptSummaryHandlerProvider = DoubleCheck.provider(ChargeAttemptSummaryHandler_Factory.create());
    // CancelledHandler is the one handler wired to discovery, the reader controller and the update
    // installer together.
    this.cancelledHandlerProvider = DoubleCheck.provider(CancelledHandler_Factory.create(provideDiscoveryControllerProvider, provideReaderControllerProvider, updateInstallerProvider));
    // State machine takes seventeen handler providers in this order: empty, check-for-update,
    // collect, collect-payment-present, connect, disconnect, discovery, install-updates, payment
    // processing, payment complete, application, account and language selection, reader info,
    // remove, charge attempt summary and cancelled.
    this.transactionStateMachineProvider = DoubleCheck.provider(TransactionStateMachine_Factory.create(emptyHandlerProvider, checkForUpdateHandlerProvider, collectHandlerProvider, collectPaymentPresentHandlerProvider, connectHandlerProvider, disconnectHandlerProvider, discoveryHandlerProvider, installUpdatesHandlerProvider, paymentProcessingHandlerProvider, paymentCompleteHandlerProvider, applicationSelectionHandlerProvider, accountSelectionHandlerProvider, languageSelectionHandlerProvider, readerInfoHandlerProvider, removeHandlerProvider, chargeAttemptSummaryHandlerProvider, cancelledHandlerProvider));
    // BbposAdapter receives eighteen providers, including the same five reactive listener
    // providers used by the hardware layer, so it obtains the same listener instances as the
    // reader and kernel code.
    this.bbposAdapterProvider = DoubleCheck.provider(BbposAdapter_Factory.create(apiClientProvider, updateClientProvider, connectionTokenManagerProvider, sessionTokenManagerProvider, provideTransactionSchedulerProvider, connectionManagerProvider, provideTransactionManagerProvider, updateManagerProvider, reactiveConfigurationListenerProvider, reactiveEmvTransactionListenerProvider, reactiveMagstripeTransactionListenerProvider, reactiveReaderStatusListenerProvider, reactiveReaderUpdateListenerProvider, updateInstallerProvider, terminalStatusManagerProvider, transactionStateMachineProvider, settingsRepositoryProvider, provideContextProvider));
    // Cots adapter comes from CotsModule typed as Object and is passed straight into the
    // CotsProxyAdapter factory.
    this.provideCotsAdapterProvider = DoubleCheck.provider(CotsModule_ProvideCotsAdapterFactory.create(cotsModuleParam, provideContextProvider));
    this.provideCotsProxyAdapterProvider = DoubleCheck.provider(CotsModule_ProvideCotsProxyAdapterFactory.create(cotsModuleParam, terminalStatusManagerProvider, sessionTokenManagerProvider, provideCotsAdapterProvider, provideApplicationInformationProvider, apiClientProvider));
    // RemoteReaderRequestContextProvider is built on the status manager and reused by the
    // Jackrabbit cRPC builder, the IP reader controller, the handoff controller and the
    // registration updater.
    this.remoteReaderRequestContextProvider = DoubleCheck.provider(RemoteReaderRequestContextProvider_Factory.create(terminalStatusManagerProvider));
    // Jackrabbit chain: the remote reader context is exposed as a CrpcRequestContextProvider, a
    // CrpcClient.Builder is made from it and the OkHttp client, and the Builder yields a
    // JackRabbitApi resolver used by the IP reader controller.
    this.provideCrpcRequestContextProvider$core_publishProvider = DoubleCheck.provider(JackrabbitModule_ProvideCrpcRequestContextProvider$core_publishFactory.create(remoteReaderRequestContextProvider));
    this.provideCrpcClientBuilderProvider = DoubleCheck.provider(JackrabbitModule_ProvideCrpcClientBuilderFactory.create(provideOkHttpClientProvider, provideCrpcRequestContextProvider$core_publishProvider));
    this.provideJackrabbitApiResolverProvider = DoubleCheck.provider(JackrabbitModule_ProvideJackrabbitApiResolverFactory.create(provideCrpcClientBuilderProvider));
    this.jackRabbitApiRequestFactoryProvider = DoubleCheck.provider(JackRabbitApiRequestFactory_Factory.create(provideApplicationInformationProvider));
    // IP reader controller takes the API client, Jackrabbit resolver, remote reader context,
    // Jackrabbit request factory and an IO dispatcher created inline.
    this.provideIpReaderControllerProvider = DoubleCheck.provider(IpReaderModule_ProvideIpReaderControllerFactory.create(ipReaderModuleParam, apiClientProvider, provideJackrabbitApiResolverProvider, remoteReaderRequestContextProvider, jackRabbitApiRequestFactoryProvider, SchedulingModule_ProvideIoDispatcherFactory.create()));
    this.provideCurrentActivityTrackerProvider = DoubleCheck.provider(HandoffClientModule_ProvideCurrentActivityTrackerFactory.create(handoffClientModuleParam));
    // Handoff reader controller needs the context, API request factory, remote reader context,
    // current activity tracker, status manager and Jackrabbit request factory, all passed through
    // HandoffClientModule.
    this.provideHandoffReaderControllerProvider = DoubleCheck.provider(HandoffClientModule_ProvideHandoffReaderControllerFactory.create(handoffClientModuleParam, provideContextProvider, apiRequestFactoryProvider, remoteReaderRequestContextProvider, provideCurrentActivityTrackerProvider, terminalStatusManagerProvider, jackRabbitApiRequestFactoryProvider));
    // TerminalModule combines the IP and handoff controllers into one ProxyRemoteReaderController,
    // which the remote reader adapter and remote resource repository both use.
    this.provideProxyRemoteReaderControllerProvider = DoubleCheck.provider(TerminalModule_ProvideProxyRemoteReaderControllerFactory.create(terminalModuleParam, provideIpReaderControllerProvider, provideHandoffReaderControllerProvider));
    this.provideRemoteReaderAdapterProvider = DoubleCheck.provider(TerminalModule_ProvideRemoteReaderAdapterFactory.create(terminalModuleParam, terminalStatusManagerProvider, provideProxyRemoteReaderControllerProvider, connectionTokenManagerProvider));
    // Simulated adapters share the clock, status manager and API client; only the BBPOS simulation
    // also takes application information.
    this.simulatedBbposAdapterProvider = DoubleCheck.provider(SimulatedBbposAdapter_Factory.create(provideClockProvider, terminalStatusManagerProvider, apiClientProvider, provideApplicationInformationProvider));
    this.simulatedIpAdapterProvider = DoubleCheck.provider(SimulatedIpAdapter_Factory.create(provideClockProvider, terminalStatusManagerProvider, apiClientProvider));
    this.provideEmbeddedAdapterProvider = DoubleCheck.provider(EmbeddedModule_ProvideEmbeddedAdapterFactory.create(embeddedModuleParam, provideContextProvider));
    // Proxy adapter receives providers for all six adapter kinds built above: BBPOS, COTS proxy,
    // remote reader, simulated BBPOS, simulated IP and embedded.
    this.provideProxyAdapterProvider = DoubleCheck.provider(TerminalModule_ProvideProxyAdapterFactory.create(terminalModuleParam, bbposAdapterProvider, provideCotsProxyAdapterProvider, provideRemoteReaderAdapterProvider, simulatedBbposAdapterProvider, simulatedIpAdapterProvider, provideEmbeddedAdapterProvider));
    // One ChargeAttemptManager is shared by the direct resource repository and TerminalSession.
    this.chargeAttemptManagerProvider = DoubleCheck.provider(ChargeAttemptManager_Factory.create());
    this.directResourceRepositoryProvider = DoubleCheck.provider(DirectResourceRepository_Factory.create(apiClientProvider, chargeAttemptManagerProvider, terminalStatusManagerProvider, transactionRepositoryProvider));
    this.remoteReaderResourceRepositoryProvider = DoubleCheck.provider(RemoteReaderResourceRepository_Factory.create(provideProxyRemoteReaderControllerProvider, terminalStatusManagerProvider));
    // Proxy resource repository is built over the direct one (API client, charge attempts, status,
    // transactions) and the remote reader one.
    this.provideProxyResourceRepositoryProvider = DoubleCheck.provider(TerminalModule_ProvideProxyResourceRepositoryFactory.create(terminalModuleParam, directResourceRepositoryProvider, remoteReaderResourceRepositoryProvider));
    this.provideRegistrationUpdaterControllerProvider = DoubleCheck.provider(UpdaterClientModule_ProvideRegistrationUpdaterControllerFactory.create(updaterClientModuleParam, provideContextProvider, remoteReaderRequestContextProvider));
    // TerminalSession gathers ten bindings: proxy adapter, API client, location validator, status
    // manager, connection and session token managers, proxy resource repository, charge attempt
    // manager, transaction repository and registration updater.
    this.terminalSessionProvider = DoubleCheck.provider(TerminalSession_Factory.create(provideProxyAdapterProvider, apiClientProvider, provideLocationServicesValidatorProvider, terminalStatusManagerProvider, connectionTokenManagerProvider, sessionTokenManagerProvider, provideProxyResourceRepositoryProvider, chargeAttemptManagerProvider, transactionRepositoryProvider, provideRegistrationUpdaterControllerProvider));
    // Terminal sits at the top, built from the proxy terminal listener, the session and the
    // connection token manager; getTerminal() returns this cached instance.
    this.terminalProvider = DoubleCheck.provider(Terminal_Factory.create(provideProxyTerminalListenerProxyProvider, terminalSessionProvider, connectionTokenManagerProvider));
    this.provideTraceFactoryProvider = DoubleCheck.provider(CoreLogModule_ProvideTraceFactoryFactory.create(provideClockProvider));
    // Flush delay and device UUID are unwrapped, so each get() reads them again from
    // TerminalModule and the application information.
    this.provideFlushDelayProvider = TerminalModule_ProvideFlushDelayFactory.create(terminalModuleParam);
    this.provideDeviceUuidProvider = LogModule_ProvideDeviceUuidFactory.create(provideApplicationInformationProvider);
    this.provideEnvironmentProvider$core_publishProvider = DoubleCheck.provider(TerminalModule_ProvideEnvironmentProvider$core_publishFactory.create(terminalModuleParam));
    // Gator service URL provider is derived from the cached environment provider and left
    // unwrapped.
    this.provideServiceUrlProvider = GatorModule_ProvideServiceUrlProviderFactory.create(provideEnvironmentProvider$core_publishProvider);
    this.provideCrpcRequestContextProvider$core_publishProvider2 = DoubleCheck.provider(LogModule_ProvideCrpcRequestContextProvider$core_publishFactory.create(plymouthRequestContextProvider));
    // Gator cRPC client, separate from the Armada one: same OkHttp client and log interceptor, but
    // its own service URL and the Plymouth-based request context ending in 2.
    this.provideCrpcClientProvider = DoubleCheck.provider(GatorModule_ProvideCrpcClientFactory.create(provideOkHttpClientProvider, provideServiceUrlProvider, provideCrpcRequestContextProvider$core_publishProvider2, provideCrpcLogPointInterceptorProvider));
    this.provideGatorApiProvider = DoubleCheck.provider(GatorModule_ProvideGatorApiFactory.create(provideCrpcClientProvider));
    // Log upload chain: device UUID, a log role created inline and the Gator API feed
    // DeviceRoleLogUploader, which is exposed as LogUploader and combined with the flush delay
    // into the LogFlusher.
    this.deviceRoleLogUploaderProvider = DoubleCheck.provider(DeviceRoleLogUploader_Factory.create(provideDeviceUuidProvider, LogModule_ProvideLogRoleFactory.create(), provideGatorApiProvider));
    this.provideLogUploaderProvider = DoubleCheck.provider(LogModule_ProvideLogUploaderFactory.create(deviceRoleLogUploaderProvider));
    this.provideLogFlusherProvider = DoubleCheck.provider(CoreLogModule_ProvideLogFlusherFactory.create(provideFlushDelayProvider, provideLogUploaderProvider));
  }

  @Override
  public ApiLevelValidator getApiLevelValidator() {
    // Each getter returns the cached instance from its provider, so repeated calls on one
    // component return the same object; the first call may build that object and its dependencies.
    return provideApiLevelValidatorProvider.get();
  }

  @Override
  public Clock getClock() {
    // Same Clock instance handed to every clock-using binding in this component.
    return provideClockProvider.get();
  }

  @Override
  public EventFactory getEventFactory() {
    // EventFactory built over the shared clock.
    return eventFactoryProvider.get();
  }

  @Override
  public LocationServicesValidator getLocationValidator() {
    // Same validator instance that TerminalSession receives.
    return provideLocationServicesValidatorProvider.get();
  }

  @Override
  public RootAccessDetector getRootAccessDetector() {
    // Returns the detector wrapping the cached RootBeer instance.
    return provideRootAccessDetectorProvider.get();
  }

  @Override
  public Terminal getTerminal() {
    // First call builds Terminal from the session and token manager, pulling in whatever those
    // need at that point.
    return terminalProvider.get();
  }

  @Override
  public TraceFactory getTraceFactory() {
    // TraceFactory from CoreLogModule over the shared clock.
    return provideTraceFactoryProvider.get();
  }

  @Override
  public LogFlusher getTraceFlusher() {
    // Returns the cached LogFlusher from the log upload chain; the getter name and the returned
    // type differ, so search for LogFlusher when tracing its use.
    return provideLogFlusherProvider.get();
  }

  @Override
  public LocationHandler getLocationHandler() {
    // Same LocationHandler instance that ApiRequestFactory was built with.
    return locationHandlerProvider.get();
  }

  // Collects module instances before build(). Storing setters reject null with
  // NullPointerException, return the builder for chaining, and keep the last value when called
  // twice.
  public static final class Builder {
    /**
     * Fields stay null until a setter runs; build() replaces null with a default module for all
     * but the context and terminal modules.
     */
    private ApplicationInfoModule applicationInfoModule;

    private BBPOSModule bBPOSModule;

    private ContextModule contextModule;

    private CotsModule cotsModule;

    private EmbeddedModule embeddedModule;

    private HandoffClientModule handoffClientModule;

    private HttpModule httpModule;

    private IpReaderModule ipReaderModule;

    private LocationServicesModule locationServicesModule;

    private MainlandModule mainlandModule;

    private RootAccessModule rootAccessModule;

    private StorageModule storageModule;

    private TerminalModule terminalModule;

    private UpdaterClientModule updaterClientModule;

    /**
     * Private, so it is reached only through DaggerTerminalComponent.builder().
     */
    private Builder() {
    }

    /**
     * Optional; build() default-constructs ApplicationInfoModule when this is never called.
     */
    public Builder applicationInfoModule(ApplicationInfoModule applicationInfoModule) {
      this.applicationInfoModule = Preconditions.checkNotNull(applicationInfoModule);
      return this;
    }

    @Deprecated
    public Builder armadaModule(ArmadaModule armadaModule) {
      Preconditions.checkNotNull(armadaModule);
      return this;
    }

    /**
     * Optional; a default BBPOSModule is used otherwise.
     */
    public Builder bBPOSModule(BBPOSModule bBPOSModule) {
      this.bBPOSModule = Preconditions.checkNotNull(bBPOSModule);
      return this;
    }

    /**
     * Required: build() fails without it.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    @Deprecated
    public Builder coreLogModule(CoreLogModule coreLogModule) {
      Preconditions.checkNotNull(coreLogModule);
      return this;
    }

    @Deprecated
    public Builder coreTransactionModule(CoreTransactionModule coreTransactionModule) {
      Preconditions.checkNotNull(coreTransactionModule);
      return this;
    }

    public Builder cotsModule(CotsModule cotsModule) {
      this.cotsModule = Preconditions.checkNotNull(cotsModule);
      return this;
    }

    @Deprecated
    public Builder deviceInfoModule(DeviceInfoModule deviceInfoModule) {
      Preconditions.checkNotNull(deviceInfoModule);
      return this;
    }

    public Builder embeddedModule(EmbeddedModule embeddedModule) {
      this.embeddedModule = Preconditions.checkNotNull(embeddedModule);
      return this;
    }

    @Deprecated
    public Builder encoderModule(EncoderModule encoderModule) {
      Preconditions.checkNotNull(encoderModule);
      return this;
    }

    @Deprecated
    public Builder gatorModule(GatorModule gatorModule) {
      Preconditions.checkNotNull(gatorModule);
      return this;
    }

    public Builder handoffClientModule(HandoffClientModule handoffClientModule) {
      this.handoffClientModule = Preconditions.checkNotNull(handoffClientModule);
      return this;
    }

    public Builder ipReaderModule(IpReaderModule ipReaderModule) {
      this.ipReaderModule = Preconditions.checkNotNull(ipReaderModule);
      return this;
    }

    @Deprecated
    public Builder jackrabbitModule(JackrabbitModule jackrabbitModule) {
      Preconditions.checkNotNull(jackrabbitModule);
      return this;
    }

    public Builder locationServicesModule(LocationServicesModule locationServicesModule) {
      this.locationServicesModule = Preconditions.checkNotNull(locationServicesModule);
      return this;
    }

    @Deprecated
    public Builder logModule(LogModule logModule) {
      Preconditions.checkNotNull(logModule);
      return this;
    }

    public Builder mainlandModule(MainlandModule mainlandModule) {
      this.mainlandModule = Preconditions.checkNotNull(mainlandModule);
      return this;
    }

    @Deprecated
    public Builder randomModule(RandomModule randomModule) {
      Preconditions.checkNotNull(randomModule);
      return this;
    }

    @Deprecated
    public Builder readerControllerModule(ReaderControllerModule readerControllerModule) {
      Preconditions.checkNotNull(readerControllerModule);
      return this;
    }

    @Deprecated
    public Builder readerUpdateModule(ReaderUpdateModule readerUpdateModule) {
      Preconditions.checkNotNull(readerUpdateModule);
      return this;
    }

    public Builder rootAccessModule(RootAccessModule rootAccessModule) {
      this.rootAccessModule = Preconditions.checkNotNull(rootAccessModule);
      return this;
    }

    @Deprecated
    public Builder schedulingModule(SchedulingModule schedulingModule) {
      Preconditions.checkNotNull(schedulingModule);
      return this;
    }

    public Builder storageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    /**
     * Required: build() fails without it.
     */
    public Builder terminalModule(TerminalModule terminalModule) {
      this.terminalModule = Preconditions.checkNotNull(terminalModule);
      return this;
    }

    /**
     * Optional; a new HttpModule is used otherwise.
     */
    public Builder httpModule(HttpModule httpModule) {
      this.httpModule = Preconditions.checkNotNull(httpModule);
      return this;
    }

    public Builder updaterClientModule(UpdaterClientModule updaterClientModule) {
      this.updaterClientModule = Preconditions.checkNotNull(updaterClientModule);
      return this;
    }

    /**
     * Example: with only contextModule and terminalModule set, the other twelve modules are
     * default-constructed here and fourteen go to the constructor. Defaults are written back into
     * the builder fields, so a second build() reuses the same module instances but yields a new
     * component with its own cached objects.
     */
    public TerminalComponent build() {
      if (applicationInfoModule == null) {
        this.applicationInfoModule = new ApplicationInfoModule();
      }
      if (bBPOSModule == null) {
        this.bBPOSModule = new BBPOSModule();
      }
      // Throws IllegalStateException naming ContextModule when it was never set. Checks run in
      // order, so a builder missing both required modules reports ContextModule first, and
      // defaults assigned above stay in the builder even when this throws.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      if (cotsModule == null) {
        this.cotsModule = new CotsModule();
      }
      if (embeddedModule == null) {
        this.embeddedModule = new EmbeddedModule();
      }
      if (handoffClientModule == null) {
        this.handoffClientModule = new HandoffClientModule();
      }
      if (ipReaderModule == null) {
        this.ipReaderModule = new IpReaderModule();
      }
      if (locationServicesModule == null) {
        this.locationServicesModule = new LocationServicesModule();
      }
      if (mainlandModule == null) {
        this.mainlandModule = new MainlandModule();
      }
      if (rootAccessModule == null) {
        this.rootAccessModule = new RootAccessModule();
      }
      if (storageModule == null) {
        this.storageModule = new StorageModule();
      }
      // Same requirement for TerminalModule, which supplies the listeners, token provider,
      // executors, reader and proxy bindings used throughout the graph.
      Preconditions.checkBuilderRequirement(terminalModule, TerminalModule.class);
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      if (updaterClientModule == null) {
        this.updaterClientModule = new UpdaterClientModule();
      }
      // The constructor only wires providers and calls no get(), so a failure inside a module
      // method surfaces later, when a getter first needs that binding.
      return new DaggerTerminalComponent(applicationInfoModule, bBPOSModule, contextModule, cotsModule, embeddedModule, handoffClientModule, ipReaderModule, locationServicesModule, mainlandModule, rootAccessModule, storageModule, terminalModule, httpModule, updaterClientModule);
    }
  }
}
