/*
 * Provider that builds a new ApkSignerComparator on every get, taking its Context from the wrapped
 * provider at that moment; create only wraps a context provider, and newInstance builds directly
 * from a given Context.
 */
package com.github.privavel.myhotpot.data.remote.github;

import android.content.Context;

import javax.inject.Provider;

public final class ApkSignerComparator_Factory implements Provider {
  private final Provider contextProvider;

  private ApkSignerComparator_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkSignerComparator get() {
    return newInstance((Context) contextProvider.get());
  }

  public static ApkSignerComparator_Factory create(Provider contextProvider) {
    return new ApkSignerComparator_Factory(contextProvider);
  }

  public static ApkSignerComparator newInstance(Context context) {
    return new ApkSignerComparator(context);
  }
}
