/*
 * Builds RemoteReaderRequestContextProvider objects for Dagger from a supplied
 * TerminalStatusManager provider.
 */
package com.stripe.stripeterminal.internal.common.crpc;

import com.stripe.stripeterminal.internal.common.TerminalStatusManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteReaderRequestContextProvider_Factory implements Factory<RemoteReaderRequestContextProvider> {
  private final Provider<TerminalStatusManager> terminalStatusManagerProvider;

  public RemoteReaderRequestContextProvider_Factory(
      Provider<TerminalStatusManager> terminalStatusManagerProvider) {
    this.terminalStatusManagerProvider = terminalStatusManagerProvider;
  }

  @Override
  public RemoteReaderRequestContextProvider get() {
    // Each call fetches a TerminalStatusManager from the held provider and builds a fresh object,
    // so instances are shared only if the caller wraps this factory in a caching provider.
    return newInstance(terminalStatusManagerProvider.get());
  }

  public static RemoteReaderRequestContextProvider_Factory create(
      Provider<TerminalStatusManager> terminalStatusManagerProvider) {
    return new RemoteReaderRequestContextProvider_Factory(terminalStatusManagerProvider);
  }

  /**
   * Static path that skips the provider lookup, for callers that already hold the dependency.
   */
  public static RemoteReaderRequestContextProvider newInstance(
      TerminalStatusManager terminalStatusManager) {
    return new RemoteReaderRequestContextProvider(terminalStatusManager);
  }
}
