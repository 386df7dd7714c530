/*
 * Packs an app database file for transfer: the file is found in the app's database directory,
 * streamed through a GZIP compressor into memory, Base64-encoded on one line and returned in a
 * JSON object with the file name. getDatabase validates the name and builds the JSON, and
 * parseDatabase does the file work.
 */
package rs.brivirio.tiger.Common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.ExceptionThrowers;
import unnamed.StringBuilderUtils;

public class DatabaseReader {

    private static final String TAG = DatabaseReader.class.getSimpleName();
    private static final String DEFAULT_DB_NAME = "wsdb.db";

    private String parseDatabase(String databaseName) {

        // getDatabasePath only resolves the name against the app's private database directory, so
        // existence has to be checked separately.
        final File dbFile = App.getContext().getDatabasePath(databaseName);
        if (!dbFile.exists()) {
            AppLogger.error(TAG, "Database file not found : file name [%s]", databaseName);
            ExceptionThrowers.throwIoException(StringBuilderUtils.concat("Database file not found: ", databaseName));
            // Reached only if the throw helper returns; the caller then stores null as db_content.
            return null;
        }
        try (
                FileInputStream fis = new FileInputStream(dbFile);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                GZIPOutputStream compressor = new GZIPOutputStream(output)
        ) {
            // Reads in 2048-byte chunks, so read memory stays fixed while the compressed output
            // grows in memory.
            byte[] buffer = new byte[2048];
            int cnt;
            while ((cnt = fis.read(buffer)) != -1) {
                compressor.write(buffer, 0, cnt);
            }
            // finish writes the GZIP trailer before the bytes are taken; the streams close only
            // after the return expression runs, so without it the encoded data would be cut short.
            compressor.finish();
            // NO_WRAP keeps the Base64 text free of line breaks, so it fits in one JSON string
            // value.
            return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            AppLogger.error(TAG, "Database read/compress error [%s]", e.getMessage());
            ExceptionThrowers.throwIoConcatenated(e, "Database error: ");
            return null;
        }
    }

    /**
     * Read default database
     *
     * @return Database in JSON format, file_name and db_content
     */
    public JSONObject getDatabase() throws JSONException {
        return getDatabase(DEFAULT_DB_NAME);
    }

    public JSONObject getDatabase(String databaseName) throws JSONException {

        // A name that is null, empty or only whitespace is rejected; an accepted name is used
        // untrimmed for the lookup.
        if (databaseName == null || databaseName.trim().isEmpty()) {
            throw StringBuilderUtils.createIllegalArgument(TAG, "IllegalArgumentException : Database name is null or empty",
                    new Object[0], "Database name is null or empty");
        }
        JSONObject json = new JSONObject();
        json.put("file_name", databaseName);
        json.put("db_content", parseDatabase(databaseName));
        return json;
    }
}
