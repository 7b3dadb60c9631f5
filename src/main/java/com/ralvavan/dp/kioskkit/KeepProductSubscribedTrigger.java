/*
 * Supplies SQL that installs and removes an SQLite trigger that keeps a Product's isSubscribed
 * flag set once it has been set.
 */
package com.ralvavan.dp.kioskkit;

class KeepProductSubscribedTrigger extends SqlStatements {

    private String triggerName = "keepProductSubscribedValue";

    @Override
    public String getSetupSql() {
        // The trigger fires only when the old isSubscribed is not NULL. The bare isSubscribed in
        // SET reads the value just written, so an old value of 1 updated to 0 ends as 1, while an
        // old value of 0 updated to 1 becomes 1.
        String sql =
                "CREATE TRIGGER " + triggerName + " " +
                        "    AFTER UPDATE " +
                        "    ON Product " +
                        "    FOR EACH ROW " +
                        "    WHEN (OLD.isSubscribed IS NOT NULL)" +
                        "    BEGIN " +
                        "        UPDATE Product " +
                        "        SET isSubscribed = (OLD.isSubscribed OR isSubscribed)" +
                        "        WHERE id = OLD.id; " +
                        "    END;";

        return sql
                .trim()
                .replaceAll(" +", " ");
    }

    @Override
    public String getTeardownSql() {
        return
                "DROP TRIGGER IF EXISTS " + triggerName + ";";
    }
}
