/*
 * Provider that builds a new ApkArchiveInspector on every get, taking its Context from the wrapped
 * provider at that moment; create only wraps a context provider, and newInstance builds directly
 * from a given Context.
 */
package com.github.privavel.myhotpot.data.remote.github;

import android.content.Context;

import javax.inject.Provider;

public final class ApkArchiveInspector_Factory implements Provider {
  private final Provider contextProvider;

  private ApkArchiveInspector_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkArchiveInspector get() {
    return newInstance((Context) contextProvider.get());
  }

  public static ApkArchiveInspector_Factory create(Provider contextProvider) {
    return new ApkArchiveInspector_Factory(contextProvider);
  }

  public static ApkArchiveInspector newInstance(Context context) {
    return new ApkArchiveInspector(context);
  }
}
