package unnamed;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.migration.Migration;

/**
 * MyHotpotDatabase's eight schema steps in one class; step picks the change. Version 1 held the
 * dramas and chapters caches without the columns that steps 3 to 7 add; steps 0 to 2 add the
 * other tables in their version 9 form. Added NOT NULL columns start empty in existing rows.
 */
public final class MigrationStep extends Migration {
    private final byte step;

    public MigrationStep(int startVersion, int endVersion, byte step) {
        super(startVersion, endVersion);
        this.step = step;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        switch (step) {
            case 0:
                db.execSQL(DatabaseOpenHelper.CREATE_CATALOG_CURSORS);
                break;
            case 1:
                db.execSQL(DatabaseOpenHelper.CREATE_FOLLOWING);
                break;
            case 2:
                db.execSQL(DatabaseOpenHelper.CREATE_PLAYBACK_HISTORY);
                break;
            case 3:
                db.execSQL("ALTER TABLE `dramas` ADD COLUMN `remark` TEXT");
                break;
            case 4:
                db.execSQL("ALTER TABLE `dramas` ADD COLUMN `catalogFeedKeys` TEXT NOT NULL DEFAULT ''");
                break;
            case 5:
                db.execSQL("ALTER TABLE `dramas` ADD COLUMN `sourceRefs` TEXT NOT NULL DEFAULT ''");
                break;
            case 6:
                db.execSQL("ALTER TABLE `chapters` ADD COLUMN `sourceKey` TEXT NOT NULL DEFAULT ''");
                break;
            case 7:
                db.execSQL("ALTER TABLE `chapters` ADD COLUMN `pageUrl` TEXT");
                break;
        }
    }
}
