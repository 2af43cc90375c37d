/*
 * Robolectric tests of the Room database that the application component holds. They check its
 * schema version, its table set, its invalidation tracking, the migration path from a version-one
 * file and the caching of DAO instances. The migration test also builds a separate fresh database
 * and compares columns against it, table by table.
 */
package com.github.privavel.myhotpot.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.privavel.myhotpot.MyHotpotApplication;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApplicationComponent;
import unnamed.DatabaseCompanion;

@RunWith(RobolectricTestRunner.class)
public class MyHotpotDatabaseTest {
    /**
     * LinkedHashSet keeps insertion order so failure output reads in schema order; set equality
     * itself ignores order.
     */
    private static final Set<String> TABLES = new LinkedHashSet<>(
            Arrays.asList("dramas", "chapters", "catalog_cursors", "following", "playback_history"));

    private final MyHotpotApplication app = (MyHotpotApplication) RuntimeEnvironment.getApplication();

    /**
     * Returns the database held by the application component, so the tests see the same instance
     * the app uses.
     */
    private MyHotpotDatabase appDatabase() {
        return ((ApplicationComponent) app.generatedComponent()).database;
    }

    /**
     * Runs a query with one bound argument and collects the first column of each row.
     * try-with-resources closes the cursor even if reading throws.
     */
    private static Set<String> names(SQLiteDatabase db, String sql, String arg) {
        Set<String> names = new LinkedHashSet<>();
        try (Cursor cursor = db.rawQuery(sql, new String[] {arg})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        return names(db, "SELECT name FROM pragma_table_info(?)", table);
    }

    @Test
    public void newDatabaseOpensAtVersionNineWithTrackedTables() {
        MyHotpotDatabase database = appDatabase();
        // Asking for the writable database is what opens the file and runs creation or migration.
        SQLiteDatabase db = database.getOpenHelper().getWritableDatabase();

        assertEquals(9, db.getVersion());
        Set<String> tables = names(db, "SELECT name FROM sqlite_master WHERE type = ?", "table");
        // android_metadata is added by Android's SQLite layer and is not part of the schema, so it
        // is removed before comparing.
        tables.remove("android_metadata");
        assertEquals(TABLES, tables);
        // The invalidation tracker must watch exactly the five tables.
        assertEquals(TABLES, database.getInvalidationTracker().watchedTables);
    }

    @Test
    public void fileLeftAtVersionOneOpensAtNineThroughTheChain() {
        // An old schema is written at version 1 under the app's database name, with one row in
        // dramas to show that data survives. This must happen before Room opens that file in this
        // test; otherwise the file would already hold the current schema.
        try (SQLiteDatabase old = app.openOrCreateDatabase(DatabaseCompanion.NAME, 0, null)) {
            old.execSQL("CREATE TABLE `dramas` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, "
                    + "`coverUrl` TEXT, `category` TEXT, `tags` TEXT NOT NULL, `totalEpisodes` INTEGER, "
                    + "`releaseStatus` TEXT NOT NULL, `score` TEXT, `views` TEXT, `heat` TEXT, `onlineDate` TEXT, "
                    + "PRIMARY KEY(`id`))");
            old.execSQL("CREATE TABLE `chapters` (`id` TEXT NOT NULL, `seriesId` TEXT NOT NULL, "
                    + "`videoId` TEXT NOT NULL, `number` INTEGER NOT NULL, `title` TEXT NOT NULL, "
                    + "`videoUrl` TEXT NOT NULL, `coverUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`))");
            old.execSQL("INSERT INTO `dramas` (`id`, `title`, `tags`, `releaseStatus`) VALUES (?, ?, ?, ?)",
                    new Object[] {"hongguo:1", "Drama", "", "UNKNOWN"});
            old.setVersion(1);
        }
        // Opening through Room now has to carry the file from version 1 up to 9.
        SQLiteDatabase migrated = appDatabase().getOpenHelper().getWritableDatabase();

        // A database created from scratch in its own file provides the current schema to compare
        // against.
        MyHotpotDatabase fresh = new MyHotpotDatabase_Impl();
        fresh.init(app, "fresh.db");
        SQLiteDatabase created = fresh.getOpenHelper().getWritableDatabase();
        assertEquals(9, migrated.getVersion());
        for (String table : TABLES) {
            assertEquals(table, columns(created, table), columns(migrated, table));
        }
        // The row inserted before migration must still be there.
        assertEquals(Set.of("Drama"), names(migrated, "SELECT title FROM dramas WHERE id = ?", "hongguo:1"));
    }

    /**
     * The order is fixed, so index i refers to the same DAO type in every list.
     */
    private static List<Object> daos(MyHotpotDatabase database) {
        return Arrays.asList(database.catalogCursorDao(), database.chapterDao(), database.dramaDao(),
                database.followingDao(), database.playbackHistoryDao());
    }

    @Test
    public void eachDaoAccessorReturnsOneDaoPerDatabase() {
        MyHotpotDatabase database = appDatabase();
        List<Object> first = daos(database);
        List<Object> again = daos(database);
        // A database that was never initialised still hands out its own DAOs, each distinct from
        // the app database's.
        List<Object> other = daos(new MyHotpotDatabase_Impl());

        for (int i = 0; i < first.size(); i++) {
            assertSame(first.get(i), again.get(i));
            assertNotSame(first.get(i), other.get(i));
        }
        // DAOs keep a reference back to their database, and some carry metadata naming their
        // table.
        assertSame(database, database.catalogCursorDao().database);
        assertSame(database, database.dramaDao().database);
        assertEquals("chapters", database.chapterDao().metadata.tableName);
        assertEquals("dramas", database.dramaDao().metadata.tableName);
        assertEquals("playback_history", database.playbackHistoryDao().metadata.tableName);
    }
}
