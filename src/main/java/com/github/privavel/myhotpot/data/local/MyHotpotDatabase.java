/*
 * Declares the app's Room database: one abstract accessor per DAO, a companion object, and a chain
 * of single-step migrations covering schema versions 1 through 9. MyHotpotDatabase_Impl supplies
 * the DAO instances, the invalidation tracker and the open helper.
 */
package com.github.privavel.myhotpot.data.local;

import androidx.room.RoomDatabase;

import unnamed.CatalogCursorDao;
import unnamed.ChapterDao;
import unnamed.DatabaseCompanion;
import unnamed.DramaDao;
import unnamed.FollowingDao;
import unnamed.MigrationStep;
import unnamed.PlaybackHistoryDao;

public abstract class MyHotpotDatabase extends RoomDatabase {
    public static final DatabaseCompanion Companion = new DatabaseCompanion();

    // Schema migrations, each one step from a version to the next.
    public static final MigrationStep MIGRATION_1_2 = new MigrationStep(1, 2, (byte) 0);
    public static final MigrationStep MIGRATION_2_3 = new MigrationStep(2, 3, (byte) 1);
    public static final MigrationStep MIGRATION_3_4 = new MigrationStep(3, 4, (byte) 2);
    public static final MigrationStep MIGRATION_4_5 = new MigrationStep(4, 5, (byte) 3);
    public static final MigrationStep MIGRATION_5_6 = new MigrationStep(5, 6, (byte) 4);
    public static final MigrationStep MIGRATION_6_7 = new MigrationStep(6, 7, (byte) 5);
    public static final MigrationStep MIGRATION_7_8 = new MigrationStep(7, 8, (byte) 6);
    /**
     * The last step ends at version 9, so applying the steps in order brings a database at any
     * version from 1 to 8 up to 9.
     */
    public static final MigrationStep MIGRATION_8_9 = new MigrationStep(8, 9, (byte) 7);

    /**
     * MyHotpotDatabase_Impl overrides each accessor to create its DAO once per database instance,
     * on first call.
     */
    public abstract CatalogCursorDao catalogCursorDao();

    public abstract ChapterDao chapterDao();

    public abstract DramaDao dramaDao();

    public abstract FollowingDao followingDao();

    public abstract PlaybackHistoryDao playbackHistoryDao();
}
