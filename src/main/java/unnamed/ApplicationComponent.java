/*
 * Builds the whole app-wide object graph in one constructor, in dependency order. Storage and the
 * shared OkHttpClient come first, then the remote clients, then the GitHub route selector and the
 * repositories that use it, and last the provider map that gathers four of the clients. Generated
 * factories get lambdas that read fields of this object and are resolved at once with get(), so
 * each field must be assigned above the line that passes it on.
 */
package unnamed;

import android.app.Application;

import com.github.privavel.myhotpot.data.local.MyHotpotDatabase;
import com.github.privavel.myhotpot.data.remote.ContentProvidersKt;
import com.github.privavel.myhotpot.data.remote.DramaContentProvider;
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClient;
import com.github.privavel.myhotpot.data.remote.github.ApkArchiveInspector;
import com.github.privavel.myhotpot.data.remote.github.ApkArchiveInspector_Factory;
import com.github.privavel.myhotpot.data.remote.github.ApkSignerComparator;
import com.github.privavel.myhotpot.data.remote.github.ApkSignerComparator_Factory;
import com.github.privavel.myhotpot.data.remote.github.ApkUpdateRepository;
import com.github.privavel.myhotpot.data.remote.github.ApkUpdateRepository_Factory;
import com.github.privavel.myhotpot.data.remote.github.GitHubReleaseRepository;
import com.github.privavel.myhotpot.data.remote.github.GitHubReleaseRepository_Factory;
import com.github.privavel.myhotpot.data.remote.github.GitHubRouteSelector;
import com.github.privavel.myhotpot.data.remote.github.WelcomeConfigRepository;
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoProfileProvider;
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoRemoteClient;
import com.github.privavel.myhotpot.data.remote.huangdou.HuangdouRemoteClient;
import com.github.privavel.myhotpot.data.remote.huangguo.HuangguoRemoteClient;
import com.github.privavel.myhotpot.data.remote.sync.SyncRemoteStore;
import com.github.privavel.myhotpot.data.remote.sync.SyncRemoteStore_Factory;

import java.time.Clock;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;
    public final MyHotpotDatabase database;
    /**
     * One instance is handed to every client and repository below that takes an OkHttpClient, so
     * they all share its connection pool and settings.
     */
    public final OkHttpClient okHttpClient;
    /**
     * Built before the remote clients because the profile provider, the release repository and the
     * welcome config repository all take it.
     */
    public final PreferencesStore preferencesStore;
    public final HongguoRemoteClient hongguoRemoteClient;
    // huangguoai and huangguo-video share one client; huangdou has its own.
    public final HuangguoRemoteClient huangguoClient;
    public final HuangdouRemoteClient huangdouClient;
    public final GitHubRouteSelector gitHubRouteSelector;
    public final GitHubReleaseRepository gitHubReleaseRepository;
    public final ApkArchiveInspector apkArchiveInspector;
    public final ApkSignerComparator apkSignerComparator;
    public final ApkUpdateRepository apkUpdateRepository;
    public final WelcomeConfigRepository welcomeConfigRepository;
    public final SyncRemoteStore syncRemoteStore;
    public final DuanjuRemoteClient duanjuRemoteClient;
    /** The content provider of each provider id, for whoever loads a feed. */
    public final Map<String, DramaContentProvider> contentProviders;

    /**
     * Runs once per application instance; every field is final and set here, so nothing is created
     * lazily later.
     */
    public ApplicationComponent(Application application) {
        this.application = application;
        this.database = MyHotpotDatabase.Companion.create(application);
        this.okHttpClient = new OkHttpClient();
        this.preferencesStore = new PreferencesStore(application);
        // Each remote client that takes dispatchers gets its own AppDispatchers with the defaults:
        // Dispatchers.Default for computation and Dispatchers.IO for io.
        this.hongguoRemoteClient = new HongguoRemoteClient(okHttpClient, new HongguoProfileProvider(preferencesStore),
                Clock.systemUTC(), 1_000L, new AppDispatchers());
        this.huangguoClient = new HuangguoRemoteClient(okHttpClient, Clock.systemUTC(), 750L, new AppDispatchers());
        // This client takes only the HTTP client and the clock, with no dispatchers and no extra
        // number.
        this.huangdouClient = new HuangdouRemoteClient(okHttpClient, Clock.systemUTC());
        // The route selector and the welcome config have no factory: the app's module provides them.
        this.gitHubRouteSelector = new GitHubRouteSelector(okHttpClient, GitHubRouteSelector.Companion.getDEFAULT_PROXY_ROUTES());
        // get() builds the repository at once from the three lambdas. It is called once here, so
        // the app holds exactly this one repository.
        this.gitHubReleaseRepository = GitHubReleaseRepository_Factory.create(
                () -> okHttpClient, () -> gitHubRouteSelector, () -> preferencesStore).get();
        this.apkArchiveInspector = ApkArchiveInspector_Factory.create(() -> application).get();
        this.apkSignerComparator = ApkSignerComparator_Factory.create(() -> application).get();
        // Needs the archive inspector and the signer comparator, so those two fields are assigned
        // on the lines just above.
        this.apkUpdateRepository = ApkUpdateRepository_Factory.create(() -> application, () -> okHttpClient,
                () -> gitHubRouteSelector, () -> apkArchiveInspector, () -> apkSignerComparator).get();
        this.welcomeConfigRepository = new WelcomeConfigRepository(okHttpClient, gitHubRouteSelector, preferencesStore);
        // Depends only on the shared HTTP client.
        this.syncRemoteStore = SyncRemoteStore_Factory.create(() -> okHttpClient).get();
        // Takes System::currentTimeMillis as a function for epoch milliseconds instead of the
        // java.time Clock the other clients get.
        this.duanjuRemoteClient = new DuanjuRemoteClient(okHttpClient, new AppDispatchers(), System::currentTimeMillis);
        // Built last because it takes four of the remote clients. ContentBuilder looks a feed's
        // provider up here with getValue, which throws when the key is missing.
        this.contentProviders = ContentProvidersKt.contentProviders(hongguoRemoteClient, huangguoClient, huangdouClient,
                duanjuRemoteClient);
    }
}
