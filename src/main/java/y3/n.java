package y3;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

/**
 * Room's RoomDatabase under the short names that the DAOs in app.storage call: b() asserts that no
 * suspending transaction is open, a() that this is not the main thread, i() begins a transaction,
 * m() marks it successful and j() ends it; e is the invalidation tracker.
 */
@SuppressWarnings("deprecation")
public abstract class n extends RoomDatabase {
    public final Tracker e = new Tracker();

    public void a() {
        assertNotMainThread();
    }

    public void b() {
        assertNotSuspendingTransaction();
    }

    public void i() {
        beginTransaction();
    }

    public void m() {
        setTransactionSuccessful();
    }

    public void j() {
        endTransaction();
    }

    /** The invalidation tracker: b gives a LiveData that runs the callable again when a table changes. */
    public final class Tracker {
        public <T> LiveData<T> b(String[] tables, boolean inTransaction, Callable<T> computeFunction) {
            return getInvalidationTracker().createLiveData(tables, inTransaction, computeFunction);
        }
    }
}
