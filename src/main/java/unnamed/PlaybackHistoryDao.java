package unnamed;

import androidx.room.RoomDatabase;

/**
 * The generated DAO over the playback_history table; MyHotpotDatabase_Impl sets its database and metadata.
 */
public final class PlaybackHistoryDao {
    public RoomDatabase database;
    public DaoMetadata metadata;
}
