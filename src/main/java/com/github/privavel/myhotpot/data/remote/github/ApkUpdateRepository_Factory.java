/*
 * Provider that assembles an ApkUpdateRepository from five other providers: context, OkHttpClient,
 * GitHubRouteSelector, ApkArchiveInspector and ApkSignerComparator. Each get call pulls a value
 * from every provider and passes them to newInstance, which calls the constructor directly.
 */
package com.github.privavel.myhotpot.data.remote.github;

import android.content.Context;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class ApkUpdateRepository_Factory implements Provider {
  private final Provider contextProvider;

  private final Provider httpClientProvider;

  private final Provider routeSelectorProvider;

  private final Provider archiveInspectorProvider;

  private final Provider signerComparatorProvider;

  private ApkUpdateRepository_Factory(Provider contextProvider,
      Provider httpClientProvider,
      Provider routeSelectorProvider,
      Provider archiveInspectorProvider,
      Provider signerComparatorProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.routeSelectorProvider = routeSelectorProvider;
    this.archiveInspectorProvider = archiveInspectorProvider;
    this.signerComparatorProvider = signerComparatorProvider;
  }

  @Override
  public ApkUpdateRepository get() {
    // Providers are queried in constructor-argument order; whether the inspector and comparator
    // are shared across repositories depends on how those providers supply them.
    return newInstance((Context) contextProvider.get(), (OkHttpClient) httpClientProvider.get(),
        (GitHubRouteSelector) routeSelectorProvider.get(), (ApkArchiveInspector) archiveInspectorProvider.get(),
        (ApkSignerComparator) signerComparatorProvider.get());
  }

  public static ApkUpdateRepository_Factory create(Provider contextProvider,
      Provider httpClientProvider,
      Provider routeSelectorProvider,
      Provider archiveInspectorProvider,
      Provider signerComparatorProvider) {
    // create only stores the providers; nothing is resolved until get is called.
    return new ApkUpdateRepository_Factory(contextProvider, httpClientProvider, routeSelectorProvider, archiveInspectorProvider, signerComparatorProvider);
  }

  public static ApkUpdateRepository newInstance(Context context, OkHttpClient httpClient,
      GitHubRouteSelector routeSelector, ApkArchiveInspector archiveInspector,
      ApkSignerComparator signerComparator) {
    // Callers with ready-made dependencies can use this directly and bypass every provider.
    return new ApkUpdateRepository(context, httpClient, routeSelector, archiveInspector, signerComparator);
  }
}
