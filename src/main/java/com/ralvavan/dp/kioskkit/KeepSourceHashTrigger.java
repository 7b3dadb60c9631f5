/*
 * Supplies SQL that installs and removes an SQLite trigger on Source. The trigger keeps the
 * previously stored download details when an update for the same zave_version arrives without a
 * url. KioskDatabaseHelper drops and recreates the trigger when it first builds the Source DAO.
 */
package com.ralvavan.dp.kioskkit;

class KeepSourceHashTrigger extends SqlStatements {

    private String triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getSetupSql() {


        // When zave_version is unchanged and the new url is NULL or empty, the trigger copies
        // hash, hash_ubih, url, file_size and zave_parts_byte_array back from the old row. A
        // changed version lets the new values stand, and so does a NULL version on either side,
        // because = with NULL is not true.
        String sql =
                "CREATE TRIGGER " + triggerName + " " +
                        "    AFTER UPDATE " +
                        "    ON Source " +
                        "    FOR EACH ROW " +
                        "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))" +
                        "    BEGIN " +
                        "        UPDATE Source " +
                        "        SET hash = OLD.hash," +
                        "            hash_ubih = OLD.hash_ubih," +
                        "            url = OLD.url," +
                        "            file_size = OLD.file_size," +
                        "            zave_parts_byte_array = OLD.zave_parts_byte_array" +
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
