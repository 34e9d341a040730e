/*
 * Validates that two people can be paired only if their BankID identifiers do not conflict. One
 * BankID id is read from the edited command's optional service-property list and the other from
 * the stored Person's properties. Each lookup takes the first bankid/id property or null.
 * Validation passes when either id is missing or both values are equal.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Validator;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.Objects;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

public class PersonHasSameBankIDsOrNoneValidator implements Validator<PersonEditationCommand, Person> {

  @Override
  public void validate(
      PersonEditationCommand person,
      Person otherPerson
  ) {
    // A conflict raises IllegalStateException through Assert.state with the pairing message.
    Assert.state(
        hasSaveBankIDsOrNone(person, otherPerson),
        "Cannot pair users because both of them have different BankID"
    );
  }

  /**
   * For example, ids "A" and "A" pass, "A" and "B" fail, and a missing id on either side passes.
   * Objects.equals also treats two null values as equal.
   */
  private static boolean hasSaveBankIDsOrNone(PersonEditationCommand person, Person otherPerson) {
    UserServicePropertyCommand firstPersonBankId = getBankIdProperty(person);
    UserServiceProperty secondPersonBankId = getBankIdProperty(otherPerson);
    return firstPersonBankId == null || secondPersonBankId == null || Objects.equals(
        firstPersonBankId.value(),
        secondPersonBankId.getValue()
    );
  }

  @Nullable
  private static UserServiceProperty getBankIdProperty(Person person) {
    return person.getUserServiceProperties()
        .stream()
        .filter(userServiceProperty -> userServiceProperty.getService().equals("bankid") && userServiceProperty
            .getName()
            .equals("id"))
        .findFirst()
        .orElse(null);
  }

  @Nullable
  private static UserServicePropertyCommand getBankIdProperty(PersonEditationCommand person) {
    // A null Optional and an empty Optional are both treated as having no BankID id; otherwise the
    // first bankid/id entry in the command's list is returned, or null if there is none.
    return person.getUserServiceProperties() == null || person.getUserServiceProperties().isEmpty() ?
        null :
        person.getUserServiceProperties()
            .get()
            .list()
            .stream()
            .filter(userServiceProperty -> userServiceProperty.service().equals("bankid") && userServiceProperty
                .name()
                .equals("id"))
            .findFirst()
            .orElse(null);
  }
}
