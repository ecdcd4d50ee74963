/*
 * Builds the SQLite open helper for AppDatabase and hands out its DAOs. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks the companies and users tables. On open,
 * the delegate sets mDatabase and the invalidation tracker, then runs the builder's callbacks. The
 * DAOs are created once, on demand, and run their queries through this instance. The tracker tells
 * their observers when either table changes. clearAllTables empties both tables in one
 * transaction, then shrinks the file.
 */
package com.velvetec.android.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.storage.CompanyDao;
import app.storage.CompanyDaoImpl;
import app.storage.UserDao;
import app.storage.UserDaoImpl;

/**
 * The class that Room.databaseBuilder loads for AppDatabase, as Room generates it: version 2, with
 * the companies and users tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // volatile, so the double-checked locking in companyDao hands other threads a fully built DAO.
    private volatile CompanyDao _companyDao;

    // volatile for the same double-checked locking in userDao.
    private volatile UserDao _userDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 2 is compared with the file's own version. An older file goes through the
        // builder's migrations, and a new file gets createAllTables. The two strings after the
        // delegate are the identity hash and the legacy hash, checked against room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `companies` (`uuid` TEXT NOT NULL, `name` TEXT, `base_url` TEXT, `logo_url` TEXT, `support_url` TEXT, `settings` TEXT, PRIMARY KEY(`uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`uuid` TEXT NOT NULL, `cookie` TEXT, `token` TEXT, `email` TEXT, `full_name` TEXT, `avatar_url` TEXT, `roles` TEXT, `helper_engagement_type` TEXT, PRIMARY KEY(`uuid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same literal as the identity hash passed to
                // RoomOpenHelper below. A stored hash matching neither that one nor the legacy
                // hash makes Room refuse to open the file, so the two must change together with
                // the schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b0c2f1e9a7d4c3b8e6f0a1d2c3b4a59')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs on a destructive migration. Both entity tables go and createAllTables then
                // rebuilds them, while room_master_table is kept; the callbacks hear of it through
                // onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `companies`");
                db.execSQL("DROP TABLE IF EXISTS `users`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Reached only for a new file, right after createAllTables, so builder callbacks
                // can fill it. A file that is upgraded or just opened never gets here.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase and the tracker are set before the callbacks run, so a callback that
                // queries in onOpen finds them ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Companies are checked first and a mismatch returns at once, so users is checked
                // only when companies matches. The failure message names the table and entity.
                final RoomOpenHelper.ValidationResult _companies = validate(db, "companies", "model.Company",
                        "uuid", "name", "base_url", "logo_url", "support_url", "settings");
                if (!_companies.isValid) {
                    return _companies;
                }
                return validate(db, "users", "model.User", "uuid", "cookie", "token", "email",
                        "full_name", "avatar_url", "roles", "helper_engagement_type");
            }
        }, "5b0c2f1e9a7d4c3b8e6f0a1d2c3b4a59", "0f6e1d7c2b8a3f4e9d5c0b6a1f7e2d83");
        // The builder's helper factory makes the real helper under the builder's file name. A null
        // name, as Room.inMemoryDatabaseBuilder gives, opens an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /** Compares a table with its entity: TEXT columns, the first being the NOT NULL primary key. */
    private static RoomOpenHelper.ValidationResult validate(final SupportSQLiteDatabase db,
            final String table, final String entity, final String... columns) {
        // Each column is expected as TEXT with no default. Only index 0 is NOT NULL with
        // primary-key position 1. For users, uuid gets (not null, 1) and cookie gets (nullable,
        // 0).
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
        for (int i = 0; i < columns.length; i++) {
            _columns.put(columns[i], new TableInfo.Column(columns[i], "TEXT", i == 0, i == 0 ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // No foreign keys or indices are expected. TableInfo.read describes the table as it is in
        // the file, so an extra, missing, retyped or differently nullable column makes equals
        // fail.
        final TableInfo _info = new TableInfo(table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, table);
        if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers of the DAOs' observable queries are told when companies or users change. The
        // maps are empty because there are no views and no FTS shadow tables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "companies", "users");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both deletes share one transaction, so either both tables end up empty or, on
            // failure, neither changes.
            _db.execSQL("DELETE FROM `companies`");
            _db.execSQL("DELETE FROM `users`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction, a full WAL checkpoint writes the log into the file and VACUUM
            // shrinks it. VACUUM cannot run inside a transaction, so it is skipped while a
            // caller's outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public CompanyDao companyDao() {
        // Fast path without the lock. The check repeats inside synchronized, so two threads never
        // build two DAOs.
        if (_companyDao != null) {
            return _companyDao;
        } else {
            synchronized (this) {
                if (_companyDao == null) {
                    _companyDao = new CompanyDaoImpl(this);
                }
                return _companyDao;
            }
        }
    }

    @Override
    public UserDao userDao() {
        // Same double-checked pattern as companyDao, for the users DAO.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized (this) {
                if (_userDao == null) {
                    _userDao = new UserDaoImpl(this);
                }
                return _userDao;
            }
        }
    }
}
