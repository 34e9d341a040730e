package cz.sollania.portaro.user.edit.modifier;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.category.ReaderCategorySynchronizer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sets on the reader accounts of a saved person the category that the automatic rules choose.
 */
@RequiredArgsConstructor
public class PersonReaderCategoryContextualBeforeSaveModifier implements ContextualBeforeSaveModifier<Department> {

    @NonNull private final ReaderCategorySynchronizer readerCategorySynchronizer;

    @Override
    public void modify(@NonNull User user, @NonNull Department ctx) {
        if (user instanceof Person person) {
            readerCategorySynchronizer.synchronize(ctx, person);
        }
    }
}
