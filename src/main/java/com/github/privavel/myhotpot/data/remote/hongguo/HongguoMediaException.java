/*
 * Unsupported-media failure for this source, built from just a message.
 */
package com.github.privavel.myhotpot.data.remote.hongguo;

public final class HongguoMediaException extends com.github.privavel.myhotpot.core.model.MyHotpotFailure.UnsupportedMedia {
    public static final int $stable = com.github.privavel.myhotpot.core.model.MyHotpotFailure.UnsupportedMedia.$stable;

    public HongguoMediaException(java.lang.String message) {
        super(message);
    }
}
