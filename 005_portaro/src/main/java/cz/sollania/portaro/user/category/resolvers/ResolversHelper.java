package cz.sollania.portaro.user.category.resolvers;

import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.user.Person;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.jspecify.annotations.Nullable;

@UtilityClass
public class ResolversHelper {

    /**
     * True when both are known and the age reached the limit; an unknown age or limit gives false.
     */
    public static boolean isOlderOrSameAsLimit(@Nullable Integer age, @Nullable Integer limit) {
        return age != null && limit != null && age >= limit;
    }

    /**
     * True when both are known and the age is below the limit; an unknown age or limit gives false.
     */
    public static boolean isYoungerThanLimit(@Nullable Integer age, @Nullable Integer limit) {
        return age != null && limit != null && age < limit;
    }

    public static @Nullable Integer age(@NonNull Person person) {
        return DateUtils.ageFromOrNull(person.getBirthDate());
    }
}
