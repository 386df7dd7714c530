/*
 * Wraps ORMLite DAO access for the app's entities and builds room lists from stored preferences.
 * Instance methods get the DAO for a class from a DatabaseHelper, obtained lazily through
 * OpenHelperManager when none was passed in, and write lists through callBatchTasks so each list
 * goes in as one batch. The static room methods either match Room rows against "room_id"
 * preferences or look up rooms listed in a JSON "room_list" preference, and getUsedRoomsList
 * chooses between them by device type. The private helpers are the bodies run inside those
 * batches.
 */
package rs.brivirio.tiger.Common;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Entity;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Room;

public class DatabaseTool {

    private static final String TAG = DatabaseTool.class.getSimpleName();
    /**
     * Null when the no-argument constructor is used; getHelper fills it on first use, so access it
     * through getHelper rather than directly.
     */
    private DatabaseHelper helper;

    public DatabaseTool(DatabaseHelper helper) {
        this.helper = helper;
    }

    public DatabaseTool() {}

    /* Inner Batch Callbacks */

    private static Object insertAll(List list, RuntimeExceptionDao dao) {
        for (Object obj : list) {
            dao.createOrUpdate(obj);
        }
        return null;
    }

    /**
     * Writes a list so that repeated ids within it do not cause a second create, and does nothing
     * for a null list.
     */
    private <H extends Entity<H>> void insertAfterWipe(RuntimeExceptionDao<H, ?> dao, List<H> list) {
        if (list != null) {
            // ids already created in this batch; a repeated id is updated instead of created again
            Set<Object> createdIds = new HashSet<>();

            Object id;
            for (H entity : list) {
                // Example: ids 5, 7, 5 give create 5, create 7, then update 5 with the third
                // entity's values; entities with a null id are always created.
                id = dao.extractId(entity);
                if (id == null) {
                    // id-s are not set, just create
                    dao.create(entity);
                } else if (createdIds.add(id)) {
                    // first occurrence of this id
                    dao.create(entity);
                } else {
                    // record already exists
                    dao.update(entity);
                }
            }
        }
    }

    /**
     * Batch body for replaceTable; a delete builder with no where clause removes every row, so a
     * null or empty list leaves the table empty.
     */
    private Object replaceTableEntities(RuntimeExceptionDao dao, List list) throws SQLException {
        dao.deleteBuilder().delete();
        insertAfterWipe(dao, list);
        return null;
    }

    /**
     * Batch body for batchInsert: each entity is created or updated by id, so rows not in the list
     * are kept.
     */
    private static Object batchInsertEntities(List list, RuntimeExceptionDao dao) {
        for (Object obj : list) {
            dao.createOrUpdate(obj);
        }
        return null;
    }

    /**
     * Batch body for batchInsertAfterWipe; it runs the duplicate-aware insert but has no delete
     * step.
     */
    private Object batchInsertAfterWipeEntities(RuntimeExceptionDao dao, List list) {
        insertAfterWipe(dao, list);
        return null;
    }

    /* BODY */

    @SuppressWarnings("unchecked")
    public static List<Room> getAllUsedRooms(DatabaseHelper helper) {
        List<Integer> usedRoomIds = new ArrayList<>();
        // Loads every preference and every room, then filters in memory.
        List<Preference> preferences = (List<Preference>) helper.getDaoObject(Preference.class).queryForAll();
        List<Room> rooms = (List<Room>) helper.getDaoObject(Room.class).queryForAll();
        for (Preference preference : preferences) {
            if (preference.getKey().equals("room_id")) {
                // Each "room_id" value must be an integer string; parseInt throws
                // NumberFormatException otherwise. Several such preferences select several rooms.
                usedRoomIds.add(Integer.parseInt(preference.getValue()));
            }
        }
        Iterator<Room> roomsIterator = rooms.listIterator();
        while (roomsIterator.hasNext()) {
            // Removing through the iterator drops rooms whose id has no matching preference
            // without a ConcurrentModificationException.
            if (!usedRoomIds.contains(roomsIterator.next().getId())) {
                roomsIterator.remove();
            }
        }
        return rooms;
    }

