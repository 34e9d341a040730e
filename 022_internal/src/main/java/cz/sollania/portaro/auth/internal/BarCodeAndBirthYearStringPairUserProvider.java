/*
 * Checks a login made of a bar code and a birth year. It looks up at most one user by bar code,
 * then accepts only a person whose stored birth date falls in the same year as the parsed second
 * string. Empty input fails validation. No match, an unparseable year or a different year all give
 * an empty result. A person with no birth date, or a user who is not a person, raises an
 * authentication exception instead.
 */
package cz.sollania.portaro.auth.internal;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.UserIsNotPersonAuthenticationException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BarCodeAndBirthYearStringPairUserProvider<CTX> implements StringPairUserProvider<CTX> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @Override
    public Optional<User> get(CTX ctx, String bc, String rokNarozeni) {
        FieldsNotFilledValidationException.throwIfNullOrEmpty(bc);
        FieldsNotFilledValidationException.throwIfNullOrEmpty(rokNarozeni);

        Optional<User> u = userSearchLoader.getMaxOne(StaticParamsModifier.ofNotEmpty(UserConstants.SearchParams.BAR_CODE, bc));
        if (u.isEmpty()) {
            return Optional.empty();
        }
        if (u.get() instanceof Person p) {
            if (p.getBirthDate() == null) {
                throw new AuthenticationException("Birth date not filled", Texts.ofMessageCoded("login.NeuvedenRokNarozeni"), 2);
            }

            try {
                // "1985" matches a birth date whose getYear() is 1985; a non-numeric value such as
                // "abc" throws here and ends in the empty result below, not in an exception.
                int rokNarozeniInt = Integer.parseInt(rokNarozeni);
                if (p.getBirthDate().getYear() == rokNarozeniInt) {
                    return Optional.of(p);
                }
            } catch (NumberFormatException e) {
            }

            return Optional.empty();
        }
        // Only reached when the bar code found a user that is not a Person.
        throw new UserIsNotPersonAuthenticationException("User is not person so cannot have birth date", Texts.ofNative("Uzivatel není fyzickou osobou, nemá rok narození"), 2);
    }
}
