/*
 * Moves the schema from version 18 to 19, adding a non-null WorkSpec stop_reason column that
 * defaults to -256.
 */
package unnamed;

public final class WorkSpecStopReasonMigration extends DatabaseMigration {
    public WorkSpecStopReasonMigration() {
        super(18, 19);
    }

    @Override
    public void migrate(SqlDatabase sqlDatabase) {
        sqlDatabase.executeStatement("ALTER TABLE `WorkSpec` ADD COLUMN `stop_reason` INTEGER NOT NULL DEFAULT -256");
    }
}
