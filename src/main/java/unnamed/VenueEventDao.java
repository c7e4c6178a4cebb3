/*
 * Reads by id, event name or venue each return a raw Cursor that the caller must close. Deletes
 * return the number of rows removed, and the one insert takes a value for every column.
 */
package unnamed;

import android.database.Cursor;

/**
 * Room DAO of the eventDetail table of venuemanagement.db.
 */
public interface VenueEventDao {
    Cursor getAll();

    Cursor getById(long eventId);

    Cursor getByEventName(String eventName);

    Cursor getByVenue(String venue);

    int deleteAll();

    int deleteById(long eventId);

    void insert(long eventId, String eventName, long eventStartTime, long eventEndTime, String venue,
                double venueLat, double venueLong, int eventRadius, String eventActions, long lastUpdated);
}
