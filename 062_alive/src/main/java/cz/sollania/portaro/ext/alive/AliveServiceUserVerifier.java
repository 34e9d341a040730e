/*
 * Verifies a person against the Alive service and maps the reply to an AliveVerificationResult: a
 * verified student for an ISIC card, a verified teacher for an ITIC card, not valid, or failed
 * with a reason. The two-argument form takes the card number from the person's stored ISIC cards.
 * The three-argument form sends the card number it is given, so a number not stored on the person
 * can be checked.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerificationResult;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyCardType;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyRequest;
import cz.sollania.portaro.ext.alive.datatypes.FailedVerification;
import cz.sollania.portaro.ext.alive.datatypes.NotValidAliveUser;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedStudent;
import cz.sollania.portaro.ext.alive.datatypes.VerifiedTeacher;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.contact.Contact;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Slf4j
public class AliveServiceUserVerifier {

    @NonNull
    DynamicDepartmentedAliveClient aliveClient;
    @NonNull
    ContextualProvider<Department, @NonNull Integer> discountIdProvider;


    public AliveVerificationResult verify(Department ctx, Person person) {
        var isicCards = person.isicCards();
        // With no stored card, no remote call is made and the result is not valid.
        if (isicCards.isEmpty()) {
            return new NotValidAliveUser();
        }
        // More than one stored card is handed to DataUtils.requireSingle rather than picking one.
        var isic = DataUtils.requireSingle(isicCards, Contact.class, "ISIC or ITIC card");
        return verify(ctx, person, isic.getValue());
    }

    public AliveVerificationResult verify(Department ctx, Person person, String newIsic) {
        var verify = aliveClient.verify(ctx, new AliveVerifyRequest(
                discountIdProvider.getOn(ctx),
                newIsic,
                getCardHolderName(person)
        ));
        // Logged only after the client returns; an exception from the call propagates without this
        // log line.
        log.info("Successfully send alive verification request for user ({}) with response: {}", person, verify);

        // The switch expression has no default, so SUCCESSFUL and FAILED are all the result's
        // constants. A success without a card type makes Assert.state throw IllegalStateException.
        // Any card type other than ISIC or ITIC gives not valid.
        return switch (verify.result()) {
            case SUCCESSFUL -> {
                Assert.state(verify.cardType() != null, "Card type must be not null");

                yield verify.cardType().equals(AliveVerifyCardType.ISIC)
                        ? new VerifiedStudent(verify.id())
                        : verify.cardType().equals(AliveVerifyCardType.ITIC)
                        ? new VerifiedTeacher(verify.id())
                        : new NotValidAliveUser();
            }
            case FAILED -> new FailedVerification(verify.reason());
        };
    }

    /**
     * Sends the first and last name joined by a single space as the card holder name.
     */
    private @NonNull String getCardHolderName(Person person) {
        return person.getFirstName() + " " + person.getLastName();
    }


}
