package a4;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.DBUtil;

import y3.n;
import y3.p_2;

/** Room's DBUtil under the short name that the DAOs call: a runs a query. */
public final class c_2 {
    private c_2() {
    }

    public static Cursor a(n database, p_2 query, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(database, query.query, maybeCopy, signal);
    }
}
