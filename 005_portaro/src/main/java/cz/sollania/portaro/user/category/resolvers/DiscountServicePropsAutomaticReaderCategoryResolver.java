package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ResolvedReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A person with an approved discount of the given kind (user service property of the "discount"
 * service named by the discount, e.g. "student", with value true) gets the discount's category.
 */
@RequiredArgsConstructor
public class DiscountServicePropsAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    public static final String SERVICE_DISCOUNT = "discount";

    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> readerCategoryProvider;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final String discountName;

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        // the category is read only for a person with the discount (the retiree one is required where read)
        boolean approved = person.getId() != null && userServicePropertyHelper.getProperty(SERVICE_DISCOUNT, person.getId(), discountName)
                .map(Boolean::parseBoolean)
                .orElse(false);
        ReaderCategory discountCategory = approved ? readerCategoryProvider.getOn(ctx) : null;
        if (discountCategory == null || resolvedReaderCategory.is(discountCategory)) {
            return resolvedReaderCategory;
        }
        return ResolvedReaderCategory.newReaderCategory(discountCategory);
    }
}
