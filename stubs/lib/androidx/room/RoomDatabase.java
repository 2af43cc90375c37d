// Stand-in for androidx.room.RoomDatabase: a database opened by name over android.database.sqlite
// through the open helper that the generated subclass creates, with that subclass's invalidation
// tracker.
package androidx.room;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.Migration;

public abstract class RoomDatabase {
    Context context;
    String name;
    final List<Migration> migrations = new ArrayList<>();
    private final InvalidationTracker invalidationTracker = createInvalidationTracker();
    private RoomOpenHelper openHelper;

    // Room.databaseBuilder(context, type, name).addMigrations(migrations).build(); the file is
    // opened, created or migrated on first use of the open helper
    public void init(Context context, String name, Migration... migrations) {
        this.context = context;
        this.name = name;
        Collections.addAll(this.migrations, migrations);
        this.migrations.addAll(getAutoMigrations(new LinkedHashMap<>()));
        openHelper = createOpenHelper();
    }

    public RoomOpenHelper getOpenHelper() {
        return openHelper;
    }

    public InvalidationTracker getInvalidationTracker() {
        return invalidationTracker;
    }

    protected abstract InvalidationTracker createInvalidationTracker();

    protected abstract RoomOpenHelper createOpenHelper();

    protected abstract List getAutoMigrations(LinkedHashMap autoMigrationSpecs);

    // The stand-in takes no auto-migration specs and no type converters, so it asks for neither
    protected abstract Set getRequiredAutoMigrationSpecs();

    protected abstract Map getRequiredTypeConverters();
}
