package app.storage;

public class CompanySettingsMigration extends z3.b_2 {
    public CompanySettingsMigration() {
        super(1, 2);
    }

    @Override
    public void a(c4.a_2 database) {
        // Existing rows get NULL settings, which the DAOs hand to converters.toMap.
        database.p("ALTER TABLE `companies` ADD COLUMN `settings` TEXT DEFAULT NULL");
    }
}
