/*
 * Brings the reader category of every reader role a person holds on a department up to date with
 * the automatic resolver. Each role is passed separately: the resolver starts from that role's
 * current category, and the result is written back through the role's setter only when it is a
 * real change. The boolean result tells the caller whether any role object was modified.
 */
package cz.sollania.portaro.user.category;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Sets on each reader account of the person on the department the category that the automatic
 * resolvers choose.
 */
@Slf4j
@RequiredArgsConstructor
public class ReaderCategorySynchronizer {

    /**
     * Resolver whose result decides each role's category; it receives the department and the
     * person along with the current category.
     */
    @NonNull private final AutomaticReaderCategoryResolver automaticReaderCategoryResolver;

    /**
     * @return true when a category of some reader account changed
     */
    public boolean synchronize(@NonNull Department ctx, @NonNull Person person) {
        // With no reader role on the department, the loop body never runs and false is returned.
        List<ReaderRole> readerRoles = person.roleStreamOn(ReaderRole.class, ctx).toList();
        boolean anyChanged = false;
        for (ReaderRole readerRole : readerRoles) {
            // Each role starts its own resolution from its current category, wrapped as unchanged
            // and unfinished.
            ResolvedReaderCategory resolved = automaticReaderCategoryResolver.resolve(ResolvedReaderCategory.current(readerRole.getReaderCategory()), ctx, person);
            // A write needs all three checks: changed set, a non-null category, and a different
            // id. A resolver that re-picks the current category (same id) causes no write. A role
            // with no category and a chosen one (is gives false on null) is written.
            if (resolved.changed() && resolved.readerCategory() != null && !resolved.is(readerRole.getReaderCategory())) {
                log.info("Changing reader category of user {} from {} to {}", person.getId(), readerRole.getReaderCategory(), resolved.readerCategory());
                readerRole.setReaderCategory(resolved.readerCategory());
                anyChanged = true;
            }
        }
        return anyChanged;
    }
}
