package y3;

import androidx.room.SharedSQLiteStatement;

import c4.e_2;

/**
 * Room's SharedSQLiteStatement under the short names that the DAOs call: c() gives the SQL, a()
 * acquires the statement and d(statement) releases it.
 */
public abstract class s_2 extends SharedSQLiteStatement {
    public s_2(n database) {
        super(database);
    }

    public abstract String c();

    @Override
    protected String createQuery() {
        return c();
    }

    public e_2 a() {
        return new e_2(acquire());
    }

    public void d(e_2 statement) {
        release(statement.statement);
    }
}
