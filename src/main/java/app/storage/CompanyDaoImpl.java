package app.storage;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.Map;
import java.util.concurrent.Callable;

import c4.e_2;

import converters.JsonConverters;

import model.Company;

import y3.f_2;
import y3.n;
import y3.p_2;
import y3.s_2;

/**
 * Reads and writes the companies table; both readers return at most one row, as a Company or null.
 */
public final class CompanyDaoImpl implements CompanyDao {
   public final n database;

   public final JsonConverters converters = new JsonConverters();

   public final f_2<Company> insertionAdapter;

   public final s_2 deleteStatement;

   public CompanyDaoImpl(n database) {
      this.database = database;
      this.insertionAdapter = new f_2<Company>(database) {
         @Override
         public String c() {
            // OR REPLACE makes a uniqueness conflict delete the old row instead of failing the
            // insert. The six placeholders are numbered 1 to 6 in this column order, and the binds
            // below must follow it.
            return "INSERT OR REPLACE INTO `companies` (`uuid`,`name`,`base_url`,`logo_url`,`support_url`,`settings`) VALUES (?,?,?,?,?,?)";
         }

         @Override
         public void e(e_2 statement, Company value) {
            // Every field has a null branch and a value branch, so a null field never reaches q.
            if (value.uuid == null) {
               statement.A(1);
            } else {
               statement.q(1,value.uuid);
            }
            if (value.name == null) {
               statement.A(2);
            } else {
               statement.q(2,value.name);
            }
            if (value.baseUrl == null) {
               statement.A(3);
            } else {
               statement.q(3,value.baseUrl);
            }
            if (value.logoUrl == null) {
               statement.A(4);
            } else {
               statement.q(4,value.logoUrl);
            }
            if (value.supportUrl == null) {
               statement.A(5);
            } else {
               statement.q(5,value.supportUrl);
            }
            // settings is stored as the string fromMap returns; a null result takes the null
            // branch like any other field.
            String _tmp = converters.fromMap(value.settings);
            if (_tmp == null) {
               statement.A(6);
            } else {
               statement.q(6,_tmp);
            }
         }
      };
      this.deleteStatement = new s_2(database) {
         @Override
         public String c() {
            // With no WHERE clause, every row is removed.
            final String _query = "DELETE FROM companies";
            return _query;
         }
      };
   }

   @Override
   public void insertCompany(final Company company) {
      // m sits inside the try after f, so it is reached only when the insert returns normally; j
      // in finally runs either way.
      this.database.b();
      this.database.a();
      this.database.i();
      try {
         this.insertionAdapter.f(company);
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
   public Company getCompany() {
      // LIMIT 1 has no ORDER BY, so with several rows SQLite decides which one comes back.
      final p_2 _statement = p_2.e("SELECT * FROM companies LIMIT 1", 0);
      this.database.b();
      final Cursor _cursor = a4.c_2.a(this.database, _statement, false, null);
      try {
         final int _cursorIndexOfUuid = a4.b_2.a(_cursor, "uuid");
         final int _cursorIndexOfName = a4.b_2.a(_cursor, "name");
         final int _cursorIndexOfBaseUrl = a4.b_2.a(_cursor, "base_url");
         final int _cursorIndexOfLogoUrl = a4.b_2.a(_cursor, "logo_url");
         final int _cursorIndexOfSupportUrl = a4.b_2.a(_cursor, "support_url");
         final int _cursorIndexOfSettings = a4.b_2.a(_cursor, "settings");
         final Company _result;
         // An empty table gives null, not an exception.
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
            // toMap also receives null, for example for rows written before the settings column
            // was added.
            final Map<String, Boolean> _tmpSettings_1 = converters.toMap(_tmpSettings);
            _result = new Company(_tmpUuid,_tmpName,_tmpBaseUrl,_tmpLogoUrl,_tmpSupportUrl,_tmpSettings_1);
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
   public LiveData<Company> get() {
      // This statement serves every run of call below, so call's finally closes only the cursor
      // and the statement is released in finalize.
      final p_2 _statement = p_2.e("SELECT * FROM companies LIMIT 1", 0);
      return database.e.b(new String[]{"companies"}, false, new Callable<Company>() {
         @Override
         public Company call() {
            final Cursor _cursor = a4.c_2.a(database, _statement, false, null);
            try {
               final int _cursorIndexOfUuid = a4.b_2.a(_cursor, "uuid");
               final int _cursorIndexOfName = a4.b_2.a(_cursor, "name");
               final int _cursorIndexOfBaseUrl = a4.b_2.a(_cursor, "base_url");
               final int _cursorIndexOfLogoUrl = a4.b_2.a(_cursor, "logo_url");
               final int _cursorIndexOfSupportUrl = a4.b_2.a(_cursor, "support_url");
               final int _cursorIndexOfSettings = a4.b_2.a(_cursor, "settings");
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
