/*
 * accept builds the screen once on the given host: a scrollable row of feed buttons, a progress
 * bar, a message line and a scrolling list. It then clicks the first button itself. Each click
 * recolors the buttons and calls load, which cancels the previous job, bumps a request counter and
 * launches the catalog call on an IO scope. The result is posted back to the main thread and
 * applied only while it is the latest request and the scope is still active. The scope is
 * cancelled when the activity is destroyed.
 */
package unnamed

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.github.privavel.myhotpot.MainActivity
import com.github.privavel.myhotpot.core.model.CatalogCursor
import com.github.privavel.myhotpot.core.model.ContentSourceRegistry
import com.github.privavel.myhotpot.core.model.FailureUserMessagesKt
import com.github.privavel.myhotpot.data.remote.ContentFeedSpec
import com.github.privavel.myhotpot.data.remote.ProviderCatalogPage
import com.github.privavel.myhotpot.data.remote.contentCatalogFeeds
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The app's root content, set by MainActivity on its compose host: the home screen. It shows the
 * enabled catalog feeds by name and the first page of the chosen feed's dramas by title, loaded
 * through that feed's content provider off the main thread; a failed load shows its user message.
 */
class ContentBuilder(private val activity: MainActivity, id: Byte) : Consumer<ViewGroup> {
    /**
     * The cast throws a ClassCastException unless the activity's generated component is an
     * ActivityComponentImpl.
     */
    private val component = (activity.generatedComponent() as ActivityComponentImpl).singletonComponent
    /**
     * Views may only be touched on the main thread, while the catalog call runs on Dispatchers.IO,
     * so results are posted through this handler.
     */
    private val mainThread = Handler(Looper.getMainLooper())
    /**
     * With a SupervisorJob, a failed load does not cancel the scope, so later clicks can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loading: Job? = null
    /**
     * Read and written only on the main thread: by load from click listeners and by the runnable
     * posted to mainThread.
     */
    private var request = 0

    init {
        // After ON_DESTROY the scope is cancelled; any answer still on its way then fails the
        // isActive check and leaves the views alone.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
        })
    }

    override fun accept(host: ViewGroup) {
        val feeds = contentCatalogFeeds(ContentSourceRegistry.defaultEnabledSourceGroups)
        val feedRow = LinearLayout(activity)
        val progress = ProgressBar(activity)
        val message = TextView(activity)
        val dramas = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Buttons are added to feedRow in feed order, so buttons[index] always belongs to
        // feeds[index].
        val buttons = feeds.map { feed ->
            Button(activity).apply {
                text = feed.displayName
                isAllCaps = false
                feedRow.addView(this)
            }
        }
        buttons.forEachIndexed { index, button ->
            button.setOnClickListener {
                buttons.forEach { showChosen(it, it == button) }
                load(feeds[index], progress, message, dramas)
            }
        }
        host.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            fitsSystemWindows = true
            addView(HorizontalScrollView(activity).apply { addView(feedRow) })
            addView(progress)
            addView(message)
            addView(ScrollView(activity).apply { addView(dramas) }, LinearLayout.LayoutParams(MATCH, MATCH))
        }, ViewGroup.LayoutParams(MATCH, MATCH))
        // With no enabled feeds there are no buttons and nothing loads; otherwise the first feed
        // is marked chosen and loaded as if tapped.
        buttons.firstOrNull()?.performClick()
    }

    /** The chosen feed's button is dark with light text, the others light with dark text. */
    private fun showChosen(button: Button, chosen: Boolean) {
        button.setBackgroundColor(if (chosen) Color.rgb(0xB7, 0x1C, 0x1C) else Color.rgb(0xEE, 0xEE, 0xEE))
        button.setTextColor(if (chosen) Color.WHITE else Color.rgb(0x21, 0x21, 0x21))
    }

    private fun load(feed: ContentFeedSpec, progress: ProgressBar, message: TextView, dramas: LinearLayout) {
        // Cancellation is cooperative, so a call already blocking may still finish; the request
        // check drops its answer.
        loading?.cancel()
        // Only the latest choice's answer is shown; an earlier one that is still on its way is dropped.
        val current = ++request
        // Example: the first feed's click sets request to 1, and a second click sets it to 2; if
        // the first answer arrives afterwards, current is 1 and differs from 2, so it is
        // discarded.
        dramas.removeAllViews()
        message.visibility = View.GONE
        progress.visibility = View.VISIBLE
        // Every feed's provider must be a key of contentProviders; otherwise getValue throws here
        // on the main thread, outside runCatching.
        val provider = component.contentProviders.getValue(feed.provider)
        loading = scope.launch {
            // runCatching also catches cancellation and a failed cast, turning both into a
            // failure. A cancelled job's answer is still dropped by the checks below.
            val page = runCatching { provider.catalog(feed, CatalogCursor(feed.key)) as ProviderCatalogPage }
            mainThread.post {
                if (!scope.isActive || current != request) return@post
                progress.visibility = View.GONE
                page.onSuccess {
                    // An empty page adds no titles and shows no message.
                    it.items.forEach { drama -> dramas.addView(TextView(activity).apply { text = drama.title }) }
                }.onFailure {
                    message.text = FailureUserMessagesKt.toUserMessage(it)
                    message.visibility = View.VISIBLE
                }
            }
        }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
