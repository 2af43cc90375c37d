package unnamed;

import android.app.Application;

import com.github.privavel.myhotpot.data.remote.DramaContentProvider;
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuContentProvider;
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuRemoteClient;
import com.github.privavel.myhotpot.data.remote.duanju.DuanjuSource;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;
    public final OkHttpClient okHttpClient;
    public final DuanjuRemoteClient duanjuRemoteClient;
    /** One content provider per duanju source, all served by the one client. */
    public final List<DramaContentProvider> duanjuContentProviders = new ArrayList<>();

    public ApplicationComponent(Application application) {
        this.application = application;
        this.okHttpClient = new OkHttpClient();
        this.duanjuRemoteClient = new DuanjuRemoteClient(okHttpClient, new AppDispatchers(), System::currentTimeMillis);
        for (DuanjuSource source : DuanjuSource.values()) {
            duanjuContentProviders.add(new DuanjuContentProvider(duanjuRemoteClient, source));
        }
    }
}
