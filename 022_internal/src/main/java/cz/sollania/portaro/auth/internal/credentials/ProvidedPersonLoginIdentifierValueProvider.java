/*
 * Finds the identifier a user logs in with. Users that are not a Person yield their username. For
 * a Person, the department's configured login ways are tried in order. The first property of each
 * way is mapped to a value from the person or from their reader role on that department, and the
 * first non-null value wins.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.registration.PersonLoginIdentifierValueProvider;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@AllArgsConstructor
public class ProvidedPersonLoginIdentifierValueProvider implements PersonLoginIdentifierValueProvider{

    /**
     * Supplies the ordered list of login ways for each department, and that order decides which
     * identifier is returned.
     */
    @NonNull
    private final ContextualProvider<Department, List<InternalLoginCredentialsProperties>> userInternalLoginCredentialsProvider;

    @Override
    public Optional<String> getFirstLoginWayIdentifierValue(Department currentDepartment, User user) {
        if (user instanceof Person) {
            return getPersonFirstLoginWayIdentifierValue(currentDepartment, (Person) user);
        }
        return Optional.ofNullable(user.getUsername());
    }

    /**
     * Example: with ways whose first properties are "BC" and then "Email", a person with no reader
     * role on the department gets a null barcode, which is skipped, so the email is returned. An
     * empty list gives an empty Optional.
     */
    private Optional<String> getPersonFirstLoginWayIdentifierValue(Department currentDepartment, Person user) {
        List<InternalLoginCredentialsProperties> loginWays = userInternalLoginCredentialsProvider.getOn(currentDepartment);
        return loginWays.stream()
                .map(InternalLoginCredentialsProperties::getFirstProperty)
                .map(firstLoginProperty->getPropertyValue(currentDepartment, user, firstLoginProperty))
                .filter(Objects::nonNull)
                .findFirst();
    }

    @Nullable
    private String getPropertyValue(Department currentDepartment, Person user, String firstLoginProperty) {
        return switch(firstLoginProperty) {
            // Both names resolve to the plain username; no check digit is trimmed here.
            case "Username", "UsernameTrimmingEAN8CheckDigit"-> user.getUsername();
            // Only the first reader role on the department is used; having no such role yields
            // null, so the next login way is tried.
            case "BC"-> user.roleStreamOn(ReaderRole.class, currentDepartment)
                    .map(ReaderRole::getBarCode)
                    .findFirst()
                    .orElse(null);
            case "CN"-> user.roleStreamOn(ReaderRole.class, currentDepartment)
                    .map(ReaderRole::getCardNumber)
                    .findFirst()
                    .orElse(null);
            case "LastName"-> user.getLastName();
            case "Email"-> user.getEmail();
            // Unknown property names yield null and are dropped by the caller's nonNull filter.
            default-> null;
        };
    }
}
