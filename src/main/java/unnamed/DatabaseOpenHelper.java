/*
 * Holds the five CREATE TABLE statements that make up schema version 9 and runs them on a file
 * that has no tables yet. MigrationStep executes three of these same strings for its table-adding
 * steps, so a table made by a fresh install and one added to an older file get identical
 * definitions. The constructor hands VERSION to RoomOpenHelper as the version this schema
 * describes.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

/**
 * Creates MyHotpotDatabase's version 9 schema in a new file; MigrationStep brings an older file to
 * it. Each table stores one model, a column per field under the field's name: dramas (Drama),
 * chapters (Chapter), catalog_cursors (CatalogCursor), following (FollowingSyncRecord) and
 * playback_history (HistorySyncRecord). Ids are text; lists and sets are stored as text,
 * booleans as 0 or 1.
 */
public final class DatabaseOpenHelper extends RoomOpenHelper {
    /**
     * The version the statements below describe; raising it calls for a matching MigrationStep,
     * since a step adds only what its own case names.
     */
    public static final int VERSION = 9;

    /**
     * IF NOT EXISTS lets the statement run on a file that already holds the table without failing.
     */
    static final String CREATE_DRAMAS = "CREATE TABLE IF NOT EXISTS `dramas` (`id` TEXT NOT NULL, "
            + "`title` TEXT NOT NULL, `description` TEXT, `coverUrl` TEXT, `category` TEXT, "
            + "`catalogFeedKeys` TEXT NOT NULL, `tags` TEXT NOT NULL, `totalEpisodes` INTEGER, "
            + "`releaseStatus` TEXT NOT NULL, `score` TEXT, `views` TEXT, `heat` TEXT, `onlineDate` TEXT, "
            + "`remark` TEXT, `sourceRefs` TEXT NOT NULL, PRIMARY KEY(`id`))";
    /**
     * seriesId holds a dramas id, but no foreign key is declared, so rows here are not removed or
     * checked when a drama row changes.
     */
    static final String CREATE_CHAPTERS = "CREATE TABLE IF NOT EXISTS `chapters` (`id` TEXT NOT NULL, "
            + "`seriesId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `number` INTEGER NOT NULL, "
            + "`title` TEXT NOT NULL, `videoUrl` TEXT NOT NULL, `coverUrl` TEXT, `description` TEXT, "
            + "`sourceKey` TEXT NOT NULL, `pageUrl` TEXT, PRIMARY KEY(`id`))";
    /**
     * The column name offset is quoted because OFFSET is an SQL keyword; one row per feed, keyed
     * by feedKey.
     */
    static final String CREATE_CATALOG_CURSORS = "CREATE TABLE IF NOT EXISTS `catalog_cursors` ("
            + "`feedKey` TEXT NOT NULL, `offset` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, "
            + "`lastDramaId` TEXT, `pageSignature` TEXT, `initialized` INTEGER NOT NULL, "
            + "`exhausted` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`feedKey`))";
    /**
     * Keyed by dramaId, so a drama has at most one following row.
     */
    static final String CREATE_FOLLOWING = "CREATE TABLE IF NOT EXISTS `following` (`dramaId` TEXT NOT NULL, "
            + "`title` TEXT NOT NULL, `coverUrl` TEXT, `status` TEXT NOT NULL, `knownEpisodes` INTEGER, "
            + "`saved` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, "
            + "PRIMARY KEY(`dramaId`))";
    /**
     * Keyed by chapterId, so a chapter has at most one history row, and deleted marks a removal
     * while the row stays.
     */
    static final String CREATE_PLAYBACK_HISTORY = "CREATE TABLE IF NOT EXISTS `playback_history` ("
            + "`chapterId` TEXT NOT NULL, `dramaId` TEXT NOT NULL, `chapterNumber` INTEGER NOT NULL, "
            + "`positionMs` INTEGER NOT NULL, `durationMs` INTEGER, `completed` INTEGER NOT NULL, "
            + "`playbackMode` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, "
            + "PRIMARY KEY(`chapterId`))";

    public DatabaseOpenHelper(RoomDatabase database) {
        super(database, VERSION);
    }

    /**
     * No table references another, so the order of these five statements doesn't matter.
     */
    @Override
    protected void createAllTables(SQLiteDatabase db) {
        db.execSQL(CREATE_DRAMAS);
        db.execSQL(CREATE_CHAPTERS);
        db.execSQL(CREATE_CATALOG_CURSORS);
        db.execSQL(CREATE_FOLLOWING);
        db.execSQL(CREATE_PLAYBACK_HISTORY);
    }
}
