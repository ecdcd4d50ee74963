package app.storage;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.Callable;

import c4.e_2;

import converters.JsonConverters;

import model.User;

import y3.f_2;
import y3.n;
import y3.p_2;
import y3.s_2;

/**
 * Reads and writes the users table; both readers return at most one row, as a User or null.
 */
public final class UserDaoImpl implements UserDao {
   public final n database;

   public final JsonConverters converters = new JsonConverters();

   public final f_2<User> insertionAdapter;

   public final s_2 deleteStatement;

   public UserDaoImpl(n database) {
      this.database = database;
      this.insertionAdapter = new f_2<User>(database) {
         @Override
         public String c() {
            // OR REPLACE makes a uniqueness conflict delete the old row instead of failing the
            // insert. Placeholders 1 to 8 follow this column order, with roles at 7 and
            // helper_engagement_type at 8, and the binds below must match.
            return "INSERT OR REPLACE INTO `users` (`uuid`,`cookie`,`token`,`email`,`full_name`,`avatar_url`,`roles`,`helper_engagement_type`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         public void e(e_2 statement, User value) {
            // Every field has a null branch and a value branch, so a null field never reaches q.
            if (value.uuid == null) {
               statement.A(1);
            } else {
               statement.q(1,value.uuid);
            }
            if (value.cookie == null) {
               statement.A(2);
            } else {
               statement.q(2,value.cookie);
            }
            if (value.token == null) {
               statement.A(3);
            } else {
               statement.q(3,value.token);
            }
            if (value.email == null) {
               statement.A(4);
            } else {
               statement.q(4,value.email);
            }
            if (value.fullName == null) {
               statement.A(5);
            } else {
               statement.q(5,value.fullName);
            }
            if (value.avatarUrl == null) {
               statement.A(6);
            } else {
               statement.q(6,value.avatarUrl);
            }
            // roles is stored as the string fromList returns; a null result takes the null branch.
            final String _tmp = converters.fromList(value.roles);
            if (_tmp == null) {
               statement.A(7);
            } else {
               statement.q(7,_tmp);
            }
            if (value.helperEngagementType == null) {
               statement.A(8);
            } else {
               statement.q(8,value.helperEngagementType);
            }
         }
      };
      this.deleteStatement = new s_2(database) {
         @Override
         public String c() {
            // With no WHERE clause, every user row is removed.
            final String _query = "DELETE FROM users";
            return _query;
         }
      };
   }

   @Override
   public void insertUser(final User user) {
      // m sits inside the try after f, so it is reached only when the insert returns normally; j
      // in finally runs either way.
      this.database.b();
      this.database.a();
      this.database.i();
      try {
         this.insertionAdapter.f(user);
         this.database.m();
      } finally {
         this.database.j();
      }
   }

   @Override
   public void deleteAll() {
      this.database.b();
      // stmt is taken before the try and given back to d in finally, even when u throws.
      final e_2 stmt = this.deleteStatement.a();
      this.database.a();
      this.database.i();
      try {
         stmt.u();
         this.database.m();
      } finally {
         this.database.j();
         this.deleteStatement.d(stmt);
      }
   }

   @Override
   public User getUser() {
      // LIMIT 1 has no ORDER BY, so with several rows SQLite decides which one comes back.
      final p_2 _statement = p_2.e("SELECT * FROM users LIMIT 1", 0);
      this.database.b();
      final Cursor _cursor = a4.c_2.a(this.database, _statement, false, null);
      try {
         final int _cursorIndexOfUuid = a4.b_2.a(_cursor, "uuid");
         final int _cursorIndexOfCookie = a4.b_2.a(_cursor, "cookie");
         final int _cursorIndexOfToken = a4.b_2.a(_cursor, "token");
         final int _cursorIndexOfEmail = a4.b_2.a(_cursor, "email");
         final int _cursorIndexOfFullName = a4.b_2.a(_cursor, "full_name");
         final int _cursorIndexOfAvatarUrl = a4.b_2.a(_cursor, "avatar_url");
         final int _cursorIndexOfRoles = a4.b_2.a(_cursor, "roles");
         final int _cursorIndexOfHelperEngagementType = a4.b_2.a(_cursor, "helper_engagement_type");
         final User _result;
         // An empty table gives null, not an exception.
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
            // toList is called even when the roles column is NULL, with a null argument.
            final List<String> _tmpRoles_1 = converters.toList(_tmpRoles);
            final String _tmpHelperEngagementType;
            if (_cursor.isNull(_cursorIndexOfHelperEngagementType)) {
               _tmpHelperEngagementType = null;
            } else {
               _tmpHelperEngagementType = _cursor.getString(_cursorIndexOfHelperEngagementType);
            }
            // The arguments follow the column order of the INSERT above.
            _result = new User(_tmpUuid,_tmpCookie,_tmpToken,_tmpEmail,_tmpFullName,_tmpAvatarUrl,_tmpRoles_1,_tmpHelperEngagementType);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         // Both cursor and statement are freed in finally, so a throwing converter doesn't leak
         // them.
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public LiveData<User> get() {
      // This statement serves every run of call below, so call's finally closes only the cursor
      // and the statement is released in finalize.
      final p_2 _statement = p_2.e("SELECT * FROM users LIMIT 1", 0);
      return database.e.b(new String[]{"users"}, false, new Callable<User>() {
         @Override
         public User call() {
            final Cursor _cursor = a4.c_2.a(database, _statement, false, null);
            try {
               final int _cursorIndexOfUuid = a4.b_2.a(_cursor, "uuid");
               final int _cursorIndexOfCookie = a4.b_2.a(_cursor, "cookie");
               final int _cursorIndexOfToken = a4.b_2.a(_cursor, "token");
               final int _cursorIndexOfEmail = a4.b_2.a(_cursor, "email");
               final int _cursorIndexOfFullName = a4.b_2.a(_cursor, "full_name");
               final int _cursorIndexOfAvatarUrl = a4.b_2.a(_cursor, "avatar_url");
               final int _cursorIndexOfRoles = a4.b_2.a(_cursor, "roles");
               final int _cursorIndexOfHelperEngagementType = a4.b_2.a(_cursor, "helper_engagement_type");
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
               return _result;
            } finally {
               _cursor.close();
            }
         }

         @Override
         protected void finalize() {
            // finalize runs only when the Callable is garbage-collected, at a time the JVM doesn't
            // guarantee.
            _statement.release();
         }
      });
   }
}
