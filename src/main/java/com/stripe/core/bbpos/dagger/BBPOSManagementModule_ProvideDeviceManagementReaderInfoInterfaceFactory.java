/*
 * Exposes the management module's ReaderInfoController binding, derived from a
 * ReaderManagementController. get() pulls the management controller from its provider and passes
 * it, with the stored module, to the static provide method, which delegates to the module.
 */
package com.stripe.core.bbpos.dagger;

import com.stripe.core.hardware.ReaderInfoController;
import com.stripe.core.hardware.ReaderManagementController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BBPOSManagementModule_ProvideDeviceManagementReaderInfoInterfaceFactory implements Factory<ReaderInfoController> {
  /**
   * Module whose provideDeviceManagementReaderInfoInterface performs the conversion; it is held
   * for the factory's lifetime.
   */
  private final BBPOSManagementModule module;

  private final Provider<ReaderManagementController> readerManagementControllerProvider;

  public BBPOSManagementModule_ProvideDeviceManagementReaderInfoInterfaceFactory(
      BBPOSManagementModule module,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    this.module = module;
    this.readerManagementControllerProvider = readerManagementControllerProvider;
  }

  @Override
  public ReaderInfoController get() {
    return provideDeviceManagementReaderInfoInterface(module, readerManagementControllerProvider.get());
  }

  public static BBPOSManagementModule_ProvideDeviceManagementReaderInfoInterfaceFactory create(
      BBPOSManagementModule module,
      Provider<ReaderManagementController> readerManagementControllerProvider) {
    return new BBPOSManagementModule_ProvideDeviceManagementReaderInfoInterfaceFactory(module, readerManagementControllerProvider);
  }

  public static ReaderInfoController provideDeviceManagementReaderInfoInterface(
      BBPOSManagementModule instance, ReaderManagementController readerManagementController) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException here, so
    // a null info controller never reaches the classes that inject it.
    return Preconditions.checkNotNullFromProvides(instance.provideDeviceManagementReaderInfoInterface(readerManagementController));
  }
}
