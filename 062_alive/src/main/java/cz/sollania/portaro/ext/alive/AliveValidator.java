/*
 * Checks an ISIC value typed into a form for a particular user. An empty value counts as valid.
 * Otherwise the request id is parsed as an integer user id, that user is loaded and required to be
 * a person, and the Alive verifier's result is turned into a Validity of kind "format" for the
 * same field.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.FailedVerification;
import cz.sollania.portaro.ext.alive.datatypes.NotValidAliveUser;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedStudent;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedTeacher;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class AliveValidator {

    @NonNull
    private final ByIdLoadable<User, Integer> userLoader;

    @NonNull
    private final AliveServiceUserVerifier aliveServiceUserVerifier;

    public Validity validateUser(
            Department ctx,
            RemoteValidationRequest<String> remoteValidationRequest
    ) {
        // Returning early on empty input keeps the field optional and skips the id checks and the
        // remote verification.
        if (StringUtil.isNullOrEmpty(remoteValidationRequest.value())) {
            return Validity.ofEmptyAsValid(remoteValidationRequest.fieldName());
        }
        // Assert.state throws IllegalStateException when the id is missing or does not parse as an
        // integer.
        Assert.state(remoteValidationRequest.id() != null, "Id is required");
        Assert.state(
                StringToIntegerConverter.isValidInteger(remoteValidationRequest.id()),
                "Id must be string"
        );

        Person person = Person
                .requireUserIsPerson(userLoader.getById(StringToIntegerConverter.parse(remoteValidationRequest.id())));

        String isic = remoteValidationRequest.value();

        // Verified students and verified teachers are both accepted. An unregistered card gets a
        // fixed native message, and a failed verification passes on its own reason text.
        return
                switch (
                        aliveServiceUserVerifier.verify(ctx, person, isic)
                ) {
                    case NotValidAliveUser userNotAliveRegistered ->
                            new Validity(remoteValidationRequest.fieldName(), "format", false, Texts.ofNative("Card is not ISIC or ITIC."));
                    case VerifiedStudent verifiedStudent ->
                            new Validity(remoteValidationRequest.fieldName(), "format", true, Texts.ofEmpty());
                    case VerifiedTeacher verifiedTeacher ->
                            new Validity(remoteValidationRequest.fieldName(), "format", true, Texts.ofEmpty());
                    case FailedVerification failedVerification ->
                            new Validity(remoteValidationRequest.fieldName(), "format", false, failedVerification.reason().getText());
                };

    }

}
