package c4;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * A SupportSQLiteStatement under the short names that the DAOs call: A(index) binds null,
 * q(index, value) binds a string and u() runs an UPDATE or DELETE.
 */
public final class e_2 {
    public final SupportSQLiteStatement statement;

    public e_2(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    public void A(int index) {
        statement.bindNull(index);
    }

    public void q(int index, String value) {
        statement.bindString(index, value);
    }

    public int u() {
        return statement.executeUpdateDelete();
    }
}
