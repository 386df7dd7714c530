package rs.brivirio.tiger.Helpers;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Generates the static ORMLite configuration file for the database.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    /**
     * Runs as a standalone Java program, not inside the app. It scans the model classes and writes
     * the field configuration to ormlite_config.txt.
     */
    public static void main(String[] args) throws IOException, SQLException {
        // This tells ORMLite to save the field configurations to a file
        writeConfigFile("ormlite_config.txt");
    }
}
