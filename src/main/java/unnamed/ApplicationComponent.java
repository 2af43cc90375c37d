package unnamed;

import android.app.Application;

import java.time.Clock;

import com.github.privavel.myhotpot.data.remote.huangdou.HuangdouRemoteClient;
import com.github.privavel.myhotpot.data.remote.huangguo.HuangguoRemoteClient;

import okhttp3.OkHttpClient;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;
    public final OkHttpClient okHttpClient;
    // huangguoai and huangguo-video share one client; huangdou has its own.
    public final HuangguoRemoteClient huangguoClient;
    public final HuangdouRemoteClient huangdouClient;

    public ApplicationComponent(Application application) {
        this.application = application;
        this.okHttpClient = new OkHttpClient();
        this.huangguoClient = new HuangguoRemoteClient(okHttpClient, Clock.systemUTC(), 750L, new AppDispatchers());
        this.huangdouClient = new HuangdouRemoteClient(okHttpClient, Clock.systemUTC());
    }
}
