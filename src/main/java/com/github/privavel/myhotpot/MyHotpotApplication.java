/*
 * Owns the application's component manager, which is built from a provider factory bound to this
 * application, and returns its component through generatedComponent. onCreate builds that
 * component once, guarded by the initialized flag, before the base onCreate runs.
 */
package com.github.privavel.myhotpot;

import com.lark.injector.InjectorApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import unnamed.ApplicationComponent;
import unnamed.ProviderFactory;

public final class MyHotpotApplication extends InjectorApplication implements GeneratedComponentManager<Object> {
    public boolean initialized = false;
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ProviderFactory(this, (byte) 18));
    
    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }
    
    @Override
    public void onCreate() {
        if (!initialized) {
            this.initialized = true;
            // Forces creation of the application component.
            ((ApplicationComponent) componentManager.generatedComponent()).getClass();
        }
        super.onCreate();
    }
}
