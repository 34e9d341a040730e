/*
 * Exposes two HTTP endpoints under /api/clickhouse, each keyed by a table name taken from the
 * path. A POST rebuilds that table completely, and a GET returns its generated ClickHouse
 * definition. Both endpoints check their own security action against the current user and
 * department before doing any work.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_DEFINITION;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_SYNC;

@ResponseBody
@RequestMapping("/api/clickhouse")
@RequiredArgsConstructor
public class ClickhouseApiController {

    private final @NonNull SecurityManager securityManager;

    private final @NonNull WholeTableSynchronizer wholeTableSynchronizer;

    private final @NonNull ClickhouseSqlDefinitionGenerator clickhouseSqlDefinitionGenerator;

    @PostMapping("/sync/{table}")
    public ActionResponse sync(@PathVariable  @NonNull String table, @CurrentDepartment Department ctx, @NonNull UserAuthentication currentAuth) {
        // The permission check comes before the sync. A rejected caller therefore never reaches
        // the truncate inside synchronizeFull.
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_SYNC, currentAuth, ctx);
        // The whole rebuild runs inside the request. The ok response is returned only after
        // synchronizeFull finishes without throwing.
        wholeTableSynchronizer.synchronizeFull(table);
        return FinishedActionResponse.ok();
    }

    @GetMapping("/definition/{table}")
    public ResponseEntity<String> generateTableDefinition(@PathVariable @NonNull String table,
                                                          @CurrentDepartment Department ctx,
                                                          @NonNull UserAuthentication currentAuth) {
        // This endpoint uses a separate action from sync, so reading definitions can be granted to
        // a different set of users.
        securityManager.throwIfCannot(CLICKHOUSE_TABLE_DEFINITION, currentAuth, ctx);

        String sql = clickhouseSqlDefinitionGenerator.generate(table);

        // The SQL is sent as plain text, so the caller receives the raw definition string rather
        // than a serialized object.
        return ResponseEntity.ok()
                .contentType(MediaType.TEXT_PLAIN)
                .body(sql);
    }

}
