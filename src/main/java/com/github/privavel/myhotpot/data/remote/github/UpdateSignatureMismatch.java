/*
 * Thrown by ApkSignerComparator.verifySameSigner when an archive's signer digest differs from the
 * installed one; it can be caught as a MyHotpotFailure.InvalidPayload.
 */
package com.github.privavel.myhotpot.data.remote.github;

import com.github.privavel.myhotpot.core.model.MyHotpotFailure;

public final class UpdateSignatureMismatch extends MyHotpotFailure.InvalidPayload {
    public static final int $stable = MyHotpotFailure.InvalidPayload.$stable;

    public UpdateSignatureMismatch(String message) {
        super(message);
    }
}
