/*
 * Holds one 16-byte HLS AES-128 key and the set of key URIs it serves, each URI canonicalised
 * through DomainModelsKt.canonicalHlsKeyUri. Instances come only from fromProviderKey, whose
 * static forms delegate to Companion. The constructor copies the key, and keyBytesCopy hands out a
 * fresh copy each time, so no caller shares the stored array. matches canonicalises its argument
 * the same way before the set lookup. withKeyUris returns a new instance and leaves this one
 * unchanged.
 */
package com.github.privavel.myhotpot.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HlsKeyMaterial {
    public static final Companion Companion = new Companion();
    public static final int $stable = 8;
    private final byte[] keyBytes;
    private final Set<String> keyUris;

    public static final class Companion {
        private Companion() {
        }

        public final HlsKeyMaterial fromProviderKey(byte[] keyBytes) {
            // With no URIs the set is empty, so matches returns false for every URI until
            // withKeyUris adds some.
            return new HlsKeyMaterial(CollectionsKt.emptyList(), keyBytes, null);
        }

        public final HlsKeyMaterial fromProviderKey(byte[] keyBytes, Iterable<String> keyUris) {
            return new HlsKeyMaterial(keyUris, keyBytes, null);
        }
    }

    // Kotlin callers reach the companion's factories as HlsKeyMaterial.fromProviderKey(...).
    public static HlsKeyMaterial fromProviderKey(byte[] keyBytes) {
        return Companion.fromProviderKey(keyBytes);
    }

    public static HlsKeyMaterial fromProviderKey(byte[] keyBytes, Iterable<String> keyUris) {
        return Companion.fromProviderKey(keyBytes, keyUris);
    }

    /**
     * URIs whose canonical form is null are dropped, and URIs that share a canonical form collapse
     * into one set entry. A key of any length other than 16 throws IllegalArgumentException; for
     * example, a 32-byte array is refused.
     */
    private HlsKeyMaterial(Iterable<String> keyUris, byte[] keyBytes) {
        Collection canonicalUris = new ArrayList();
        Iterator<String> it = keyUris.iterator();
        while (it.hasNext()) {
            String canonicalUri = DomainModelsKt.canonicalHlsKeyUri(it.next());
            if (canonicalUri != null) {
                canonicalUris.add(canonicalUri);
            }
        }
        this.keyUris = CollectionsKt.toSet(canonicalUris);
        byte[] keyCopy = Arrays.copyOf(keyBytes, keyBytes.length);
        if (keyCopy.length != 16) {
            throw new IllegalArgumentException("HLS AES-128 key must be one AES block");
        }
        this.keyBytes = keyCopy;
    }

    /**
     * The companion factories reach the private constructor through this public marker overload.
     */
    public HlsKeyMaterial(Iterable keyUris, byte[] keyBytes, DefaultConstructorMarker marker) {
        this(keyUris, keyBytes);
    }

    public final Set<String> getKeyUris() {
        return this.keyUris;
    }

    public final byte[] keyBytesCopy() {
        return Arrays.copyOf(this.keyBytes, this.keyBytes.length);
    }

    public final boolean matches(String keyUri) {
        // An input with no canonical form looks up null, which the set never holds, so the answer
        // is false.
        return CollectionsKt.contains(this.keyUris, DomainModelsKt.canonicalHlsKeyUri(keyUri));
    }

    public final HlsKeyMaterial withKeyUris(Iterable<String> keyUris) {
        // The old and new URIs all pass through the constructor again, and the key is copied again
        // there.
        return new HlsKeyMaterial(SetsKt.plus(this.keyUris, keyUris), this.keyBytes);
    }

    public boolean equals(Object other) {
        if (!(other instanceof HlsKeyMaterial)) {
            return false;
        }
        HlsKeyMaterial material = (HlsKeyMaterial) other;
        // Keys are compared by content, not by array identity; hashCode below combines the same
        // two parts.
        return Intrinsics.areEqual(this.keyUris, material.keyUris) && Arrays.equals(this.keyBytes, material.keyBytes);
    }

    public int hashCode() {
        return (this.keyUris.hashCode() * 31) + Arrays.hashCode(this.keyBytes);
    }

    public String toString() {
        // Only the URI count is printed, so the key never reaches logs through toString.
        return "HlsKeyMaterial(uriCount=" + this.keyUris.size() + ", keyBytes=redacted)";
    }
}
