/*
 * Concrete database used at runtime. It tells the invalidation tracker which five tables to watch,
 * hands opening to DatabaseOpenHelper, and declares no auto-migrations. Each DAO accessor uses
 * double-checked locking on a volatile field. Per database instance, at most one DAO of each kind
 * is created, even when several threads make the first call at once. Later calls read the field
 * without locking.
 */
package com.github.privavel.myhotpot.data.local;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import unnamed.CatalogCursorDao;
import unnamed.ChapterDao;
import unnamed.DaoMetadata;
import unnamed.DatabaseOpenHelper;
import unnamed.DramaDao;
import unnamed.FollowingDao;
import unnamed.PlaybackHistoryDao;

public final class MyHotpotDatabase_Impl extends MyHotpotDatabase {

    /**
     * DAO caches start as null and are filled on first request. Being volatile, a reference
     * assigned under the lock is visible to threads taking the unlocked fast path.
     */
    public volatile DramaDao _dramaDao;

    public volatile ChapterDao _chapterDao;

    public volatile CatalogCursorDao _catalogCursorDao;

    public volatile FollowingDao _followingDao;

    public volatile PlaybackHistoryDao _playbackHistoryDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables and no views, so both maps are empty. Observers can only be
        // notified about the table names listed here.
        HashMap shadowTables = new HashMap<>(0);
        HashMap viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "dramas", "chapters", "catalog_cursors",
                "following", "playback_history");
    }

    @Override
    public final RoomOpenHelper createOpenHelper() {
        return new DatabaseOpenHelper(this);
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // Empty, so no auto-migration runs and no spec classes are required.
        return new ArrayList<>();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    // Every DAO is registered without type converters.
    @Override
    public final Map getRequiredTypeConverters() {
        HashMap map = new HashMap<>();
        List noConverters = Collections.EMPTY_LIST;
        map.put(DramaDao.class, noConverters);
        map.put(ChapterDao.class, noConverters);
        map.put(CatalogCursorDao.class, noConverters);
        map.put(FollowingDao.class, noConverters);
        map.put(PlaybackHistoryDao.class, noConverters);
        return map;
    }

    @Override
    public final CatalogCursorDao catalogCursorDao() {
        // Fast path: once the DAO exists, it is returned without taking the monitor.
        if (this._catalogCursorDao != null) {
            return this._catalogCursorDao;
        }
        CatalogCursorDao dao;
        // Every accessor locks the same monitor, so first calls for different DAOs briefly wait on
        // each other. The null check is repeated inside because another thread may have created
        // the DAO between the unlocked read and entering the block; without it, two instances
        // could be built.
        synchronized (this) {
            if (this._catalogCursorDao == null) {
                // This DAO and FollowingDao take the database through their constructor. The
                // chapter, drama and playback-history DAOs are wired by field assignment instead.
                this._catalogCursorDao = new CatalogCursorDao(this);
            }
            dao = this._catalogCursorDao;
        }
        return dao;
    }

    @Override
    public final ChapterDao chapterDao() {
        if (this._chapterDao != null) {
            return this._chapterDao;
        }
        ChapterDao dao;
        synchronized (this) {
            if (this._chapterDao == null) {
                ChapterDao created = new ChapterDao();
                // Both fields are set on the local object before it is stored in the volatile
                // field, so no thread can see a DAO without its database or metadata.
                created.database = this;
                created.metadata = new DaoMetadata((byte) 1);
                this._chapterDao = created;
            }
            dao = this._chapterDao;
        }
        return dao;
    }

    @Override
    public final DramaDao dramaDao() {
        if (this._dramaDao != null) {
            return this._dramaDao;
        }
        DramaDao dao;
        synchronized (this) {
            if (this._dramaDao == null) {
                DramaDao created = new DramaDao();
                created.database = this;
                created.metadata = new DaoMetadata((byte) 2);
                this._dramaDao = created;
            }
            dao = this._dramaDao;
        }
        return dao;
    }

    @Override
    public final FollowingDao followingDao() {
        if (this._followingDao != null) {
            return this._followingDao;
        }
        FollowingDao dao;
        synchronized (this) {
            if (this._followingDao == null) {
                this._followingDao = new FollowingDao(this);
            }
            dao = this._followingDao;
        }
        return dao;
    }

    @Override
    public final PlaybackHistoryDao playbackHistoryDao() {
        if (this._playbackHistoryDao != null) {
            return this._playbackHistoryDao;
        }
        PlaybackHistoryDao dao;
        synchronized (this) {
            if (this._playbackHistoryDao == null) {
                PlaybackHistoryDao created = new PlaybackHistoryDao();
                created.database = this;
                created.metadata = new DaoMetadata((byte) 4);
                this._playbackHistoryDao = created;
            }
            dao = this._playbackHistoryDao;
        }
        return dao;
    }
}