    public static List<Room> getInstallationData(DatabaseHelper helper) throws JSONException {

        List<Room> installationRooms = new ArrayList<Room>();
        PreferenceStore store = new PreferenceStore(App.getContext());
        // "room_list" is a JSON array of objects, each needing "id" and "direction_icon"; a
        // missing key throws JSONException.
        JSONArray data = new JSONArray(store.getValue("room_list"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            String id = object.getString("id");
            String directionIcon = object.getString("direction_icon");
            Room room = helper.getDaoObject(Room.class).queryForId(id);
            // Ids listed in the preference but absent from the table are skipped, so the result
            // can be shorter than the array.
            if (room == null) {
                continue;
            }
            // The direction icon comes from the preference entry, not the table, and is set on the
            // returned object only.
            room.setDirectionIcon(directionIcon);
            installationRooms.add(room);
        }
        return installationRooms;
    }

    public static List<Room> getOverviewRoomList(DatabaseHelper helper, String roomListFilename)throws JSONException {
        List<Room> installationRooms = new ArrayList<Room>();
        // Same as getInstallationData, but the room list is read from the named preference file.
        PreferenceStore store = new PreferenceStore(App.getContext(), roomListFilename);
        JSONArray data = new JSONArray(store.getValue("room_list"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            String id = object.getString("id");
            String directionIcon = object.getString("direction_icon");
            Room room = helper.getDaoObject(Room.class).queryForId(id);
            if (room == null) {
                continue;
            }
            room.setDirectionIcon(directionIcon);
            installationRooms.add(room);
        }
        return installationRooms;
    }

    public static List<Room> getOverviewRoomList(DatabaseHelper helper) throws JSONException {
        List<Room> installationRooms = new ArrayList<Room>();
        PreferenceStore store = new PreferenceStore(App.getContext());
        JSONArray data = new JSONArray(store.getValue("room_list"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            String id = object.getString("id");
            String directionIcon = object.getString("direction_icon");
            Room room = (Room) helper.getDaoObject(Room.class).queryForId(id);
            if (room == null) {
                continue;
            }
            room.setDirectionIcon(directionIcon);
            installationRooms.add(room);
        }
        return installationRooms;
    }

    @SuppressWarnings("unchecked")
    public static List<Room> getUsedRoomsList(DatabaseHelper helper) {
        // Overview screens use the preference-driven room list; any failure there, such as bad
        // JSON, falls back to all rooms.
        if (new DeviceInfo().getDeviceType().equals("overview-screen")) {
            try {
                return getOverviewRoomList(helper);
            } catch (Exception error) {
                return (List<Room>) helper.getDaoObject(Room.class).queryForAll();
            }
        } else {
            // Other device types get only rooms referenced by "room_id" preferences.
            return getAllUsedRooms(helper);
        }
    }

    public static boolean isNull(String string) {
        // Also treats the literal text "null" as null, e.g. isNull("null") is true and isNull("")
        // is false.
        return (string == null || string.equals("null"));
    }


    /* Class methods */

    /**
     * Creates or updates a single entity.
     */
    public <T extends Entity<T>, ID> void insert(T entity, Class<T> forClass) {
        getHelper().getDaoObject(forClass).createOrUpdate(entity);
    }

    /**
     * Creates or updates all the given entities in a single batch.
     */
    public <T, ID extends Entity<T>> void insert(List<T> list, Class<T> forClass) {
        if (list != null && !list.isEmpty()) {
            RuntimeExceptionDao dao = getHelper().getDaoObject(forClass);
            // The lambda captures the list and DAO, so the whole loop runs inside one ORMLite
            // batch call; an empty or null list skips the DAO lookup.
            dao.callBatchTasks(() -> insertAll(list, dao));
        }
    }

    /**
     * Deletes the table rows and inserts the given entities in a single batch
     */
    @SuppressWarnings("unchecked")
    public <H extends Entity<H>> int replaceTable(List<H> list, Class<H> forClass) {
        RuntimeExceptionDao dao = getHelper().getDaoObject(forClass);
        // Runs even for a null list, which still wipes the table.
        dao.callBatchTasks(() -> replaceTableEntities(dao, list));
        // Reports the list size as the row count, e.g. 0 for null and 3 for three entities even if
        // two share an id.
        return (list == null) ? 0 : list.size();
    }

    /**
     * Inserts the given entities in a single batch without wiping the table;
     * entities whose id repeats within the list are updated
     */
    @SuppressWarnings("unchecked")
    public <H extends Entity<H>> int batchInsertAfterWipe(List<H> list, Class<H> forClass) {
        if (list != null && !list.isEmpty()) {
            RuntimeExceptionDao dao = getHelper().getDaoObject(forClass);
            // Returns the list size rather than rows changed; null or empty lists return 0 without
            // touching the database.
            dao.callBatchTasks(() -> batchInsertAfterWipeEntities(dao, list));
            return list.size();
        }
        return 0;
    }

    /**
     * Creates or updates the given entities in a single batch
     */
    @SuppressWarnings("unchecked")
    public <H extends Entity<H>> int batchInsert(List<H> list, Class<H> forClass) {
        if (list != null && !list.isEmpty()) {
            RuntimeExceptionDao dao = getHelper().getDaoObject(forClass);
            dao.callBatchTasks(() -> batchInsertEntities(list, dao));
            return list.size();
        }
        return 0;
    }

    /**
     * Deletes the given entity
     */
    public <H extends Entity<H>> int delete(H refEntity, Class<H> forClass) {
        return getHelper().getDaoObject(forClass).delete(refEntity);
    }

    /**
     * Delete an entity by it's id
     */
    public <H extends Entity<H>, Type> int deleteById(Type id, Class<H> forClass) {
        return getHelper().getDaoObject(forClass).deleteById(id);
    }

    /**
     * Returns all the entries
     */
    public <T, ID extends Entity<T>> List<T> getAll(Class<T> forClass) {
        return getHelper().getDaoObject(forClass).queryForAll();
    }

    /**
     * Returns a single entity by it's id (short hand for queryForId()),
     * throws NoSuchElementException when none is found
     */
    @SuppressWarnings("unchecked")
    public <H extends Entity<H>, ID> H getById(Class<H> entityClass, ID id) {
        H entity = getHelper().getDaoObject(entityClass).queryForId(id);
        if (entity == null) {
            throw new NoSuchElementException("No " + entityClass.getSimpleName() + " was found with id " + id);
        }
        return entity;
    }


    @SuppressWarnings("unchecked")
    public <H extends Entity<H>> void wipeTable(Class<H> forClass) throws SQLException {

        // Clearing is delegated to the helper's clearTable.
        getHelper().clearTable(forClass);
    }

    public DatabaseHelper getHelper() {
        if (helper == null) {
            // Created once and then reused for every later call on this instance.
            helper = OpenHelperManager.getHelper(App.getContext(), DatabaseHelper.class);
        }
        return helper;
    }
}
