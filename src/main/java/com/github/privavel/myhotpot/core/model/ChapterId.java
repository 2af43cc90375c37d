/*
 * Wraps a chapter ID string in a value type whose equality, hash and text all come from the
 * wrapped string. The static methods ending in _impl do the same work on a raw string, and
 * box_impl wraps one into an instance.
 */
package com.github.privavel.myhotpot.core.model;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterId {
    private final String value;
    
    public final String getValue() {
        return this.value;
    }
    
    private ChapterId(String value) {
        super();
        this.value = value;
    }
    
    public static final ChapterId box_impl(String value) {
        return new ChapterId(value);
    }
    
    /**
     * Does no validation and returns the input unchanged.
     */
    public static String constructor_impl(String value) {
        return value;
    }
    
    @Override
    public boolean equals(Object other) {
        return ChapterId.equals_impl(this.unbox_impl(), other);
    }
    
    /**
     * True only for another ChapterId whose string matches. Intrinsics.areEqual treats two null
     * strings as equal.
     */
    public static boolean equals_impl(String $this, Object other) {
        if (!(other instanceof ChapterId)) return false;
        if (!Intrinsics.areEqual($this, ((ChapterId)other).unbox_impl())) return false;
        
        return true;
    }
    
    public static final boolean equals_impl0(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }
    
    public final String unbox_impl() {
        return this.value;
    }
    
    @Override
    public int hashCode() {
        return ChapterId.hashCode_impl(this.value);
    }
    
    /**
     * Calls hashCode on the string, so a null value throws NullPointerException.
     */
    public static int hashCode_impl(String $this) {
        return $this.hashCode();
    }
    
    @Override
    public String toString() {
        return ChapterId.toString_impl(this.value);
    }
    
    public static String toString_impl(String $this) {
        // For example, the value "c1" gives "ChapterId(value=c1)".
        return "ChapterId(value=" + $this + ")";
    }
}
