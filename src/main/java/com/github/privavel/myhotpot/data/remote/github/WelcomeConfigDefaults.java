/*
 * Singleton exposing one prebuilt WelcomeConfig. The static initializer creates INSTANCE and then
 * FALLBACK, whose license version 0 matches FALLBACK_LICENSE_VERSION and whose second config field
 * is null. getFALLBACK returns that same object on every call.
 */
package com.github.privavel.myhotpot.data.remote.github;

public final class WelcomeConfigDefaults {
    private static final WelcomeConfig FALLBACK;
    public static final int $stable = 0;
    public static final WelcomeConfigDefaults INSTANCE;
    public static final int FALLBACK_LICENSE_VERSION = 0;

    private WelcomeConfigDefaults() {
        super();
    }

    public final WelcomeConfig getFALLBACK() {
        return FALLBACK;
    }

    static {
        INSTANCE = new WelcomeConfigDefaults();
        FALLBACK = new WelcomeConfig(new WelcomeLicense("\u7528\u6237\u8bb8\u53ef\u534f\u8bae", "", null, 0), null);
    }
}
