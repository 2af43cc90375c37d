package unnamed;

import android.app.Application;

/**
 * The application's singleton component. It is created once, by the application, and creates
 * the app-wide objects that it hands on.
 */
public final class ApplicationComponent {
    public final Application application;

    public ApplicationComponent(Application application) {
        this.application = application;
    }
}
