/*
 * Wraps a drama id string in its own type; equality, hashing and the text form all delegate to
 * static helpers that work on the raw string.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.jvm.internal.Intrinsics;

public final class DramaId {
    @org.jetbrains.annotations.NotNull()
    private final java.lang.String value;
    
    public DramaId(java.lang.String value) {
        super();
        this.value = value;
    }
    
    public static final DramaId box_impl(java.lang.String value) {
        return new DramaId(value);
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.String toString() {
        return toString_impl(value);
    }
    
    @java.lang.Override()
    public int hashCode() {
        return hashCode_impl(value);
    }
    
    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object other) {
        return equals_impl(value, other);
    }
    
    /**
     * Returns the string unchanged, so an id is never validated or trimmed when it is created.
     */
    public static java.lang.String constructor_impl(java.lang.String value) {
        return value;
    }
    
    /**
     * Equal only to another DramaId holding an equal string; a bare String with the same text is
     * not equal.
     */
    public static boolean equals_impl(java.lang.String $this, java.lang.Object other) {
        if (!(other instanceof DramaId)) {
            return false;
        }
        return Intrinsics.areEqual($this, ((DramaId) other).unbox_impl());
    }
    
    /**
     * Compares two unwrapped values directly, without creating DramaId objects.
     */
    public static final boolean equals_impl0(java.lang.String first, java.lang.String second) {
        return Intrinsics.areEqual(first, second);
    }
    
    public static int hashCode_impl(java.lang.String $this) {
        return $this.hashCode();
    }
    
    /**
     * The value "abc" prints as "DramaId(value=abc)".
     */
    public static java.lang.String toString_impl(java.lang.String $this) {
        return "DramaId(value=" + $this + ")";
    }
    
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String getValue() {
        return value;
    }
    
    public final java.lang.String unbox_impl() {
        return value;
    }
}
