/*
 * Robolectric tests that launch MainActivity and check its component wiring, its Compose content
 * host and its view-tree owners, then read the home screen's visible text. The home-screen tests
 * wait for data that loads asynchronously. waitForText repeatedly idles the main looper, textViews
 * walks the view tree, and texts flattens the result into strings. The site-down test changes the
 * unreachable hosts on the StandInServer singleton and restores them in finally, so the setting
 * does not carry into later tests.
 */
package com.github.privavel.myhotpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.HongguoSite;
import standin.StandInServer;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import unnamed.ActivityComponentImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchBuildsComponentsAndHostsContent() {
        // The application component is read before the activity is built, so the later assertSame
        // can show that launching the activity does not make a new one.
        MyHotpotApplication app = (MyHotpotApplication) RuntimeEnvironment.getApplication();
        Object appComponent = app.generatedComponent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(app.initialized);
        assertSame(appComponent, app.generatedComponent());
        // The activity component's singletonComponent must be that same application component, so
        // the activity graph hangs off the application graph.
        assertSame(appComponent, ((ActivityComponentImpl) activity.generatedComponent()).singletonComponent);
        assertTrue(activity.initialized);
        // android.R.id.content is the frame that the activity's content is placed in, and its
        // first child must be the ComposeView.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ComposeView);
        View decor = activity.getWindow().getDecorView();
        // The lifecycle owner is looked up from the content view and the other two owners from the
        // decor view. ViewTree lookups walk up through parents, so owners set on the decor are
        // found from either view.
        assertSame(activity, ViewTreeLifecycleOwner.get(content));
        assertSame(activity, ViewTreeViewModelStoreOwner.get(decor));
        assertSame(activity, ViewTreeSavedStateRegistryOwner.get(decor));
    }

    @Test
    public void recreatedActivityKeepsHolderAndDestroyClearsExtras() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The holder is taken from the component manager so that its identity can be compared
        // after recreation.
        SavedStateHandleHolder holder = controller.get().componentManager().savedStateHandleHolder;
        assertNotNull(holder.extras);

        // After recreate, the same holder object must be reused and its extras must still be set,
        // holding the application under the key "application".
        controller.recreate();
        MainActivity recreated = controller.get();
        assertSame(holder, recreated.componentManager().savedStateHandleHolder);
        assertNotNull(holder.extras);
        assertEquals(recreated.getApplication(), holder.extras.get("application"));

        // A plain destroy with no recreation following it must leave the holder's extras null.
        controller.pause().stop().destroy();
        assertNull(holder.extras);
    }

    @Test
    public void homeScreenListsFeedsAndTheChosenFeedsDramas() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // The test waits for a drama title rather than a feed name, so it knows the drama list has
        // loaded and not only the feed tabs. The list holds the three feed names first, then the
        // first feed's dramas, in view-tree order.
        waitForText(screen, "逆风归来");
        List<TextView> views = textViews(screen);
        assertEquals(List.of("真人剧", "漫剧", "AI剧", "家有萌宝", "逆风归来", "归来仍是少年", "爱情&谎言"), texts(views));

        // Index 1 is the second feed's text view. Clicking it changes the chosen feed, so the
        // first feed's drama must disappear.
        views.get(1).performClick();
        waitForText(screen, "剑来之时");
        List<String> second = texts(textViews(screen));
        assertTrue(second.contains("妖怪客栈"));
        assertFalse(second.contains("逆风归来"));
    }

    @Test
    public void homeScreenShowsTheNetworkFailureWithTheSiteDown() throws Exception {
        // Every host of HongguoSite is made unreachable, so loading fails and the screen must show
        // the message that toUserMessage gives for a Network failure.
        StandInServer.INSTANCE.setUnreachable(HongguoSite.INSTANCE.getHosts().toArray(new String[0]));
        try {
            View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            waitForText(screen, "网络连接失败，请稍后重试");
        } finally {
            // Calling setUnreachable with no hosts makes everything reachable again. It sits in
            // finally so a failed wait still restores it.
            StandInServer.INSTANCE.setUnreachable();
        }
    }

    /**
     * Polls up to 1000 times, 20 ms apart, which is about 20 seconds plus idling time, and then
     * fails with the texts that were on screen. Each round first runs the pending main-looper
     * tasks, because Robolectric's paused looper runs nothing by itself and results posted to the
     * main thread would never reach the views.
     */
    private static void waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (texts(textViews(root)).contains(text)) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no \"" + text + "\" on the screen: " + texts(textViews(root)));
    }

    /**
     * Collects views depth-first in pre-order. A view that is not VISIBLE is skipped along with
     * its whole subtree, so hidden or gone text never counts.
     */
    private static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static List<String> texts(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}
