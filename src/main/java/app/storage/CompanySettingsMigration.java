/*
 * Upgrades schema version 1 to 2 by adding a nullable text column `settings` to `companies`.
 */
package app.storage;

public class CompanySettingsMigration extends androidx.room.migration.Migration {
    public CompanySettingsMigration() {
        super(1, 2);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `companies` ADD COLUMN `settings` TEXT DEFAULT NULL");
    }
}
