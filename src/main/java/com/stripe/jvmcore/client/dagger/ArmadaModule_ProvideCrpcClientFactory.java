/*
 * Builds the CrpcClient that the API factories in this package take as input. It gathers five
 * dependencies: an OkHttpClient, which is the type the HttpClientBaseModule factory produces; a
 * BaseUrlProvider, which is what the service-URL factory produces; a request-context provider; a
 * custom interceptor; and a LogWriter. Each get call fetches all five and passes them, in that
 * order, to ArmadaModule's provider method. A null result is turned into an exception rather than
 * returned.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.jvmcore.crpcclient.CustomCrpcInterceptor;
import com.stripe.jvmcore.logwriter.LogWriter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ArmadaModule_ProvideCrpcClientFactory implements Factory<CrpcClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  /**
   * Holds a provider of the BaseUrlProvider object, so get yields that object, not a URL string.
   */
  private final Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider;

  private final Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider;

  /**
   * Any CustomCrpcInterceptor binding is accepted here, because the type does not restrict it to
   * trace logging.
   */
  private final Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider;

  private final Provider<LogWriter> logWriterProvider;

  public ArmadaModule_ProvideCrpcClientFactory(Provider<OkHttpClient> httpClientProvider,
      Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider,
      Provider<LogWriter> logWriterProvider) {
    this.httpClientProvider = httpClientProvider;
    this.serviceUrlProvider = serviceUrlProvider;
    this.crpcRequestContextProvider = crpcRequestContextProvider;
    this.traceLoggingInterceptorProvider = traceLoggingInterceptorProvider;
    this.logWriterProvider = logWriterProvider;
  }

  @Override
  public CrpcClient get() {
    // The five providers are called left to right. The OkHttpClient and the interceptor are
    // fetched on each call, so each new CrpcClient may wrap new ones unless those providers return
    // shared instances.
    return provideCrpcClient(httpClientProvider.get(), serviceUrlProvider.get(), crpcRequestContextProvider.get(), traceLoggingInterceptorProvider.get(), logWriterProvider.get());
  }

  public static ArmadaModule_ProvideCrpcClientFactory create(
      Provider<OkHttpClient> httpClientProvider,
      Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider,
      Provider<LogWriter> logWriterProvider) {
    return new ArmadaModule_ProvideCrpcClientFactory(httpClientProvider, serviceUrlProvider, crpcRequestContextProvider, traceLoggingInterceptorProvider, logWriterProvider);
  }

  public static CrpcClient provideCrpcClient(OkHttpClient httpClient,
      CrpcClient.BaseUrlProvider serviceUrlProvider,
      CrpcClient.CrpcRequestContextProvider crpcRequestContextProvider,
      CustomCrpcInterceptor traceLoggingInterceptor, LogWriter logWriter) {
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideCrpcClient(httpClient, serviceUrlProvider, crpcRequestContextProvider, traceLoggingInterceptor, logWriter));
  }
}
