/*
 * Holds CENC key material: an optional 16-byte key ID and a required 16-byte content key. Both are
 * copied on construction, so later changes to the caller's arrays do not reach this object.
 * Equality and hashing compare the bytes, and toString leaves the key out.
 */
package com.github.privavel.myhotpot.core.model;

import java.util.Arrays;

public final class CencMaterial {
    public static final int $stable = 8;
    private final byte[] keyId;
    private final byte[] contentKey;
    
    public CencMaterial(byte[] keyId, byte[] contentKey) {
        byte[] keyIdCopy;
        if (keyId != null) {
            keyIdCopy = Arrays.copyOf(keyId, keyId.length);
        } else {
            keyIdCopy = null;
        }
        // A null key ID is allowed and skips the length check. Any other length than 16 is
        // rejected.
        if (keyIdCopy != null && keyIdCopy.length != 16) {
            throw new IllegalArgumentException("CENC key ID must be one AES block");
        }
        this.keyId = keyIdCopy;
        // contentKey must not be null, because contentKey.length throws NullPointerException
        // first.
        byte[] contentKeyCopy = Arrays.copyOf(contentKey, contentKey.length);
        if (contentKeyCopy.length != 16) {
            throw new IllegalArgumentException("CENC content key must be AES-128");
        }
        this.contentKey = contentKeyCopy;
    }
    
    /**
     * Returns the internal array itself. keyIdCopy and contentKeyCopy hand out copies instead.
     */
    public final byte[] getKeyId() {
        return this.keyId;
    }
    
    public final byte[] getContentKey() {
        return this.contentKey;
    }
    
    public final byte[] keyIdCopy() {
        return this.keyId != null ? Arrays.copyOf(this.keyId, this.keyId.length) : null;
    }
    
    public final byte[] contentKeyCopy() {
        return Arrays.copyOf(this.contentKey, this.contentKey.length);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof CencMaterial) {
            CencMaterial material = (CencMaterial) o;
            if (DomainModelsKt.contentEqualsNullable(this.keyId, material.keyId)
                    && Arrays.equals(this.contentKey, material.contentKey)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Gives 31 times the key ID hash, with 0 for a null key ID, plus the content key hash.
        int result = (this.keyId != null ? Arrays.hashCode(this.keyId) : 0) * 31;
        return Arrays.hashCode(this.contentKey) + result;
    }
    
    @Override
    public String toString() {
        // Shows only whether a key ID is present and never prints any key bytes.
        return "CencMaterial(keyIdPresent=" + (this.keyId != null) + ", contentKey=redacted" + ')';
    }
}
