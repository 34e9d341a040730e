package cz.sollania.portaro.user.edit.modifier;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Where bar codes are generated automatically, a reader account of the full registration category
 * of a new person (the request's defaults have already given it the sequence's next bar code) or
 * without a bar code gets one from the department's custom bar code procedure.
 */
@RequiredArgsConstructor
public class CustomFullRegistrationBarCodeBeforeSaveModifier implements ContextualBeforeSaveModifier<Department> {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> autogenerateUserBarcode;
    @NonNull private final ContextualProvider<Department, ReaderCategory> fullRegistrationReaderCategoryProvider;
    @NonNull private final CustomFullRegistrationBarCodeProvider customFullRegistrationBarCodeProvider;

    @Override
    public void modify(@NonNull User user, @NonNull Department ctx) {
        if (!autogenerateUserBarcode.getOn(ctx)) {
            return;
        }
        ReaderCategory fullRegistrationCategory = fullRegistrationReaderCategoryProvider.getOn(ctx);
        if (fullRegistrationCategory == null) {
            return;
        }
        user.roleStream(ReaderRole.class)
                .filter(readerRole -> (readerRole.getBarCode() == null || !DataUtils.isPersisted(user)) && fullRegistrationCategory.equals(readerRole.getReaderCategory()))
                .forEach(readerRole -> readerRole.setBarCode(customFullRegistrationBarCodeProvider.getOn(ctx)));
    }
}
