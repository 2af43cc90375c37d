/*
 * Sets up the activity in a fixed order: onCreate installs a splash screen, turns on edge-to-edge
 * drawing, then calls setupViewModel, which runs the base onCreate and links the retained view
 * model's saved-state holder to the component manager, and last it hosts Compose content.
 * componentManager() creates the component manager lazily, and generatedComponent,
 * getDefaultViewModelProviderFactory, setupViewModel and onDestroy all share it. onDestroy clears
 * the holder extras that setupViewModel filled in.
 */
package com.github.privavel.myhotpot;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.EdgeToEdgeApi23;
import androidx.activity.EdgeToEdgeApi26;
import androidx.activity.EdgeToEdgeApi28;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeApi30;
import androidx.activity.EdgeToEdgeApi35;
import androidx.activity.EdgeToEdgeImpl;
import androidx.activity.SystemBarStyle;
import androidx.activity.compose.ComponentActivityKt;
import androidx.activity.contextaware.ContextAwareHelper;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentViewModel;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;

import java.util.Objects;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import unnamed.ActivityComponentImpl;
import unnamed.ContentBuilder;
import unnamed.ContextListener;
import unnamed.DarkModeDetector;
import unnamed.ProbeView;
import unnamed.ProviderFactory;
import unnamed.SystemBarsUpdater;
import unnamed.ViewModelFactoryImpl;
import unnamed.ViewModelKeys;

/**
 * Keeps the activity's component manager in a lazily created, lock-guarded field. The view-model
 * and edge-to-edge setup happen in onCreate.
 */
