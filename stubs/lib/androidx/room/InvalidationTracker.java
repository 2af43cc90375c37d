// Stand-in for androidx.room.InvalidationTracker: the tables of a database whose changes it
// watches, by lower-case name; a table with a shadow table (full-text search) is watched through it.
// viewTables maps a view to the tables it reads, for observers that name a view; the stand-in has
// no observers, so it keeps none.
package androidx.room;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class InvalidationTracker {
    public final Set<String> watchedTables = new LinkedHashSet<>();

    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTables,
            Map<String, Set<String>> viewTables, String... tableNames) {
        for (String table : tableNames) {
            String shadow = shadowTables.get(table);
            watchedTables.add((shadow != null ? shadow : table).toLowerCase(Locale.US));
        }
    }
}
