/*
 * Computes the fonds a user may pick when editing a record in a department. It starts from the
 * fonds the current authentication may edit there and keeps only the recordable ones. It then
 * narrows them by the optional authority-or-document criterion and by the optional root fond
 * subtree, skipping each filter when its argument is null.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.InclusionLoader;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class RecordEditationAvailableFondsResolver {

    @NonNull
    private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;

    @NonNull
    private final InclusionLoader<Fond> enabledFondInheritanceLoader;

    @NonNull
    public List<Fond> getFondsByRootFond(@Nullable Fond rootFond, @Nullable Boolean isForAuthority, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        List<Fond> fonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx);

        fonds = new ArrayList<>(Fond.filterRecordable(fonds));  // new instance in order to be able to modify the list in the next steps

        // (1) filter by is-for-authority/document criterion
        if (isForAuthority != null) {
            List<Fond> subkindedFonds = isForAuthority ? Fond.filterAuthorityFonds(fonds) : Fond.filterDocumentFonds(fonds);
            // retainAll intersects in place, so the result keeps the order of the list loaded for
            // the authentication.
            fonds.retainAll(subkindedFonds);
        }
        // (2) filter by properties of root fond
        if (rootFond != null) {
            // The subtree is the root fond plus the fonds it includes and its children, as the
            // enabled-inheritance loader resolves them. Intersecting means a root fond the user
            // cannot edit drops out as well.
            List<Fond> rootFondSubTree = enabledFondInheritanceLoader.getThisAndIncludedAndChildren(rootFond);
            fonds.retainAll(rootFondSubTree);
        }
        return fonds;
    }

}
