/*
 * Dagger factory that assembles the reader management controller from four dependencies: the
 * device controller wrapper, the connection controller, the info controller and the client device
 * type. Each get call resolves all four providers in the order the fields are declared and hands
 * the results to the module singleton's provide method, whose result is checked for null. The
 * static create and provide methods let callers build the factory or the controller directly.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposReaderConnectionController;
import com.stripe.core.bbpos.hardware.BbposReaderInfoController;
import com.stripe.core.bbpos.hardware.BbposReaderManagementController;
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.device.ClientDeviceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BbposManagementModule_ProvideManagementControllerFactory implements Factory<BbposReaderManagementController> {
  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  private final Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider;

  private final Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider;

  private final Provider<ClientDeviceType> clientDeviceTypeProvider;

  /**
   * The constructor only stores the providers and resolves none of them until get runs, so
   * building the factory does not create the dependencies.
   */
  public BbposManagementModule_ProvideManagementControllerFactory(
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider,
      Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider,
      Provider<ClientDeviceType> clientDeviceTypeProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
    this.bbposReaderConnectionControllerProvider = bbposReaderConnectionControllerProvider;
    this.bbposReaderInfoControllerProvider = bbposReaderInfoControllerProvider;
    this.clientDeviceTypeProvider = clientDeviceTypeProvider;
  }

  @Override
  public BbposReaderManagementController get() {
    // Java evaluates the arguments left to right, so the device controller provider is queried
    // first, and a provider that throws aborts the call before the module is reached.
    return provideManagementController(deviceControllerProvider.get(), bbposReaderConnectionControllerProvider.get(), bbposReaderInfoControllerProvider.get(), clientDeviceTypeProvider.get());
  }

  public static BbposManagementModule_ProvideManagementControllerFactory create(
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider,
      Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider,
      Provider<ClientDeviceType> clientDeviceTypeProvider) {
    return new BbposManagementModule_ProvideManagementControllerFactory(deviceControllerProvider, bbposReaderConnectionControllerProvider, bbposReaderInfoControllerProvider, clientDeviceTypeProvider);
  }

  public static BbposReaderManagementController provideManagementController(
      DeviceControllerWrapper deviceController,
      BbposReaderConnectionController bbposReaderConnectionController,
      BbposReaderInfoController bbposReaderInfoController, ClientDeviceType clientDeviceType) {
    // checkNotNullFromProvides turns a null from the module into an exception rather than
    // returning it.
    return Preconditions.checkNotNullFromProvides(BbposManagementModule.INSTANCE.provideManagementController(deviceController, bbposReaderConnectionController, bbposReaderInfoController, clientDeviceType));
  }
}
