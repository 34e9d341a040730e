/*
 * Declares the two subject-less security actions that guard the ClickHouse endpoints.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.security.Action;

public class ClickhouseAuthSecurityActions {

    public static final Action<Void> CLICKHOUSE_TABLE_SYNC = Action.withoutSubject("ClickhouseTableSync");
    public static final Action<Void> CLICKHOUSE_TABLE_DEFINITION = Action.withoutSubject("ClickhouseTableDefinition");
}
