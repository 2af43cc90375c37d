package com.github.privavel.myhotpot.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import unnamed.CollectionUtilsKt;
import unnamed.AppIntrinsics;
import unnamed.CoroutineErrors;
import unnamed.DefaultArgsMarker;
import unnamed.EmptyIterable;
import unnamed.ListPlusKt;

/**
 * Holds exactly one 16-byte AES-128 key and the canonical key URIs it applies to. The key is
 * copied in and out, so no caller can change the stored bytes.
 */
public final class HlsKeyMaterial {
    public static final Companion Companion = new Companion();
    public static final int $stable = 8;
    private final byte[] keyBytes;
    private final Set<String> keyUris;

    public static final class Companion {
        private Companion() {
        }

        public final HlsKeyMaterial fromProviderKey(byte[] keyBytes) {
            return new HlsKeyMaterial(EmptyIterable.INSTANCE, keyBytes, null);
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

    private HlsKeyMaterial(Iterable<String> iterable, byte[] bArr) {
        Iterable<String> iterable2 = iterable;
        Collection arrayList = new ArrayList();
        Iterator<String> it = iterable2.iterator();
        while (it.hasNext()) {
            // URIs whose canonical form is null are dropped, so the set may end up empty.
            // Duplicates collapse once they are canonical.
            String strCanonicalHlsKeyUri = DomainModelsKt.canonicalHlsKeyUri(it.next());
            if (strCanonicalHlsKeyUri != null) {
                arrayList.add(strCanonicalHlsKeyUri);
            }
        }
        this.keyUris = CollectionUtilsKt.toSet(arrayList);
        // The copy is taken before the length check, so later writes to the caller's array never
        // reach this object.
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        // Any length other than 16 bytes (one 128-bit block) throws.
        if (bArrCopyOf.length != 16) {
            CoroutineErrors.requireFailed("HLS AES-128 key must be one AES block");
            // not reached; the call above throws
            throw null;
        }
        this.keyBytes = bArrCopyOf;
    }

    public HlsKeyMaterial(Iterable iterable, byte[] bArr, DefaultArgsMarker defaultArgsMarker) {
        this(iterable, bArr);
    }

    public final Set<String> getKeyUris() {
        return this.keyUris;
    }

    public final byte[] keyBytesCopy() {
        byte[] bArrCopyOf = Arrays.copyOf(this.keyBytes, this.keyBytes.length);
        return bArrCopyOf;
    }

    public final boolean matches(String keyUri) {
        // The argument is canonicalised the same way as in the constructor, so different spellings
        // of one URI still match.
        return CollectionUtilsKt.contains(this.keyUris, DomainModelsKt.canonicalHlsKeyUri(keyUri));
    }

    public final HlsKeyMaterial withKeyUris(Iterable<String> keyUris) {
        // The result holds the union of the old and new URIs with the same key. The constructor
        // copies the bytes again.
        return new HlsKeyMaterial(ListPlusKt.plus(this.keyUris, keyUris), this.keyBytes);
    }

    public boolean equals(Object other) {
        if (!(other instanceof HlsKeyMaterial)) {
            return false;
        }
        HlsKeyMaterial hlsKeyMaterial = (HlsKeyMaterial) other;
        return AppIntrinsics.areEqual(this.keyUris, hlsKeyMaterial.keyUris) && Arrays.equals(this.keyBytes, hlsKeyMaterial.keyBytes);
    }

    public int hashCode() {
        return (this.keyUris.hashCode() * 31) + Arrays.hashCode(this.keyBytes);
    }

    public String toString() {
        // The key bytes are never printed, so logging this object does not expose the key.
        return "HlsKeyMaterial(uriCount=" + this.keyUris.size() + ", keyBytes=redacted)";
    }
}
