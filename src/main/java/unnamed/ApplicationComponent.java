package unnamed;

import android.app.Application;

import com.github.privavel.myhotpot.data.local.MyHotpotDatabase;
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoProfileProvider;
import com.github.privavel.myhotpot.data.remote.hongguo.HongguoRemoteClient;
import com.github.privavel.myhotpot.data.remote.huangdou.HuangdouRemoteClient;
import com.github.privavel.myhotpot.data.remote.huangguo.HuangguoRemoteClient;

import java.time.Clock;

import okhttp3.OkHttpClient;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;
    public final MyHotpotDatabase database;
    public final OkHttpClient okHttpClient;
    public final PreferencesStore preferencesStore;
    public final HongguoRemoteClient hongguoRemoteClient;
    // huangguoai and huangguo-video share one client; huangdou has its own.
    public final HuangguoRemoteClient huangguoClient;
    public final HuangdouRemoteClient huangdouClient;

    public ApplicationComponent(Application application) {
        this.application = application;
        this.database = MyHotpotDatabase.Companion.create(application);
        this.okHttpClient = new OkHttpClient();
        this.preferencesStore = new PreferencesStore(application);
        this.hongguoRemoteClient = new HongguoRemoteClient(okHttpClient, new HongguoProfileProvider(preferencesStore),
                Clock.systemUTC(), 1_000L, new AppDispatchers());
        this.huangguoClient = new HuangguoRemoteClient(okHttpClient, Clock.systemUTC(), 750L, new AppDispatchers());
        this.huangdouClient = new HuangdouRemoteClient(okHttpClient, Clock.systemUTC());
    }
}
