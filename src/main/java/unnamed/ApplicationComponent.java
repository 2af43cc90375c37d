package unnamed;

import android.app.Application;

import com.github.privavel.myhotpot.data.local.MyHotpotDatabase;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;
    public final MyHotpotDatabase database;

    public ApplicationComponent(Application application) {
        this.application = application;
        this.database = MyHotpotDatabase.Companion.create(application);
    }
}
