/*
 * Exposes HTTP endpoints under /api/clickhouse for syncing, rebuilding and describing ClickHouse
 * tables, each addressed by a table name from the path. Every handler first asks the
 * SecurityManager to reject the caller for the current department and only then delegates to one
 * collaborator. The collaborators arrive through the generated constructor and are wired by
 * ClickhouseConfig.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_DEFINITION;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_SYNC;
import static lombok.AccessLevel.PRIVATE;

@ResponseBody
@RequestMapping("/api/clickhouse")
@AllArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class ClickhouseApiController {

    @NonNull SecurityManager securityManager;
    @NonNull ClickhouseWholeTableSynchronizer clickhouseWholeTableSynchronizer;
    @NonNull ClickhouseSqlDefinitionGenerator clickhouseSqlDefinitionGenerator;
    @NonNull ClickhouseRebuilder clickhouseRebuilder;

    /**
     * Reloads every record belonging to the named table into ClickHouse and returns a plain
     * finished response once the synchronizer returns.
     */
    @PostMapping("/sync/{table}")
    public ActionResponse sync(@PathVariable @NonNull String table, @CurrentDepartment Department ctx, @NonNull
    UserAuthentication currentAuth) {
        // Runs before any work, so a caller without the sync permission causes no ClickHouse
        // traffic at all.
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_SYNC, currentAuth, ctx);
        clickhouseWholeTableSynchronizer.synchronizeFull(table);
        return FinishedActionResponse.ok();
    }

    /**
     * Generates the CREATE TABLE statement for the named table without executing it, so an
     * administrator can inspect the DDL.
     */
    @GetMapping("/definition/{table}")
    public ResponseEntity<String> generateTableDefinition(@PathVariable @NonNull String table, @CurrentDepartment
    Department ctx, @NonNull
                                                          UserAuthentication currentAuth) {
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_DEFINITION, currentAuth, ctx);
        String sql = clickhouseSqlDefinitionGenerator.generate(table);
        // Sent as text/plain so the SQL reaches the client verbatim rather than as a JSON-encoded
        // string.
        return ResponseEntity.ok()
                .contentType(MediaType.TEXT_PLAIN)
                .body(sql);
    }

    /**
     * Drops, recreates and refills one table; it is guarded by the same permission as a plain sync
     * rather than a separate one.
     */
    @PostMapping("/rebuild/{table}")
    public ActionResponse rebuild(@PathVariable @NonNull String table, @CurrentDepartment Department ctx, @NonNull
    UserAuthentication currentAuth) {
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_SYNC, currentAuth, ctx);
        clickhouseRebuilder.rebuild(table);
        return FinishedActionResponse.ok();
    }

    /**
     * Spring prefers this literal path over the /rebuild/{table} pattern, so a POST to
     * /rebuild/all always reaches this method and never rebuilds a table named "all".
     */
    @PostMapping("/rebuild/all")
    public ActionResponse rebuildAll(@CurrentDepartment Department ctx, @NonNull UserAuthentication currentAuth) {
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_SYNC, currentAuth, ctx);
        clickhouseRebuilder.rebuildAll();
        return FinishedActionResponse.ok();
    }
}
