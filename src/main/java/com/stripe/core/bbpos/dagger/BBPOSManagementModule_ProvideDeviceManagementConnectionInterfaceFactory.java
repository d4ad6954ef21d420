/*
 * Exposes the management module's ReaderConnectionController binding, built from a
 * ReaderManagementController. get() fetches the management controller from its provider and hands
 * it, with the module, to the static provide method, which defers to the module itself.
 */
package com.stripe.core.bbpos.dagger;

import com.stripe.core.hardware.ReaderConnectionController;
import com.stripe.core.hardware.ReaderManagementController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BBPOSManagementModule_ProvideDeviceManagementConnectionInterfaceFactory implements Factory<ReaderConnectionController> {
  /**
   * Module instance whose provideDeviceManagementConnectionInterface does the actual mapping; it
   * is kept for the factory's lifetime.
   */
  private final BBPOSManagementModule module;

  private final Provider<ReaderManagementController> readerManagementControllerProvider;

  public BBPOSManagementModule_ProvideDeviceManagementConnectionInterfaceFactory(
      BBPOSManagementModule module,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    this.module = module;
    this.readerManagementControllerProvider = readerManagementControllerProvider;
  }

  @Override
  public ReaderConnectionController get() {
    return provideDeviceManagementConnectionInterface(module, readerManagementControllerProvider.get());
  }

  public static BBPOSManagementModule_ProvideDeviceManagementConnectionInterfaceFactory create(
      BBPOSManagementModule module,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    return new BBPOSManagementModule_ProvideDeviceManagementConnectionInterfaceFactory(module, readerManagementControllerProvider);
  }

  public static ReaderConnectionController provideDeviceManagementConnectionInterface(
      BBPOSManagementModule instance, ReaderManagementController readerManagementController) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // connection controller fails here rather than being injected downstream.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceManagementConnectionInterface(readerManagementController));
  }
}
