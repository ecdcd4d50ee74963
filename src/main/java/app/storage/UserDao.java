/*
 * Declares single-user reads, direct or as LiveData, an insert and delete-all.
 */
package app.storage;

import androidx.lifecycle.LiveData;

import model.User;

public interface UserDao {
    User getUser();

    LiveData<User> get();

    void insertUser(User user);

    void deleteAll();
}
