package com.github.privavel.myhotpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ActivityComponentImpl;
import unnamed.ComposeHostView;
import unnamed.ViewModelHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchBuildsComponentsAndHostsContent() {
        MyHotpotApplication app = (MyHotpotApplication) RuntimeEnvironment.getApplication();
        Object appComponent = app.generatedComponent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(app.initialized);
        assertSame(appComponent, app.generatedComponent());
        assertSame(appComponent, ((ActivityComponentImpl) activity.generatedComponent()).singletonComponent);
        assertTrue(activity.initialized);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ComposeHostView);
        View decor = activity.getWindow().getDecorView();
        assertSame(activity, ViewTreeLifecycleOwner.get(content));
        assertSame(activity, ViewTreeViewModelStoreOwner.get(decor));
        assertSame(activity, ViewTreeSavedStateRegistryOwner.get(decor));
    }

    @Test
    public void recreatedActivityKeepsHolderAndDestroyClearsExtras() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewModelHolder holder = controller.get().getComponent().holder;
        assertNotNull(holder.extras);

        controller.recreate();
        MainActivity recreated = controller.get();
        assertSame(holder, recreated.getComponent().holder);
        assertNotNull(holder.extras);
        assertEquals(recreated.getApplication(), holder.extras.get("application"));

        controller.pause().stop().destroy();
        assertNull(holder.extras);
    }
}
