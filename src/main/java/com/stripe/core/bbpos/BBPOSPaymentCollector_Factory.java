/*
 * Supplies BBPOSPaymentCollector objects for a Dagger graph, pairing a lazily resolved device
 * controller with a clock and an IO coroutine dispatcher. create() stores the three providers, and
 * each get() passes their values through newInstance to build a fresh collector.
 */
package com.stripe.core.bbpos;

import com.stripe.core.time.Clock;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BBPOSPaymentCollector_Factory implements Factory<BBPOSPaymentCollector> {
  private final Provider<BBPOSDeviceController> controllerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public BBPOSPaymentCollector_Factory(Provider<BBPOSDeviceController> controllerProvider,
      Provider<Clock> clockProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.controllerProvider = controllerProvider;
    this.clockProvider = clockProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public BBPOSPaymentCollector get() {
    // Only the controller is wrapped in a Lazy, so its provider runs at most once per collector
    // and not until first use; the clock and dispatcher are taken at once.
    return newInstance(DoubleCheck.lazy(controllerProvider), clockProvider.get(), ioDispatcherProvider.get());
  }

  public static BBPOSPaymentCollector_Factory create(
      Provider<BBPOSDeviceController> controllerProvider, Provider<Clock> clockProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BBPOSPaymentCollector_Factory(controllerProvider, clockProvider, ioDispatcherProvider);
  }

  public static BBPOSPaymentCollector newInstance(Lazy<BBPOSDeviceController> controller, Clock clock,
      CoroutineDispatcher ioDispatcher) {
    return new BBPOSPaymentCollector(controller, clock, ioDispatcher);
  }
}
