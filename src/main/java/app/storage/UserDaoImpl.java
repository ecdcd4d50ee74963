/*
 * Stores and reads the user record in the Room table `users`, whose eight columns hold uuid,
 * cookie, token, email, full name, avatar URL, roles and helper engagement type. All methods share
 * one RoomDatabase, one converter, a reusable insert adapter and a reusable delete statement.
 * insertUser and deleteAll run inside a transaction after checking that the caller is off the main
 * thread and not inside a suspending transaction. getUser and get both map the first row of
 * `SELECT * FROM users LIMIT 1`, or give null. get wraps that mapping in LiveData that reruns on
 * every change to the table. The roles list becomes a string through converters.fromList on write
 * and comes back through converters.toList on read.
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

import java.util.List;
import java.util.concurrent.Callable;

import converters.JsonConverters;

import model.User;

public final class UserDaoImpl implements UserDao {
   /**
    * Held for the object's life; statements, transactions and the invalidation tracker all come
    * from it.
    */
   public final RoomDatabase database;

   /**
    * The same converter writes roles with fromList and reads them with toList, keeping both
    * directions in one format.
    */
   public final JsonConverters converters = new JsonConverters();

   /**
    * Created once, so every insertUser reuses one compiled INSERT statement.
    */
   public final EntityInsertionAdapter<User> insertionAdapter;

   /**
    * Compiled once; each deleteAll borrows it with acquire and must return it with release.
    */
   public final SharedSQLiteStatement deleteStatement;

   public UserDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
         @Override
         public String createQuery() {
            // A row whose key conflicts with the new one is deleted and replaced instead of the
            // insert failing. The eight placeholders match bind indexes 1 to 8 in the order
            // listed.
            return "INSERT OR REPLACE INTO `users` (`uuid`,`cookie`,`token`,`email`,`full_name`,`avatar_url`,`roles`,`helper_engagement_type`) VALUES (?,?,?,?,?,?,?,?)";
         }

         // Bind indexes count from 1 and follow the column list in createQuery.
         @Override
         public void bind(SupportSQLiteStatement statement, User value) {
            // Every field has a null branch and a value branch, so a null field never reaches
            // bindString.
            if (value.uuid == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1,value.uuid);
            }
            if (value.cookie == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2,value.cookie);
            }
            if (value.token == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3,value.token);
            }
            if (value.email == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4,value.email);
            }
            if (value.fullName == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5,value.fullName);
            }
            if (value.avatarUrl == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6,value.avatarUrl);
            }
            // The roles list is turned into a string before binding; a null result is stored as
            // SQL NULL.
            final String _tmp = converters.fromList(value.roles);
            if (_tmp == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7,_tmp);
            }
            if (value.helperEngagementType == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8,value.helperEngagementType);
            }
         }
      };
      this.deleteStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM users";
         }
      };
   }

   @Override
   public void insertUser(final User user) {
      // setTransactionSuccessful sits inside the try after insert, so it is reached only when the
      // insert returns normally; endTransaction in finally runs either way.
      this.database.assertNotSuspendingTransaction();
      // Room throws here when called on the main thread, unless main-thread queries were enabled
      // for this database.
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.insertionAdapter.insert(user);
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
         // Deletes every row of users; the returned count is ignored, so an already empty table is
         // fine.
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteStatement.release(stmt);
      }
   }

   @Override
   public User getUser() {
      // Zero bound arguments. Without ORDER BY, SQLite decides which row survives LIMIT 1 when the
      // table holds more than one.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users LIMIT 1", 0);
      this.database.assertNotSuspendingTransaction();
      // false requests no in-memory copy of the cursor, and null means no cancellation signal.
      final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
      try {
         // Columns are found by name, so SELECT * order is irrelevant; an absent column throws
         // IllegalArgumentException.
         final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
         final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "cookie");
         final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
         final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
         final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
         final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
         final int _cursorIndexOfRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "roles");
         final int _cursorIndexOfHelperEngagementType = CursorUtil.getColumnIndexOrThrow(_cursor, "helper_engagement_type");
         final User _result;
         // With no rows, moveToFirst is false and null is returned.
         if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            // Every column goes through isNull first, so SQL NULL comes back as Java null,
            // matching the null branches in bind.
            if (_cursor.isNull(_cursorIndexOfUuid)) {
               _tmpUuid = null;
            } else {
               _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpCookie;
            if (_cursor.isNull(_cursorIndexOfCookie)) {
               _tmpCookie = null;
            } else {
               _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
               _tmpToken = null;
            } else {
               _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
               _tmpEmail = null;
            } else {
               _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpFullName;
            if (_cursor.isNull(_cursorIndexOfFullName)) {
               _tmpFullName = null;
            } else {
               _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            }
            final String _tmpAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
               _tmpAvatarUrl = null;
            } else {
               _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            }
            final String _tmpRoles;
            if (_cursor.isNull(_cursorIndexOfRoles)) {
               _tmpRoles = null;
            } else {
               _tmpRoles = _cursor.getString(_cursorIndexOfRoles);
            }
            // toMap's counterpart for lists; it receives the raw string, possibly null, and its
            // result for null is up to JsonConverters.
            final List<String> _tmpRoles_1 = converters.toList(_tmpRoles);
            final String _tmpHelperEngagementType;
            if (_cursor.isNull(_cursorIndexOfHelperEngagementType)) {
               _tmpHelperEngagementType = null;
            } else {
               _tmpHelperEngagementType = _cursor.getString(_cursorIndexOfHelperEngagementType);
            }
            // Constructor arguments follow the column order of the INSERT, with roles already
            // converted to a list.
            _result = new User(_tmpUuid,_tmpCookie,_tmpToken,_tmpEmail,_tmpFullName,_tmpAvatarUrl,_tmpRoles_1,_tmpHelperEngagementType);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         // Both the cursor and the pooled query are released even if mapping throws; the query
         // must not be reused after release.
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public LiveData<User> get() {
      // Acquired once and reused by every rerun of call, so it is held until finalize instead of
      // released per query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users LIMIT 1", 0);
      // Room reruns call whenever the users table is invalidated while observers are active; false
      // runs the query outside a transaction.
      return database.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<User>() {
         @Override
         public User call() {
            // call runs on Room's query executor and repeats the getUser mapping against the
            // shared statement.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
               final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "cookie");
               final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
               final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
               final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
               final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
               final int _cursorIndexOfRoles = CursorUtil.getColumnIndexOrThrow(_cursor, "roles");
               final int _cursorIndexOfHelperEngagementType = CursorUtil.getColumnIndexOrThrow(_cursor, "helper_engagement_type");
               final User _result;
               if (_cursor.moveToFirst()) {
                  final String _tmpUuid;
                  if (_cursor.isNull(_cursorIndexOfUuid)) {
                     _tmpUuid = null;
                  } else {
                     _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                  }
                  final String _tmpCookie;
                  if (_cursor.isNull(_cursorIndexOfCookie)) {
                     _tmpCookie = null;
                  } else {
                     _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
                  }
                  final String _tmpToken;
                  if (_cursor.isNull(_cursorIndexOfToken)) {
                     _tmpToken = null;
                  } else {
                     _tmpToken = _cursor.getString(_cursorIndexOfToken);
                  }
                  final String _tmpEmail;
                  if (_cursor.isNull(_cursorIndexOfEmail)) {
                     _tmpEmail = null;
                  } else {
                     _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                  }
                  final String _tmpFullName;
                  if (_cursor.isNull(_cursorIndexOfFullName)) {
                     _tmpFullName = null;
                  } else {
                     _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                  }
                  final String _tmpAvatarUrl;
                  if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                     _tmpAvatarUrl = null;
                  } else {
                     _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                  }
                  final String _tmpRoles;
                  if (_cursor.isNull(_cursorIndexOfRoles)) {
                     _tmpRoles = null;
                  } else {
                     _tmpRoles = _cursor.getString(_cursorIndexOfRoles);
                  }
                  final List<String> _tmpRoles_1 = converters.toList(_tmpRoles);
                  final String _tmpHelperEngagementType;
                  if (_cursor.isNull(_cursorIndexOfHelperEngagementType)) {
                     _tmpHelperEngagementType = null;
                  } else {
                     _tmpHelperEngagementType = _cursor.getString(_cursorIndexOfHelperEngagementType);
                  }
                  _result = new User(_tmpUuid,_tmpCookie,_tmpToken,_tmpEmail,_tmpFullName,_tmpAvatarUrl,_tmpRoles_1,_tmpHelperEngagementType);
               } else {
                  _result = null;
               }
               // Observers receive null when the table is empty.
               return _result;
            } finally {
               // The cursor is closed after each run, while the statement is kept for the next
               // one.
               _cursor.close();
            }
         }

         @Override
         protected void finalize() {
            // The pooled statement goes back only when this callable is finalized.
            _statement.release();
         }
      });
   }
}
