/*
 * Merges person data into an existing Person by building a fresh edit command that carries only
 * the permitted fields, then applying it through a user editation of the target. The SourcedUser
 * variant converts the source user into a command, attributing its data to the source's
 * SourceOfData, and then takes the command path. On the command path the target is checked to be a
 * Person and validated first. The department's trusted props then decide which groups of personal
 * fields are copied. A field in no permitted group is never set on the merged command.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.merge.UserMerger;

import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Slouci data osoby (z jineho uzivatele nebo od poskytovatele identity) do cilove osoby. Prevezmou
 * se vzdy vlastnosti u sluzeb, stav uctu MojeID a identifikacni udaje (identityFields, napr. "openidId",
 * "username"); osobni udaje jen ty, kterym oddeleni veri (trustedProps: JMENO_PRIJMENI (vc. titulu),
 * ADRESA, EMAIL, TELEFON, DAT_NAR, GENDER, ID_CARDS, PAYMENT_ACCOUNTS, BIRTH_NUMBERS).
 */
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class PersonMerger implements UserMerger<Department> {

    /**
     * Only the entries "openidId" and "username" are checked below, so any other entry has no
     * effect on the merge.
     */
    @NonNull Set<String> identityFields;
    /**
     * Looked up on every merge for the department passed in, giving the keys of the field groups
     * that may be copied.
     */
    @NonNull ContextualProvider<Department, List<String>> trustedPropsProvider;
    @NonNull Validator<PersonEditationCommand, Person> validator;
    @NonNull UserEditationCommandConverter userEditationCommandConverter;
    @NonNull UserEditationFactory userEditationFactory;

    /**
     * Data zdrojove osoby se pripisou zdroji zdrojoveho uzivatele.
     */
    @Override
    public User merge(Department ctx, UserAuthentication currentAuth, SourcedUser source, User target) {
        PersonEditationCommand command = new PersonEditationCommand();
        // requireUserIsPerson throws IllegalArgumentException when the source user is not a
        // Person, so a non-person source never reaches the command path.
        userEditationCommandConverter.fillPerson(command, Person.requireUserIsPerson(source.getUser()), source.getSourceOfData());
        return merge(ctx, currentAuth, command, target);
    }

    /**
     * Validator muze slouceni odmitnout (vyjimkou) drive, nez se cokoli zmeni.
     */
    @Override
    public User merge(Department ctx, UserAuthentication currentAuth, PersonEditationCommand source, User target) {
        // A non-person target fails here with IllegalArgumentException, before the validator runs
        // and before anything is copied.
        Person person = Person.requireUserIsPerson(target);
        validator.validate(source, person);
        List<String> trustedProps = trustedPropsProvider.getOn(ctx);
        PersonEditationCommand merged = new PersonEditationCommand();
        // Service properties and the MojeID state are copied unconditionally, whatever the
        // identity fields and the trusted props hold.
        merged.setUserServiceProperties(source.getUserServiceProperties());
        merged.setMojeIdValid(source.getMojeIdValid());
        merged.setMojeIdLastUpdateDate(source.getMojeIdLastUpdateDate());
        if (identityFields.contains("openidId")) {
            merged.setOpenidId(source.getOpenidId());
        }
        if (identityFields.contains("username")) {
            merged.setUsername(source.getUsername());
        }
        // Each key covers a whole group. For example, trustedProps ["EMAIL"] copies only the
        // emails and leaves the names, degrees, dates, gender and the rest unset.
        if (trustedProps.contains("JMENO_PRIJMENI")) {
            merged.setFirstName(source.getFirstName());
            merged.setMiddleName(source.getMiddleName());
            merged.setLastName(source.getLastName());
            merged.setNameSource(source.getNameSource());
            merged.setPrefixDegree(source.getPrefixDegree());
            merged.setSuffixDegree(source.getSuffixDegree());
            merged.setDegreeSource(source.getDegreeSource());
        }
        if (trustedProps.contains("ADRESA")) {
            merged.setAddresses(source.getAddresses());
        }
        if (trustedProps.contains("EMAIL")) {
            merged.setEmails(source.getEmails());
        }
        if (trustedProps.contains("TELEFON")) {
            merged.setPhoneNumbers(source.getPhoneNumbers());
        }
        // This key covers the death date and the life date source as well as the birth date.
        if (trustedProps.contains("DAT_NAR")) {
            merged.setBirthDate(source.getBirthDate());
            merged.setDeathDate(source.getDeathDate());
            merged.setLifeDateSource(source.getLifeDateSource());
        }
        if (trustedProps.contains("GENDER")) {
            merged.setGender(source.getGender());
            merged.setGenderSource(source.getGenderSource());
        }
        if (trustedProps.contains("ID_CARDS")) {
            merged.setIdCards(source.getIdCards());
        }
        if (trustedProps.contains("PAYMENT_ACCOUNTS")) {
            merged.setPaymentAccounts(source.getPaymentAccounts());
        }
        if (trustedProps.contains("BIRTH_NUMBERS")) {
            merged.setBirthNumbers(source.getBirthNumbers());
        }
        // The merged command is applied to an editation of the existing target through apply and
        // saveIfModified, and the editation's user is returned.
        return userEditationFactory.<PersonEditationCommand, Person>ofExistingUser(person, ctx, currentAuth)
                .apply(merged)
                .saveIfModified()
                .user();
    }
}
