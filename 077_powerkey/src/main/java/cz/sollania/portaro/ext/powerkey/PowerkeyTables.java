/*
 * Names of the database view and columns the attendance loader reads, and the row type they map
 * to.
 */
package cz.sollania.portaro.ext.powerkey;

import lombok.NonNull;

public class PowerkeyTables {

    public static class ViewKontaDen {

        public static final String VIEW         = "view_konta_den";

        public static final String OS_CISLO     = "os_cislo";
        public static final String DEN          = "den";
        public static final String KONTO_ID     = "konto_id";
        public static final String HODNOTA_MINUTY = "hodnota_minuty";

        /**
         * Filled by Spring's DataClassRowMapper, which matches columns to components by name with
         * underscores turned into camel case, so os_cislo fills osCislo. Renaming a component or a
         * column constant breaks this mapping.
         */
        public record Row (
                @NonNull String osCislo,
                @NonNull Integer den,
                @NonNull Integer kontoId,
                @NonNull Integer hodnotaMinuty) {}
    }
}
