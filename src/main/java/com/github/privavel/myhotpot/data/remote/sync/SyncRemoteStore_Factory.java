/*
 * Supplies SyncRemoteStore instances for dependency injection. The factory keeps a provider of
 * OkHttpClient, and each get() asks that provider for a client and passes it to a new store.
 * newInstance lets callers build a store directly from a client they already hold.
 */
package com.github.privavel.myhotpot.data.remote.sync;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class SyncRemoteStore_Factory implements Provider {
    private final Provider httpClientProvider;

    private SyncRemoteStore_Factory(Provider provider) {
        this.httpClientProvider = provider;
    }

    public static SyncRemoteStore_Factory create(Provider provider) {
        return new SyncRemoteStore_Factory(provider);
    }

    public static SyncRemoteStore newInstance(OkHttpClient okHttpClient) {
        return new SyncRemoteStore(okHttpClient);
    }

    @Override
    public SyncRemoteStore get() {
        // The provider is raw, so its result is cast here; a value that is not an OkHttpClient
        // throws ClassCastException.
        return newInstance((OkHttpClient) this.httpClientProvider.get());
    }
}
