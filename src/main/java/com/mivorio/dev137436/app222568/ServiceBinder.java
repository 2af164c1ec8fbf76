package com.mivorio.dev137436.app222568;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound service to its clients in the same process. The reference is weak, so a client
 * that outlives the service gets null from get().
 */
public class ServiceBinder<T> extends Binder {
  public final WeakReference<T> serviceReference;

  public ServiceBinder(T service) {
    serviceReference = new WeakReference<T>(service);
  }
}
