/*
 * Stores and reads the company record in the Room table `companies` through one RoomDatabase
 * shared by every method. Writes use a reusable insert adapter or delete statement inside a
 * transaction, after checks that the caller is off the main thread and not inside a suspending
 * transaction. Both reads run `SELECT * FROM companies LIMIT 1` and map the first row, or return
 * null. getCompany does this once, while get wraps the same mapping in LiveData that reruns it
 * whenever the table changes. The settings map is written to its column as a string by
 * converters.fromMap and read back with converters.toMap.
 */
package app.storage;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Map;
import java.util.concurrent.Callable;

import converters.JsonConverters;

import model.Company;

public final class CompanyDaoImpl implements CompanyDao {
   /**
    * Held for the object's life; every statement, transaction and invalidation-tracker call below
    * goes through it.
    */
   public final RoomDatabase database;

   /**
    * One converter instance serves both directions, so the string fromMap writes is the same form
    * toMap is given on read.
    */
   public final JsonConverters converters = new JsonConverters();

   /**
    * Built once in the constructor, so each insertCompany call reuses its compiled INSERT rather
    * than preparing a new one.
    */
   public final EntityInsertionAdapter<Company> insertionAdapter;

   /**
    * Compiled once and lent out by acquire; deleteAll must hand it back with release.
    */
   public final SharedSQLiteStatement deleteStatement;

