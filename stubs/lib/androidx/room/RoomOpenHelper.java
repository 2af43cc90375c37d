// Stand-in for androidx.room.RoomOpenHelper over the framework's SQLiteOpenHelper: opens the file
// that the RoomDatabase names at the schema version, creates the tables of a new file and brings an
// older file forward through the database's migrations, one after another.
package androidx.room;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.room.migration.Migration;

public abstract class RoomOpenHelper extends SQLiteOpenHelper {
    private final RoomDatabase database;

    protected RoomOpenHelper(RoomDatabase database, int version) {
        super(database.context, database.name, null, version);
        this.database = database;
    }

    protected abstract void createAllTables(SQLiteDatabase db);

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    // Runs inside the framework's upgrade transaction: a missing step leaves the file unchanged
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version < newVersion) {
            Migration next = null;
            for (Migration migration : database.migrations) {
                if (migration.startVersion == version && migration.endVersion <= newVersion
                        && (next == null || migration.endVersion > next.endVersion)) {
                    next = migration;
                }
            }
            if (next == null) {
                throw new IllegalStateException("A migration from " + version + " to " + newVersion
                        + " was required but not found.");
            }
            next.migrate(db);
            version = next.endVersion;
        }
    }
}
