// Stand-in for the Stripe Terminal SDK (not served by any registry): log levels; VERBOSE logs the simulated reader's steps through Timber.
package com.stripe.stripeterminal.log;

public enum LogLevel { NONE, VERBOSE }