   public CompanyDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<Company>(database) {
         @Override
         public String createQuery() {
            // When the new row conflicts with an existing row's key, SQLite deletes that row and
            // inserts the new one instead of failing. The six placeholders line up with bind
            // indexes 1 to 6.
            return "INSERT OR REPLACE INTO `companies` (`uuid`,`name`,`base_url`,`logo_url`,`support_url`,`settings`) VALUES (?,?,?,?,?,?)";
         }

         // SQLite bind indexes start at 1, so index n fills the nth placeholder in createQuery.
         @Override
         public void bind(SupportSQLiteStatement statement, Company value) {
            // Every field has a null branch and a value branch, so a null field never reaches
            // bindString.
            if (value.uuid == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1,value.uuid);
            }
            if (value.name == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2,value.name);
            }
            if (value.baseUrl == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3,value.baseUrl);
            }
            if (value.logoUrl == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4,value.logoUrl);
            }
            if (value.supportUrl == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5,value.supportUrl);
            }
            // The settings map is turned into a string first; a null result binds SQL NULL, which
            // the nullable settings column accepts.
            String _tmp = converters.fromMap(value.settings);
            if (_tmp == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6,_tmp);
            }
         }
      };
      this.deleteStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM companies";
         }
      };
   }

   @Override
   public void insertCompany(final Company company) {
      // setTransactionSuccessful sits inside the try after insert, so it is reached only when the
      // insert returns normally; endTransaction in finally runs either way.
      this.database.assertNotSuspendingTransaction();
      // Room throws here if the call comes from the main thread, unless the database was built to
      // allow main-thread queries.
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.insertionAdapter.insert(company);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public void deleteAll() {
      this.database.assertNotSuspendingTransaction();
      // stmt is taken before the try and released in finally, even when executeUpdateDelete throws.
      final SupportSQLiteStatement stmt = this.deleteStatement.acquire();
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         // Removes all rows of companies. The row count it returns is not used, so an empty table
         // is not an error.
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteStatement.release(stmt);
      }
   }

   @Override
   public Company getCompany() {
      // The query has no bound arguments, hence 0. With no ORDER BY, SQLite chooses which row
      // LIMIT 1 keeps when several exist.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM companies LIMIT 1", 0);
      this.database.assertNotSuspendingTransaction();
      // false asks Room for no in-memory copy of the cursor, and null passes no cancellation
      // signal.
      final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
      try {
         // Indexes are looked up by name, so column order in SELECT * does not matter; a missing
         // column throws IllegalArgumentException instead of giving -1.
         final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
         final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
         final int _cursorIndexOfSupportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "support_url");
         final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
         final Company _result;
         // An empty table makes moveToFirst false, and the method returns null.
         if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            // Each column is tested with isNull so SQL NULL becomes Java null, the same rule bind
            // applies when writing.
            if (_cursor.isNull(_cursorIndexOfUuid)) {
               _tmpUuid = null;
            } else {
               _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
               _tmpName = null;
            } else {
               _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpBaseUrl;
            if (_cursor.isNull(_cursorIndexOfBaseUrl)) {
               _tmpBaseUrl = null;
            } else {
               _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
               _tmpLogoUrl = null;
            } else {
               _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpSupportUrl;
            if (_cursor.isNull(_cursorIndexOfSupportUrl)) {
               _tmpSupportUrl = null;
            } else {
               _tmpSupportUrl = _cursor.getString(_cursorIndexOfSupportUrl);
            }
            final String _tmpSettings;
            if (_cursor.isNull(_cursorIndexOfSettings)) {
               _tmpSettings = null;
            } else {
               _tmpSettings = _cursor.getString(_cursorIndexOfSettings);
            }
            // The raw string, which may be null, is handed to toMap; what comes back for null
            // depends on JsonConverters.
            final Map<String, Boolean> _tmpSettings_1 = converters.toMap(_tmpSettings);
            _result = new Company(_tmpUuid,_tmpName,_tmpBaseUrl,_tmpLogoUrl,_tmpSupportUrl,_tmpSettings_1);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         // The cursor and query are both released even when mapping throws. The query goes back to
         // Room's shared pool and must not be used afterward.
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public LiveData<Company> get() {
      // Acquired once here and reused by every run of call below, so it is not released after each
      // query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM companies LIMIT 1", 0);
      // Room reruns call whenever the companies table is invalidated while the LiveData has active
      // observers. false means the query is not wrapped in a transaction.
      return database.getInvalidationTracker().createLiveData(new String[]{"companies"}, false, new Callable<Company>() {
         @Override
         public Company call() {
            // call runs on Room's query executor rather than the observer's thread, and repeats
            // the getCompany mapping.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
               final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
               final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
               final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
               final int _cursorIndexOfSupportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "support_url");
               final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
               final Company _result;
               if (_cursor.moveToFirst()) {
                  final String _tmpUuid;
                  if (_cursor.isNull(_cursorIndexOfUuid)) {
                     _tmpUuid = null;
                  } else {
                     _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                  }
                  final String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                     _tmpName = null;
                  } else {
                     _tmpName = _cursor.getString(_cursorIndexOfName);
                  }
                  final String _tmpBaseUrl;
                  if (_cursor.isNull(_cursorIndexOfBaseUrl)) {
                     _tmpBaseUrl = null;
                  } else {
                     _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
                  }
                  final String _tmpLogoUrl;
                  if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                     _tmpLogoUrl = null;
                  } else {
                     _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                  }
                  final String _tmpSupportUrl;
                  if (_cursor.isNull(_cursorIndexOfSupportUrl)) {
                     _tmpSupportUrl = null;
                  } else {
                     _tmpSupportUrl = _cursor.getString(_cursorIndexOfSupportUrl);
                  }
                  final String _tmpSettings;
                  if (_cursor.isNull(_cursorIndexOfSettings)) {
                     _tmpSettings = null;
                  } else {
                     _tmpSettings = _cursor.getString(_cursorIndexOfSettings);
                  }
                  final Map<String, Boolean> _tmpSettings_1 = converters.toMap(_tmpSettings);
                  _result = new Company(_tmpUuid,_tmpName,_tmpBaseUrl,_tmpLogoUrl,_tmpSupportUrl,_tmpSettings_1);
               } else {
                  _result = null;
               }
               // A null result is delivered to observers as a null value when the table is empty.
               return _result;
            } finally {
               // Only the cursor closes here; the statement must survive for the next rerun.
               _cursor.close();
            }
         }

         @Override
         protected void finalize() {
            // The pooled statement is returned only when this callable is finalized, not when
            // observers stop.
            _statement.release();
         }
      });
   }
}
