/*
 * Supplies SQL that installs and removes an SQLite trigger on the Issue table, so that an update
 * can neither clear a read flag nor move a read date back.
 */
package com.ralvavan.dp.kioskkit;

class KeepOldReadValuesTrigger extends SqlStatements {

    private static String triggerName = "keepOldReadValues";

    @Override
    public String getSetupSql() {
        // After an update where the old or the new row is marked read, the row is rewritten with
        // read set to OLD OR NEW and readDate set to the later of the two dates, which is NULL
        // only when both are NULL. For example, an old row with read=1 and readDate=100, updated
        // with read=0 and readDate=NULL, ends as read=1 and readDate=100.
        String sql =
                "CREATE TRIGGER " + triggerName + " " +
                        "    AFTER UPDATE " +
                        "    ON Issue " +
                        "    FOR EACH ROW " +
                        "    WHEN (NEW.read OR OLD.read)" +
                        "    BEGIN " +
                        "        UPDATE Issue " +
                        "        SET " +
                        "            read = (OLD.read OR NEW.read), " +
                        "            readDate = (" +
                        "                CASE" +
                        "                    WHEN (OLD.readDate IS NULL AND NEW.readDate IS NULL) " +
                        "                    THEN NULL " +
                        "                    ELSE MAX(COALESCE(OLD.readDate, 0), COALESCE(NEW.readDate, 0)) " +
                        "                END) " +
                        "        WHERE id = OLD.id; " +
                        "    END;";

        // Runs of spaces left by the indented concatenation are squeezed into one. This statement
        // has no string literals for that to alter.
        return sql
                .trim()
                .replaceAll(" +", " ");

    }

    @Override
    public String getTeardownSql() {
        // IF EXISTS makes the drop a no-op when the trigger isn't installed.
        return
                "DROP TRIGGER IF EXISTS " + triggerName + ";";
    }
}
