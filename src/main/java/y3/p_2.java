package y3;

import androidx.room.RoomSQLiteQuery;

/**
 * Room's RoomSQLiteQuery, which is final, wrapped under the short names that the DAOs call: e(sql,
 * argCount) acquires a query from Room's pool and release() gives it back.
 */
public final class p_2 {
    public final RoomSQLiteQuery query;

    private p_2(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static p_2 e(String sql, int argCount) {
        return new p_2(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void release() {
        query.release();
    }
}
