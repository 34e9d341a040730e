package cz.sollania.portaro.record.export.exportable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Označuje typ ({@link ExportableRecord}), do kterého se převádí záznamy pro export (např. do ClickHouse).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Exportable {
}
