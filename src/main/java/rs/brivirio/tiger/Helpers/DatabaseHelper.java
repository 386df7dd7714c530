package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import rs.brivirio.tiger.Models.Building;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.Floor;
import rs.brivirio.tiger.Models.Language;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import rs.brivirio.tiger.Models.WorkingTime;

import unnamed.AppLogger;
import unnamed.ExceptionThrowers;
import unnamed.StringBuilderUtils;

/**
 * ORMLite helper for wsdb.db. It creates the tables on a fresh install, enables WAL, and migrates
 * the schema from version 31 onward.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getName();

    // name of the database file
    private static final String DATABASE_NAME = "wsdb.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 39;

    /**
     * Opens the database without a config file.
     */
    public DatabaseHelper( Context context ) {
        // The (File) cast selects the constructor overload that takes a config file. Passing null
        // makes ORMLite build table configs from the model classes at runtime.
        super( context, DATABASE_NAME, null, DATABASE_VERSION, (File) null );
    }

    public static Class[] getDatabaseClasses() {
        return new Class[]{
                Building.class,
                Device.class,
                Floor.class,
                Language.class,
                Preference.class,
                Reservation.class,
                Room.class,
                WorkingTime.class
        };
    }

    /**
     * Executes raw SQL through the DAO of the given class; failures are logged and ignored.
     */
    private void safeExecuteRaw( Class<?> clazz, String sql ) {
        try {
            // The class only chooses which DAO runs the statement. The SQL itself may name any
            // table.
            getDaoObject( clazz ).executeRaw( sql );
            AppLogger.debug( TAG, "Executed: " + sql );
        } catch ( Exception e ) {
            // Log warning but continue with other migrations,
            // e.g. for fields that already exist.
            AppLogger.warn( TAG, "Upgrade warning (Non-fatal) - SQL: %s. \nError: %s", sql, e.getMessage() );
        }
    }

    /**
     * Helper method to clear a table in the database.
     */
    public int clearTable( Class clazz ) throws SQLException {
        // Deletes every row but keeps the table. The returned count comes from ORMLite.
        return TableUtils.clearTable( this.connectionSource, clazz );
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Helper method to create a table in the database.
     */
    public int createTable( Class clazz ) throws SQLException {
        return TableUtils.createTable( this.connectionSource, clazz );
    }

    /**
     * Helper method to drop a table in the database.
     */
    public int dropTable( Class clazz ) throws SQLException {
        // Passing false means errors are not ignored, so dropping a missing table throws
        // SQLException.
        return TableUtils.dropTable( this.connectionSource, clazz, false );
    }

    /**
     * Returns the Database Access Object (DAO) for the given class. It will
     * create it or just give the cached value.
     */
    public <T, ID> RuntimeExceptionDao<T, ID> getDaoObject( final Class<T> clazz ) {
        // ORMLite caches DAOs per class, so repeated calls return the same instance.
        return (RuntimeExceptionDao<T, ID>) getRuntimeExceptionDao( clazz );
    }

    /**
     * Enable WAL for better concurrency and performance.
     */
    @Override
    public void onConfigure( SQLiteDatabase db ) {
        super.onConfigure( db );
        try {
            // Enable Write-Ahead Logging (WAL)
            db.enableWriteAheadLogging();
            AppLogger.info( TAG, "Write-Ahead Logging (WAL) enabled for database." );
        } catch ( Exception e ) {
            AppLogger.warn( TAG, StringBuilderUtils.appendException( e, new StringBuilder( "Failed to enable WAL: " ) ) );
        }
    }

    /**
     * This is called when the database is first created, usually the first time it is accessed.
     */
    @Override
    public void onCreate( SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource ) {
        try {
            AppLogger.info( TAG, "Creating database" );
            // Create each table. Add new models here if you define them.
            TableUtils.createTable( connectionSource, Building.class );
            TableUtils.createTable( connectionSource, Floor.class );
            TableUtils.createTable( connectionSource, Room.class );
            TableUtils.createTable( connectionSource, Reservation.class );
            TableUtils.createTable( connectionSource, WorkingTime.class );
            TableUtils.createTable( connectionSource, Preference.class );
            TableUtils.createTable( connectionSource, Device.class );
            TableUtils.createTable( connectionSource, Language.class );
        } catch ( SQLException e ) {
            AppLogger.warn( TAG, "Can't create database: %s", e.getMessage() );
            // Rethrowing aborts the open. SQLiteOpenHelper runs onCreate in a transaction, so
            // partly created tables are rolled back.
            ExceptionThrowers.throwRuntime( e );
        }
    }

    /**
     * Handles incremental database migrations using the safeExecuteRaw helper.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion ) {

        try {
            AppLogger.info( TAG, "Beginning database upgrade from %d to %d", oldVersion, newVersion );

            // The cases have no breaks, so every step from oldVersion up to 37 runs in order. For
            // example, oldVersion 34 adds deviceType, httpServerPort, the three virtual columns
            // and licenseExpire.
            switch ( oldVersion ) {

                case 31: {
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN firmwareVersion VARCHAR;" );
                }
                case 32: {
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN downloadedSoftwareUpdateVersion VARCHAR;" );
                }
                case 33: {
                    safeExecuteRaw( Room.class, "ALTER TABLE `room` ADD COLUMN alias_name VARCHAR;" );
                }
                case 34: {
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN deviceType VARCHAR;" );
                }
                case 35: {
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN httpServerPort INTEGER;" );
                }
                case 36: {
                    // A column added with DEFAULT gives that value to existing rows. Columns added
                    // without one read as NULL in old rows.
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN virtualNetwork INTEGER DEFAULT 0;" );
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN virtualBrand VARCHAR DEFAULT 'Tiger';" );
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN virtualBrandUrl VARCHAR DEFAULT 'https://tigermeeting.app';" );
                }
                case 37: {
                    safeExecuteRaw( Device.class, "ALTER TABLE `device` ADD COLUMN licenseExpire VARCHAR;" );
                    // This break stops the fall-through before the default branch.
                    break;
                }

                // Any oldVersion outside 31 to 37, including 38 and anything below 31, lands here
                // and changes nothing.
                default: {
                    AppLogger.debug( TAG, "No database upgrade needed" );
                }
            }
        } catch ( Exception ex ) {
            AppLogger.warn( TAG, "Database upgrade error: %s", ex.getMessage() );
            // Rethrowing aborts the upgrade. SQLiteOpenHelper rolls the transaction back and keeps
            // the old version number, so the upgrade is retried on the next open.
            ExceptionThrowers.throwRuntime( ex );
        }
    }

}