public final class MainActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
    public static final int $stash = 0;
    public volatile ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean initialized = false;
    
    /**
     * If the context-aware helper already holds a context, the listener is called with it right
     * away. In every case the listener is also added to the helper's listener set.
     */
    public MainActivity() {
        ContextListener listener = new ContextListener(this);
        ContextAwareHelper helper = this.contextAwareHelper;
        Context context = helper.context;
        if (context != null) {
            listener.onContextAvailable(context);
        }
        helper.listeners.add(listener);
    }
    
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
    
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in the Hilt factory. View models whose keys are in the entry
        // point's key set are built from the components the entry point holds, and all others go
        // to the delegate.
        ViewModelProvider.Factory delegate = defaultFactory.getValue();
        // The cast expects EntryPoints.get to return the activity component implementation, which
        // also serves as the view model creator entry point.
        ActivityComponentImpl entryPoint = (ActivityComponentImpl) EntryPoints.get(this, HiltViewModelFactory.ActivityCreatorEntryPoint.class);
        ViewModelKeys keys = entryPoint.getViewModelKeys();
        ProviderFactory builder = new ProviderFactory(entryPoint.singletonComponent, entryPoint.retainedComponent, (byte) 9);
        return new HiltViewModelFactory(keys, Objects.requireNonNull(delegate), builder);
    }
    
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // component manager. The second check under the lock stops two threads from creating
        // separate ones.
        if (this.componentManager == null) {
            synchronized (lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }
    
    /**
     * Runs super.onCreate itself, so onCreate must not call it again. It then fetches the retained
     * component view model from the retained manager's store. The key is the default-key prefix
     * joined to the class's qualified name, so every activity instance that shares that store gets
     * the same view model and holder.
     */
    public final void setupViewModel(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityComponentManager componentManager = componentManager();
        ActivityRetainedComponentManager retainedManager = componentManager.activityRetainedComponentManager;
        ViewModelStoreOwner owner = retainedManager.viewModelStoreOwner;
        Context context = retainedManager.context;
        ViewModelFactoryImpl factory = new ViewModelFactoryImpl(context, (byte) 0);
        ViewModelStore store = owner.getViewModelStore();
        CreationExtras extras = ViewModelProviders.getDefaultCreationExtras(owner);
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass<?> kClass = Reflection.getOrCreateKotlinClass(ActivityRetainedComponentViewModel.class);
        String qualifiedName = kClass.getQualifiedName();
        // getQualifiedName returns null for local or anonymous classes, which ends in the
        // IllegalArgumentException below.
        if (qualifiedName != null) {
            SavedStateHandleHolder holder = ((ActivityRetainedComponentViewModel) provider.get(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName))).savedStateHandleHolder;
            componentManager.savedStateHandleHolder = holder;
            // Extras are set only while the holder has none. onDestroy nulls them again, so each
            // new activity instance sets them once.
            if (holder.extras == null) {
                MutableCreationExtras activityExtras = componentManager.activity.getDefaultViewModelCreationExtras();
                // A holder that does not allow extras refuses them, and the method throws instead
                // of storing them.
                if (holder.extrasAllowed) {
                    holder.extras = activityExtras;
                    return;
                }
                throw new IllegalStateException("setExtras should only be called for an Activity that extends ComponentActivity");
            }
            return;
        }
        throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before the base onCreate, which here runs later inside
        // setupViewModel.
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= Build.VERSION_CODES.S ? new SplashScreen.Impl31(this) : new SplashScreen.Impl(this, (byte) 11)).install();
        // The status bar is transparent in both light and dark mode. The navigation bar gets the
        // default light and dark scrims. Each style has its own detector.
        DarkModeDetector statusBarDetector = new DarkModeDetector((byte) 8);
        SystemBarStyle statusBarStyle = new SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT, statusBarDetector);
        DarkModeDetector navigationBarDetector = new DarkModeDetector((byte) 8);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(EdgeToEdge.DefaultLightScrim, EdgeToEdge.DefaultDarkScrim, navigationBarDetector);
        View decorView = getWindow().getDecorView();
        // The edge-to-edge impl is picked once per process by SDK level and cached in the static
        // field. For example, SDK 33 is below 35 but at least 30 (R), so it gets EdgeToEdgeApi30.
        EdgeToEdgeImpl impl = EdgeToEdge.Impl;
        if (impl == null) {
            if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                impl = new EdgeToEdgeApi35();
            } else if (sdkInt >= Build.VERSION_CODES.R) {
                impl = new EdgeToEdgeApi30();
            } else if (sdkInt >= Build.VERSION_CODES.Q) {
                impl = new EdgeToEdgeApi29();
            } else if (sdkInt >= Build.VERSION_CODES.P) {
                impl = new EdgeToEdgeApi28();
            } else if (sdkInt >= Build.VERSION_CODES.O) {
                impl = new EdgeToEdgeApi26();
            } else {
                impl = new EdgeToEdgeApi23();
            }
            EdgeToEdge.Impl = impl;
        }
        SystemBarsUpdater updater = new SystemBarsUpdater(impl, statusBarStyle, navigationBarStyle, this, decorView);
        ViewGroup group = (ViewGroup) decorView;
        // Adds a hidden view tagged with the impl unless the decor view already holds one.
        int index = 0;
        while (true) {
            if (index >= group.getChildCount()) {
                View probe = new ProbeView(updater, group.getContext());
                probe.setTag(impl);
                // Gone, the probe takes no space and draws nothing. It only carries the tag and the
                // updater.
                probe.setVisibility(View.GONE);
                probe.setWillNotDraw(true);
                group.addView(probe);
                break;
            }
            // The index is always below the child count here, so a null child is treated as an
            // index error.
            View child = group.getChildAt(index);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeImpl) {
                break;
            }
            index++;
        }
        // Applies the status and navigation bar styles to the window once right away.
        updater.run();
        impl.adjustLayoutInDisplayCutoutMode(getWindow());
        // Because of this order, the splash and edge-to-edge steps above come before the base
        // activity creation.
        setupViewModel(savedInstanceState);
        ContentBuilder builder = new ContentBuilder(this, (byte) 1);
        ComposableLambdaImpl content = new ComposableLambdaImpl(-736380980, true, builder);
        // If the content frame's first child is already a ComposeView, its content is replaced in
        // place and no second host is added.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingHost;
        if (existing instanceof ComposeView) {
            existingHost = (ComposeView) existing;
        } else {
            existingHost = null;
        }
        if (existingHost != null) {
            existingHost.setParentCompositionContext(null);
            existingHost.setContent(content);
            return;
        }
        ComposeView hostView = new ComposeView(this);
        hostView.setParentCompositionContext(null);
        hostView.setContent(content);
        // The owners are set on the decor view before setContentView so the new ComposeView can
        // find a lifecycle owner, a view-model store owner and a saved-state owner once attached.
        // Owners that are already present are kept.
        View rootView = getWindow().getDecorView();
        if (ViewTreeLifecycleOwner.get(rootView) == null) {
            ViewTreeLifecycleOwner.set(rootView, this);
        }
        if (ViewTreeViewModelStoreOwner.get(rootView) == null) {
            ViewTreeViewModelStoreOwner.set(rootView, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(rootView) == null) {
            ViewTreeSavedStateRegistryOwner.set(rootView, this);
        }
        setContentView(hostView, ComponentActivityKt.DefaultActivityContentLayoutParams);
    }
    
    /**
     * Clears the extras so the retained holder does not keep this activity's creation extras after
     * it is destroyed. componentManager() creates a manager here if none exists yet.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = componentManager().savedStateHandleHolder;
        if (holder != null) {
            holder.extras = null;
        }
    }
}
