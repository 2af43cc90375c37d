/*
 * Holds the same message text that ApkSignerComparator passes to UpdateSignatureMismatch.
 */
package com.github.privavel.myhotpot.data.remote.github;

public final class ApkInstallValidationKt {
    public static final String SIGNATURE_MISMATCH_REASON = "\u66f4\u65b0\u5305\u7b7e\u540d\u4e0e\u672c\u673a\u5e94\u7528\u4e0d\u4e00\u81f4";
}
