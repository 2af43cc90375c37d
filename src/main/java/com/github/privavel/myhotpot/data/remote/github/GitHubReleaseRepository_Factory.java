/*
 * Provider that builds a new GitHubReleaseRepository on each get from an OkHttpClient, a
 * GitHubRouteSelector and a PreferencesStore, each pulled from its own provider at call time.
 * create only stores the providers; newInstance calls the constructor directly with supplied
 * dependencies.
 */
package com.github.privavel.myhotpot.data.remote.github;

import okhttp3.OkHttpClient;

import unnamed.PreferencesStore;
import javax.inject.Provider;

public final class GitHubReleaseRepository_Factory implements Provider {
  private final Provider httpClientProvider;

  private final Provider routeSelectorProvider;

  private final Provider preferencesStoreProvider;

  private GitHubReleaseRepository_Factory(Provider httpClientProvider,
      Provider routeSelectorProvider,
      Provider preferencesStoreProvider) {
    this.httpClientProvider = httpClientProvider;
    this.routeSelectorProvider = routeSelectorProvider;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  @Override
  public GitHubReleaseRepository get() {
    // Arguments are resolved in constructor order; a cast throws ClassCastException if a provider
    // yields another type.
    return newInstance((OkHttpClient) httpClientProvider.get(), (GitHubRouteSelector) routeSelectorProvider.get(),
        (PreferencesStore) preferencesStoreProvider.get());
  }

  public static GitHubReleaseRepository_Factory create(
      Provider httpClientProvider,
      Provider routeSelectorProvider,
      Provider preferencesStoreProvider) {
    return new GitHubReleaseRepository_Factory(httpClientProvider, routeSelectorProvider, preferencesStoreProvider);
  }

  public static GitHubReleaseRepository newInstance(OkHttpClient httpClient,
      GitHubRouteSelector routeSelector, PreferencesStore preferencesStore) {
    return new GitHubReleaseRepository(httpClient, routeSelector, preferencesStore);
  }
}
