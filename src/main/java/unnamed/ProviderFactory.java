package unnamed;

import android.app.Application;

import java.util.Collections;

import javax.inject.Provider;

/**
 * The generated component suppliers, picked by id: 9 gives the view-model component's providers
 * by class, 18 the application component.
 */
public final class ProviderFactory implements Provider<Object> {
    private final Object owner;
    private final byte id;

    public ProviderFactory(ApplicationComponent singletonComponent, Object retainedComponent, byte id) {
        this.owner = singletonComponent;
        this.id = id;
    }

    public ProviderFactory(Application application, byte id) {
        this.owner = application;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 9:
                // The app declares no injected view models.
                return Collections.emptyMap();
            case 18:
                return new ApplicationComponent((Application) owner);
            default:
                throw new AssertionError(id);
        }
    }
}
