/*
 * Supplies the terminal-log LoggerExceptionListener from LoggerExceptionListenerModule.INSTANCE
 * and takes no inputs. create() shares a single factory that holds no state. Each get() calls the
 * module again and checks the result for null.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import com.stripe.jvmcore.loggingmodels.LoggerExceptionListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoggerExceptionListenerModule_ProvideTerminalLogExceptionListener$logging_terminalFactory implements Factory<LoggerExceptionListener> {
  @Override
  public LoggerExceptionListener get() {
    return provideTerminalLogExceptionListener$logging_terminal();
  }

  public static LoggerExceptionListenerModule_ProvideTerminalLogExceptionListener$logging_terminalFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static LoggerExceptionListener provideTerminalLogExceptionListener$logging_terminal(
      ) {
    // A null listener from the module throws here, so consumers of this binding never receive
    // null.
    return Preconditions.checkNotNullFromProvides(LoggerExceptionListenerModule.INSTANCE.provideTerminalLogExceptionListener$logging_terminal());
  }

  // Created by JVM class initialization on the first create() call, and that initialization runs
  // only once.
  private static final class InstanceHolder {
    private static final LoggerExceptionListenerModule_ProvideTerminalLogExceptionListener$logging_terminalFactory INSTANCE = new LoggerExceptionListenerModule_ProvideTerminalLogExceptionListener$logging_terminalFactory();
  }
}
