package y3;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import c4.e_2;

/**
 * Room's EntityInsertionAdapter under the short names that the DAOs call: c() gives the SQL, e(statement,
 * value) binds a value and f(value) inserts it.
 */
public abstract class f_2<T> extends EntityInsertionAdapter<T> {
    public f_2(n database) {
        super(database);
    }

    public abstract String c();

    public abstract void e(e_2 statement, T value);

    public final void f(T value) {
        insert(value);
    }

    @Override
    protected String createQuery() {
        return c();
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, T value) {
        e(new e_2(statement), value);
    }
}
