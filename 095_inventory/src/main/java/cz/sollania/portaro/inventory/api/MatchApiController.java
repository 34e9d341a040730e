/*
 * Spring's conversion resolves the match from the path id before the method runs. MATCH_MANUAL_FIX
 * is then checked with that match as subject, and MatchEditor.setFound applies the fix and returns
 * the saved match.
 */
package cz.sollania.portaro.inventory.api;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.inventory.InventorySecurityActions;
import cz.sollania.portaro.inventory.Match;
import cz.sollania.portaro.inventory.MatchEditor;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Manual fix of an inventory match (exemplar found or not found).
 */
@RequestMapping("/api/inventory-matches")
@ResponseBody
@RequiredArgsConstructor
public class MatchApiController extends GenericApiController {

    @NonNull private final MatchEditor matchEditor;

    /**
     * The mapping is POST /api/inventory-matches/{id}/manual-fix, and found is a required boolean
     * request parameter.
     */
    @PostMapping("{id}/manual-fix")
    public Match manualFix(@PathVariable("id") Match match, @RequestParam("found") boolean found, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(InventorySecurityActions.MATCH_MANUAL_FIX, currentAuth, ctx, match);
        // setFound reloads the stored match of the same inventory and exemplar, so the fix works
        // on current data rather than on the converted path object.
        return matchEditor.setFound(match, found);
    }
}
