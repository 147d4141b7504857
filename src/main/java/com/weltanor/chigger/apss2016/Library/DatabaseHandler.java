/*
 * Keeps the app's local SQLite data behind one shared helper. onCreate builds every table listed
 * in TABLES. The user table holds a single row written column by column, and the versions table
 * maps each server table to its stored version. Programme tables are emptied with dropTable and
 * refilled by the insertFast wrappers. Screens read through two helpers: first for one value and
 * rows for lists of string arrays. getProgrammInfo and getIdHallToSingleton pick today's day and
 * its only hall for ShortProgramme.
 */
package com.weltanor.chigger.apss2016.Library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltanor.chigger.apss2016.ENUMS.Participant_status;
import com.weltanor.chigger.apss2016.Objects.Participant;
import com.weltanor.chigger.apss2016.Security.ShortProgramme;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local database: the user, the versions of the synced tables and the conference programme,
 * whose rows arrive from the server as JSON objects keyed by column name.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "conference.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Created once by getInstance with the application context, so the helper never holds an
     * Activity.
     */
    private static DatabaseHandler instance;

    /**
     * Each entry is appended after "CREATE TABLE ". Only versions has a primary key, so inserting
     * the same row twice into any other table stores it twice.
     */
    private static final String[] TABLES = {
            "day(id INTEGER, date TEXT)",
            "hall(id INTEGER, name TEXT)",
            "day_hall(id INTEGER, id_day INTEGER, id_hall INTEGER)",
            "session(id INTEGER, id_day INTEGER, id_hall INTEGER, name TEXT, time_from TEXT, time_to TEXT)",
            "presentation(id INTEGER, id_session INTEGER, name TEXT, time_from TEXT, time_to TEXT)",
            "presentation_participant(id INTEGER, id_presentation INTEGER, id_participant INTEGER, status INTEGER)",
            "session_participant(id INTEGER, id_session INTEGER, id_participant INTEGER, status INTEGER)",
            "timeline(id INTEGER, time TEXT, name TEXT)",
            "poster(id INTEGER, id_topic INTEGER, name TEXT)",
            "poster_topic(id INTEGER, name TEXT)",
            "poster_participant(id INTEGER, id_poster INTEGER, id_participant INTEGER)",
            "institution(id INTEGER, name TEXT)",
            "participant(id INTEGER, firstname TEXT, surname TEXT)",
            "participant_institution(id INTEGER, id_participant INTEGER, id_institution INTEGER)",
            "user(id INTEGER, password TEXT, token TEXT, first_start INTEGER, registration_status INTEGER)",
            "versions(name TEXT PRIMARY KEY, version INTEGER)"};

    /**
     * synchronized so that two threads calling at once cannot build two helpers.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHandler(context.getApplicationContext());
        }
        return instance;
    }

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first column of the first row of a query, or null when it has no rows.
     */
    private String first(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // A row whose first column is NULL also yields null, so callers cannot tell it apart
            // from no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // finally closes the cursor even when getString throws.
            cursor.close();
        }
    }

    private String userValue(String column, String none) {
        // There is no WHERE because this reads the one row that setUserValue keeps. column is
        // joined into the SQL, so it must be one of the fixed names passed below.
        String value = first("SELECT " + column + " FROM user");
        return value == null ? none : value;
    }

    private void setUserValue(String column, Object value) {
        ContentValues values = new ContentValues();
        // Stored as text. The INTEGER affinity of id, first_start and registration_status turns
        // numeric text such as "5" back into an integer.
        values.put(column, String.valueOf(value));
        SQLiteDatabase db = getWritableDatabase();
        // The update has no WHERE and changes every row; it returns 0 only on an empty table, so
        // the table never gets a second row. The first call inserts a row with only this column.
        // For example, if setToken("x") is called first, getUserId then finds id NULL and returns
        // 0.
        if (db.update("user", values, null, null) == 0) {
            db.insert("user", null, values);
        }
    }

    // user

    public String getUser() throws SQLException {
        return userValue("id", "");
    }

    public void setUser(int id) throws SQLException {
        setUserValue("id", id);
    }

    public int getUserId() throws SQLException {
        // parseInt throws NumberFormatException if the stored id is not numeric.
        return Integer.parseInt(userValue("id", "0"));
    }

    public String getUserPassword() throws SQLException {
        return userValue("password", "");
    }

    public void setUserPassword(String password) throws SQLException {
        setUserValue("password", password);
    }

    public int getUserFirstStart() throws SQLException {
        return Integer.parseInt(userValue("first_start", "0"));
    }

    public void setUserFirstStart(int firstStart) throws SQLException {
        setUserValue("first_start", firstStart);
    }

    public String getToken() throws SQLException {
        return userValue("token", "");
    }

    public void setToken(String token) throws SQLException {
        setUserValue("token", token);
    }

    /**
     * 1 once the user has confirmed an email with its PIN.
     */
    public int getRegistrateStatus() throws SQLException {
        return Integer.parseInt(userValue("registration_status", "0"));
    }

    public void setRegistrateStatus(int status) throws SQLException {
        setUserValue("registration_status", status);
    }

    // sync

    /**
     * The stored version of each server table, keyed by the server's table name.
     */
    public JSONObject getAllVersions() throws SQLException, JSONException {
        JSONObject versions = new JSONObject();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, version FROM versions", null);
        while (cursor.moveToNext()) {
            // name is the primary key of versions, so each key appears once.
            versions.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return versions;
    }

    public void insertFastVersion(JSONObject versions) throws SQLException, JSONException {
        SQLiteDatabase db = getWritableDatabase();
        Iterator<String> names = versions.keys();
        while (names.hasNext()) {
            String name = names.next();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("version", versions.getInt(name));
            // CONFLICT_REPLACE replaces the row with the same name, so a newer version overwrites
            // the old one. There is no transaction: a non-numeric value throws after the earlier
            // keys are already written.
            db.insertWithOnConflict("versions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Empties a programme table before it is filled again.
     */
    public void dropTable(String name) throws SQLException {
        // delete with no WHERE removes all rows but keeps the table.
        getWritableDatabase().delete(name, null, null);
    }

    /**
     * Inserts the first count rows in one transaction, each JSON key into the column of its name.
     */
    private void insertFast(String table, int count, JSONArray rows) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // count must not exceed rows.length(). With count 3 and two rows, getJSONObject throws
            // at i = 2; setTransactionSuccessful is never reached, so endTransaction rolls back
            // both inserted rows.
            for (int i = 0; i < count; i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns numbers into text. Each key must name a column of the table:
                    // a key with no column makes insert return -1 and skip that row, while the
                    // other rows still commit.
                    values.put(key, row.getString(key));
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertFastDay(int count, JSONArray rows) throws JSONException {
        insertFast("day", count, rows);
    }

    public void insertFastDayHall(int count, JSONArray rows) throws JSONException {
        insertFast("day_hall", count, rows);
    }

    public void insertFastHall(int count, JSONArray rows) throws JSONException {
        insertFast("hall", count, rows);
    }

    public void insertFastPresentation(int count, JSONArray rows) throws JSONException {
        insertFast("presentation", count, rows);
    }

    public void insertFastPresentationParticipants(int count, JSONArray rows) throws JSONException {
        insertFast("presentation_participant", count, rows);
    }

    /**
     * Fills the session table.
     */
    public void insertFastSection(int count, JSONArray rows) throws JSONException {
        insertFast("session", count, rows);
    }

    public void insertFastSessionParticipants(int count, JSONArray rows) throws JSONException {
        insertFast("session_participant", count, rows);
    }

    public void insertFastTimeline(int count, JSONArray rows) throws JSONException {
        insertFast("timeline", count, rows);
    }

    public void insertFastPosters(int count, JSONArray rows) throws JSONException {
        insertFast("poster", count, rows);
    }

    public void insertFastPostersTopic(int count, JSONArray rows) throws JSONException {
        insertFast("poster_topic", count, rows);
    }

    public void insertFastPostersParticipant(int count, JSONArray rows) throws JSONException {
        insertFast("poster_participant", count, rows);
    }

    public void insertFastInstitutions(int count, JSONArray rows) throws JSONException {
        insertFast("institution", count, rows);
    }

    public void insertFastParticipants(int count, JSONArray rows) throws JSONException {
        insertFast("participant", count, rows);
    }

    public void insertFastParticipantInstitution(int count, JSONArray rows) throws JSONException {
        insertFast("participant_institution", count, rows);
    }

    // programme

    /**
     * The day of the short programme: the programme day whose date is today, 0 when none is.
     */
    public int getProgrammInfo() {
        // Formats today in the device's time zone as yyyy-MM-dd, with Locale.US for plain digits.
        // A day stored in another format never matches, giving 0.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String id = first("SELECT id FROM day WHERE date = ?", today);
        return id == null ? 0 : Integer.parseInt(id);
    }

    /**
     * Puts the day's hall into ShortProgramme when the day has exactly one, otherwise 0.
     */
    public void getIdHallToSingleton(int idDay) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id_hall FROM day_hall WHERE id_day = ?",
                new String[]{String.valueOf(idDay)});
        // count is checked before moveToFirst, and && stops early, so a day with no hall or with
        // two halls gives 0.
        ShortProgramme.getInstance().setIdHall(cursor.getCount() == 1 && cursor.moveToFirst() ? cursor.getInt(0) : 0);
        cursor.close();
    }

    /**
     * Rebuilds ShortProgramme's hall from the short-programme day.
     */
    public void setHallSingleton() {
        // With no programme day today, this looks up day id 0.
        getIdHallToSingleton(getProgrammInfo());
    }

    public String getHallnameById(int id) throws SQLException {
        // Returns null when no hall has this id; getDateById below behaves the same way.
        return first("SELECT name FROM hall WHERE id = ?", String.valueOf(id));
    }

    public String getDateById(int id) throws SQLException {
        return first("SELECT date FROM day WHERE id = ?", String.valueOf(id));
    }

    // screens

    /**
     * All rows of a query, each row its columns as strings.
     */
    private List<String[]> rows(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Every row of one query has the same column count; NULL columns come back as null
            // strings.
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * The programme days: id, date.
     */
    public List<String[]> getDays() throws SQLException {
        // Dates sort as text, which matches time order only for a fixed-width format such as
        // yyyy-MM-dd.
        return rows("SELECT id, date FROM day ORDER BY date");
    }

    /**
     * The day's halls: id, name.
     */
    public List<String[]> getHalls(long idDay) throws SQLException {
        // A hall listed twice for the day in day_hall appears twice.
        return rows("SELECT h.id, h.name FROM day_hall dh JOIN hall h ON h.id = dh.id_hall WHERE dh.id_day = ? ORDER BY h.name",
                String.valueOf(idDay));
    }

    /**
     * The hall's sessions that day with their presentations, one row per presentation: session id,
     * session name, session times, presentation times, presentation name, its speakers.
     */
    public List<String[]> getSections(long idDay, long idHall) throws SQLException {
        // The LEFT JOINs keep a session without presentations and a presentation without speakers.
        // The session's presentation columns are then NULL, since || with NULL gives NULL, and the
        // presentation's speaker column is NULL. Only links whose status is the ordinal of
        // Participant_status.Speaker count, so reordering that enum changes the match. GROUP BY
        // s.id, p.id folds a presentation's speakers into one string. For example, a session with
        // two presentations, the first with two speakers, gives two rows, the first ending "A B, C
        // D".
        return rows("SELECT s.id, s.name, s.time_from || ' - ' || s.time_to, p.time_from || ' - ' || p.time_to, p.name, "
                + "group_concat(pa.firstname || ' ' || pa.surname, ', ') FROM session s "
                + "LEFT JOIN presentation p ON p.id_session = s.id "
                + "LEFT JOIN presentation_participant pp ON pp.id_presentation = p.id AND pp.status = ? "
                + "LEFT JOIN participant pa ON pa.id = pp.id_participant "
                + "WHERE s.id_day = ? AND s.id_hall = ? GROUP BY s.id, p.id ORDER BY s.time_from, s.id, p.time_from",
                String.valueOf(Participant_status.Speaker.ordinal()), String.valueOf(idDay), String.valueOf(idHall));
    }

    /**
     * The timeline: time, name, in time order.
     */
    public List<String[]> getTimeline() throws SQLException {
        // Sorted as text, like getDays.
        return rows("SELECT time, name FROM timeline ORDER BY time");
    }

    /**
     * The participants who speak at least once, by surname.
     */
    public List<Participant> getSpeakers() throws SQLException {
        List<Participant> speakers = new ArrayList<Participant>();
        // DISTINCT works on the full name, so two speakers with the same first name and surname
        // become one entry.
        for (String[] row : rows("SELECT DISTINCT pa.firstname || ' ' || pa.surname FROM participant pa "
                + "JOIN presentation_participant pp ON pp.id_participant = pa.id WHERE pp.status = ? ORDER BY pa.surname, pa.firstname",
                String.valueOf(Participant_status.Speaker.ordinal()))) {
            speakers.add(new Participant(row[0]));
        }
        return speakers;
    }

    public String getParticipantName(long id) throws SQLException {
        return first("SELECT firstname || ' ' || surname FROM participant WHERE id = ?", String.valueOf(id));
    }

    /**
     * The participant's institutions joined by commas, null when none.
     */
    public String getInstitutions(long idParticipant) throws SQLException {
        // group_concat is an aggregate, so with no institutions the query still returns one row
        // holding NULL, and first returns null.
        return first("SELECT group_concat(i.name, ', ') FROM participant_institution pi JOIN institution i ON i.id = pi.id_institution "
                + "WHERE pi.id_participant = ?", String.valueOf(idParticipant));
    }

    /**
     * The presentations of the participant of this name: date and times, name, session, hall.
     */
    public List<String[]> getPresentations(String name) throws SQLException {
        // Matches by the joined full name, so namesakes share one list, and it takes every status,
        // not only speakers. Inner joins drop a presentation whose session, day or hall row is
        // missing; DISTINCT removes repeats from duplicate links.
        return rows("SELECT DISTINCT d.date || ' ' || p.time_from || ' - ' || p.time_to, p.name, s.name, h.name "
                + "FROM participant pa JOIN presentation_participant pp ON pp.id_participant = pa.id "
                + "JOIN presentation p ON p.id = pp.id_presentation JOIN session s ON s.id = p.id_session "
                + "JOIN day d ON d.id = s.id_day JOIN hall h ON h.id = s.id_hall "
                + "WHERE pa.firstname || ' ' || pa.surname = ? ORDER BY d.date, p.time_from", name);
    }

    /**
     * The sessions the participant takes part in: date and times, name, hall.
     */
    public List<String[]> getParticipantSessions(long idParticipant) throws SQLException {
        // There is no status filter and no DISTINCT, so a session linked twice appears twice.
        return rows("SELECT d.date || ' ' || s.time_from || ' - ' || s.time_to, s.name, h.name FROM session_participant sp "
                + "JOIN session s ON s.id = sp.id_session JOIN day d ON d.id = s.id_day JOIN hall h ON h.id = s.id_hall "
                + "WHERE sp.id_participant = ? ORDER BY d.date, s.time_from", String.valueOf(idParticipant));
    }

    /**
     * The posters with their topic and authors, grouped by topic: topic, name, authors.
     */
    public List<String[]> getPosters() throws SQLException {
        // The inner join drops posters with no topic row. The LEFT JOINs keep posters without
        // authors, whose authors column is then NULL.
        return rows("SELECT t.name, po.name, group_concat(pa.firstname || ' ' || pa.surname, ', ') FROM poster po "
                + "JOIN poster_topic t ON t.id = po.id_topic LEFT JOIN poster_participant pp ON pp.id_poster = po.id "
                + "LEFT JOIN participant pa ON pa.id = pp.id_participant GROUP BY po.id ORDER BY t.name, po.name");
    }
}
