package com.github.privavel.myhotpot;

import com.lark.injector.InjectorApplication;

import dagger.hilt.internal.GeneratedComponentManager;

import unnamed.ApplicationComponent;
import unnamed.LazyHolder;
import unnamed.ProviderFactory;

public final class MyHotpotApplication extends InjectorApplication implements GeneratedComponentManager<Object> {
    public boolean initialized = false;
    public final LazyHolder appComponent = new LazyHolder(new ProviderFactory(this, (byte) 18));
    
    @Override
    public final Object generatedComponent() {
        return appComponent.get();
    }
    
    @Override
    public void onCreate() {
        // The flag makes the component build happen only once. It runs before super.onCreate so
        // the component exists during the base class's startup.
        if (!initialized) {
            this.initialized = true;
            // Forces creation of the application component.
            ((ApplicationComponent) appComponent.get()).getClass();
        }
        super.onCreate();
    }
}
