/*
 * Turns a successful E-ZAK login response into a local supplier user. The response identity is
 * validated first: the company must be a contractor and the mandatory company and person fields
 * must be present. Then, inside the authentication isolator, the code finds or creates three
 * linked entities in this order: the supplier authority record keyed by ičo, the company
 * institution bound to that record's id, and the representing person looked up by email. Existing
 * entities are patched only where values differ and saved only when modified, while new ones are
 * created active. Finally the person is linked to the institution as representer and member and
 * returned as the authenticated user.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.InstitutionEditationCommand;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SupplierAccountEditationCommand;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * Builds no state of its own beyond the injected collaborators, so one instance can serve every
 * login, and each call of authenticate works only on the response it is given.
 */
@RequiredArgsConstructor
@Slf4j
public class EzakAuthenticator implements Authenticator<EzakAuthenticationRequest, EzakSuccessAuthentication> {

  /**
   * One top field, a119, whose four subfields hold the supplier's name, address, ičo and country
   * on the authority record; fillMissingFields writes all four.
   */
  private static final FieldTypeId AUTH_F = FieldTypeId.top("a119");
  private static final FieldTypeId AUTH_NAME_SF = FieldTypeId.subfield(AUTH_F, "a");
  private static final FieldTypeId AUTH_ADDRESS_SF = FieldTypeId.subfield(AUTH_F, "b");
  private static final FieldTypeId AUTH_ICO_SF = FieldTypeId.subfield(AUTH_F, "7");
  private static final FieldTypeId AUTH_COUNTRY_SF = FieldTypeId.subfield(AUTH_F, "g");

  /**
   * Searched twice per login, once by record id for the institution and once by email for the
   * person, and the caller casts the result to Institution or Person respectively.
   */
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
  @NonNull
  private final UserRelationLoader userRelationLoader;
  /**
   * Searched by ičo with getMaxOne, so at most one authority record is taken as the supplier.
   */
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Record> notCriticalDetailedAuthoritySearchSqlLoader;
  /**
   * Receives the complete expected relation list of the person, not just the added relations.
   */
  @NonNull
  private final Saver<UserRelationsSaveCommand, ?> userRelationsSaver;

  @NonNull
  private final UserEditationFactory userEditationFactory;
  @NonNull
  private final RecordEditationFactory recordEditationFactory;
  @NonNull
  private final RecordFieldEditor recordFieldEditor;
  /**
   * Supplies the fond in which new supplier authority records are created; an existing authority
   * keeps whatever fond it already has.
   */
  @NonNull
  private final Provider<@NonNull Fond> supplierAuthorityFondProvider;
  /**
   * Runs the load-or-create work and passes it the authentication used for every record and user
   * edit in this class.
   */
  @NonNull
  private final SideThreadAuthenticationIsolator authIsolator;
  /**
   * Normalizes phone numbers to E.164 before they are compared with the person's existing
   * contacts.
   */
  @NonNull
  private final PhoneNumberValidator phoneNumberValidator;

  @Override
  public EzakSuccessAuthentication authenticate(EzakAuthenticationRequest authRequest) throws AuthenticationException {

    final Response response = authRequest.getResponse();
    final Department ctx = authRequest.getDepartment();

    // Checked before any lookup, so a failed E-ZAK login never creates or changes data; the
    // exception carries the raw response XML, and any status other than the exact text ERROR goes
    // on to the identity checks.
    if (response.getStatus().equals("ERROR")) {
      throw new EzakErrorStatusResponseException(response.getMessage(), authRequest.getResponseXml());
    }
    // The user returned by the callback becomes the authenticated user, and currentAuth is the
    // authentication under which all edits inside the callback are made.
    final var user = authIsolator.<User>getAuthenticated(
        ctx,
        currentAuth -> getOrCreateUserAndSupplier(response, currentAuth, ctx)
    );
    log.info("Supplier {} successfully loaded", user);
    return new EzakSuccessAuthentication(user, ctx);
  }

  /**
   * Loads or creates the supplier authority record, the supplier institution and its representer person
   * for given response from E-ZAK. Returns the representer.
   */
  private User getOrCreateUserAndSupplier(
      final Response response,
      final UserAuthentication authenticatorAuth,
      final Department ctx
  ) {

    final EzakIdentity identity = response.getIdentity();

    // Both Assert failures (IllegalArgumentException) and the role check (IllegalStateException)
    // are RuntimeExceptions, so every validation failure is rethrown as the portal's
    // AuthenticationException with the original message in the log text and the user-facing text.
    try {
      validateResponseIdentity(response.getIdentity());
    } catch (RuntimeException e) {
      throw new cz.sollania.portaro.auth.AuthenticationException(
          "Validation error while loading supplier from E-ZAK (response: %s): %s".formatted(
              response,
              e.getMessage()
          ),
          Texts.ofNative("Validation error while loading supplier from E-ZAK: " + e.getMessage()),
          1,
          e
      );
    }

    final EzakCompany ezakCompany = identity.getCompany();
    final EzakUser ezakUser = identity.getUser();

    // ičo is known to have text here because validation passed, so the search always has a
    // non-empty parameter.
    final Optional<Record> existingSupplierAuthority = notCriticalDetailedAuthoritySearchSqlLoader.getMaxOne(
        StaticParamsModifier.ofNotEmpty(RecordConstants.SearchParams.ICO, ezakCompany.getIco())
    );

    final Record supplierAuthority;
    // An existing authority is only patched and saved if something changed; a missing one is
    // created and published, so the institution lookup below always has a record id.
    if (existingSupplierAuthority.isPresent()) {
      log.info("Supplier (ičo '{}') found in database", ezakCompany.getIco());
      supplierAuthority = existingSupplierAuthority.get();
      checkAndSaveMissingFields(
          supplierAuthority,
          ezakCompany.getName(),
          ezakCompany.getIco(),
          ezakCompany.getAddress(),
          ezakCompany.getCountry(),
          authenticatorAuth,
          ctx
      );
    } else {
      log.info("No supplier with ičo '{}' in database, creating new", ezakCompany.getIco());
      supplierAuthority = createAndSaveNewSupplierAuthority(
          ezakCompany.getName(),
          ezakCompany.getIco(),
          ezakCompany.getAddress(),
          ezakCompany.getCountry(),
          authenticatorAuth,
          ctx
      );
    }

    // Looks up the institution linked to this authority record; null means none exists, and
    // createOrFixAndSaveNewSupplierUser then creates it.
    Institution supplierUser = (Institution) userSearchLoader.getMaxOne(
        StaticParamsModifier.of(UserConstants.SearchParams.RECORD_ID, List.of(supplierAuthority.getId()))
    ).orElse(null);
    // The representer's email and phone are passed as the parameters named as deprecated, so the
    // institution editation can drop those contacts from the company.
    supplierUser = createOrFixAndSaveNewSupplierUser(
        authenticatorAuth,
        ctx,
        supplierUser,
        supplierAuthority,
        ezakCompany.getName(),
        ezakCompany.getIco(),
        ezakCompany.getAddress(),
        ezakCompany.getCountry(),
        ezakUser.getEmail(),
        ezakUser.getPhone().orElse(null)
    );

    // The person is matched by email alone, not within the company, so a person already known
    // under that email is reused for this supplier.
    Person representer = (Person) userSearchLoader.getMaxOne(
        StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(ezakUser.getEmail()))
    ).orElse(null);
    if (representer == null) {
      log.info("No supplier representer with email {} (in company ičo {}) in database, creating new",
          ezakUser.getEmail(),
          ezakCompany.getIco()
      );
    } else {
      log.info("Supplier representer (id {} email {} in company ičo {}) found in database",
          representer.getId(),
          representer.getEmail(),
          ezakCompany.getIco()
      );
    }
    // Creates the person when null, otherwise fixes names, contacts and relations; the result is
    // the user returned to authenticate.
    representer = createOrFixAndSaveNewRepresenter(
        authenticatorAuth,
        ctx,
        representer,
        supplierUser,
        ezakUser.getFirstname(),
        ezakUser.getSurname(),
        ezakUser.getEmail(),
        ezakUser.getPhone().orElse(null)
    );

    return representer;
  }

  /**
   * Starts from the existing institution or a new active COMPANY institution whose supplier
   * account is bound to the authority, then applies only those changes whose values differ, so a
   * repeated login with unchanged data saves nothing.
   */
  private Institution createOrFixAndSaveNewSupplierUser(
      final UserAuthentication currentExternalAuth,
      final Department currentDepartment,
      final @Nullable Institution existing,
      final cz.sollania.portaro.record.Record supplierCompanyAuthority,
      final String name,
      final String ico,
      final String address,
      final String country,
      final String deprecatedRepresentedUserEmail,
      final @Nullable String deprecatedRepresentedPersonPhone
  ) {
    final UserEditation<InstitutionEditationCommand, Institution> editation =
        Optional.ofNullable(existing)
            .map(i -> userEditationFactory.<InstitutionEditationCommand, Institution>ofExistingUser(
                i,
                currentDepartment,
                currentExternalAuth
            ))
            .orElseGet(() -> {
              final InstitutionEditationCommand userEditationCommand = InstitutionEditationCommand.withSupplierAccount(
                  supplierCompanyAuthority);
              userEditationCommand.setActive(Optional.of(true));

              return userEditationFactory.ofNewInstitution(
                  currentDepartment,
                  currentExternalAuth,
                  InstitutionType.COMPANY
              ).apply(userEditationCommand);
            });

    final Institution institution = editation.user();

    // Gives an institution with no readable departments the current department; an institution
    // that already has some keeps them untouched.
    if (institution.getReadableDepartments().isEmpty()) {
      editation.apply((Consumer<InstitutionEditationCommand>) command -> command.setReadableDepartments(
          Optional.of(
              SimpleEditableList.of(
                  currentDepartment,
                  DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND
              )
          )
      ));
    }
    // Adds one empty supplier account when there is none, marked as coming from E-ZAK;
    // requireNonNull fails fast if the command has no supplier account list.
    if (institution.getSupplierAccounts().isEmpty()) {
      editation.modify(
          command -> Objects.requireNonNull(command.getSupplierAccounts())
              .map(list -> list.add(new SupplierAccountEditationCommand())),
          SourceOfData.EXTERNAL_EZAK
      );
    }

    // Rebinds the institution to the authority record whenever its record id differs, keeping the
    // link used by the lookup on the next login.
    if (!Objects.equals(institution.getRid(), supplierCompanyAuthority.getId())) {
      editation.apply((Consumer<InstitutionEditationCommand>) command -> command.setRecord(supplierCompanyAuthority));
    }
    // Name and ičo are overwritten with E-ZAK values when they differ, e.g. a renamed company gets
    // its new name on its next login.
    if (!Objects.equals(name, institution.getName())) {
      editation.apply((Consumer<InstitutionEditationCommand>) command -> command.setInstitutionName(Optional.of(name)));
    }
    if (!Objects.equals(ico, institution.getIco())) {
      editation.apply((Consumer<InstitutionEditationCommand>) command -> command.setInstitutionIco(Optional.of(ico)));
    }

    // The email is always non-null after validation; the phone reaches here only when E-ZAK sent
    // one.
    if (deprecatedRepresentedUserEmail != null) {
      editation.removeEmailWhenNotExistsByTypeAndValue(deprecatedRepresentedUserEmail);
    }
    if (deprecatedRepresentedPersonPhone != null) {
      editation.removePhoneNumberWhenNotExistsByTypeAndValue(deprecatedRepresentedPersonPhone);
    }

    // Writes only if one of the apply or modify calls above changed something.
    editation.saveIfModified();

    return editation.user();
  }

  /**
   * Builds a new record in the supplier authority fond, fills all four subfields and publishes it,
   * so the returned record already has the id used for the institution lookup.
   */
  private Record createAndSaveNewSupplierAuthority(
      final String name,
      final String ico,
      final String address,
      final String country,
      final UserAuthentication currentExternalAuth,
      final Department ctx
  ) {
    final RecordEditation recordEditation = recordEditationFactory
        .on(ctx)
        .ofNew(supplierAuthorityFondProvider.get())
        .build(currentExternalAuth);
    fillMissingFields(
        recordEditation,
        name,
        ico,
        address,
        country,
        ctx,
        currentExternalAuth
    );

    recordEditation.publish(ctx, currentExternalAuth);

    return recordEditation.getRecord();
  }

  /**
   * Opens the existing authority for editing and runs the same field filling as for a new record,
   * but stores it with saveIfModified instead of publishing.
   */
  private void checkAndSaveMissingFields(
      final cz.sollania.portaro.record.Record supplierAuthority,
      final String name,
      final String ico,
      final String address,
      final String country,
      final UserAuthentication currentExternalAuth,
      final Department ctx
  ) {
    final RecordEditation recordEditation = recordEditationFactory
        .on(ctx)
        .ofExisting(supplierAuthority)
        .build(currentExternalAuth);
    fillMissingFields(
        recordEditation,
        name,
        ico,
        address,
        country,
        ctx,
        currentExternalAuth
    );

    recordEditation.saveIfModified(ctx, currentExternalAuth);
  }

  /**
   * Writes E-ZAK values into the four subfields of field a119; createMissingHierarchy lets the
   * edit create the field and subfield when the record lacks them. Country is not validated and is
   * passed on as received.
   */
  private void fillMissingFields(
      final RecordEditation editation,
      final String name,
      final String ico,
      final String address,
      final String country,
      final Department ctx,
      final UserAuthentication currentExternalAuth
  ) {
    // toFieldIdWithAllFirstIndices targets the first occurrence of the field and of the subfield,
    // so any further repetitions of a119 are not touched.
    final FieldEditationCommand nameCommand = FieldEditationCommand.of(
        editation.getRecord(),
        AUTH_NAME_SF.toFieldIdWithAllFirstIndices(),
        new StringValueCommand(
            name,
            ctx,
            currentExternalAuth
        )
    ).createMissingHierarchy();

    recordFieldEditor.editField(editation, nameCommand);

    final FieldEditationCommand addressCommand = FieldEditationCommand.of(
        editation.getRecord(),
        AUTH_ADDRESS_SF.toFieldIdWithAllFirstIndices(),
        new StringValueCommand(
            address,
            ctx,
            currentExternalAuth
        )
    ).createMissingHierarchy();

    recordFieldEditor.editField(editation, addressCommand);

    final FieldEditationCommand idoCommand = FieldEditationCommand.of(
        editation.getRecord(),
        AUTH_ICO_SF.toFieldIdWithAllFirstIndices(),
        new StringValueCommand(
            ico,
            ctx,
            currentExternalAuth
        )
    ).createMissingHierarchy();

    recordFieldEditor.editField(editation, idoCommand);

    final FieldEditationCommand countryCommand = FieldEditationCommand.of(
        editation.getRecord(),
        AUTH_COUNTRY_SF.toFieldIdWithAllFirstIndices(),
        new StringValueCommand(
            country,
            ctx,
            currentExternalAuth
        )
    ).createMissingHierarchy();

    recordFieldEditor.editField(editation, countryCommand);
  }

  /**
   * Starts from the existing person or a new active one, aligns supplier accounts, names and
   * contacts, saves if modified, and only then adds the representer and member relations to the
   * supplier institution.
   */
  private Person createOrFixAndSaveNewRepresenter(
      final UserAuthentication currentExternalAuth,
      final Department currentDepartment,
      final @Nullable Person existing,
      final Institution supplier,
      final String firstName,
      final String lastName,
      final String emailString,
      final @Nullable String phoneNumber
  ) {
    final UserEditation<PersonEditationCommand, Person> editation =
        Optional.ofNullable(existing)
            .map(p -> userEditationFactory.<PersonEditationCommand, Person>ofExistingUser(
                p,
                currentDepartment,
                currentExternalAuth
            ))
            .orElseGet(() -> {
              final PersonEditationCommand userEditationCommand = new PersonEditationCommand();
              userEditationCommand.setActive(Optional.of(true));

              return userEditationFactory.ofNewPerson(
                  currentDepartment,
                  currentExternalAuth
              ).apply(userEditationCommand);
            });

    final Person person = editation.user();

    // A person keeps no supplier accounts of its own; the list is cleared with E-ZAK as the
    // source, since supplier accounts are kept on the institution.
    if (!person.getSupplierAccounts().isEmpty()) {
      editation.modify(
          command -> Objects.requireNonNull(command.getSupplierAccounts()).ifPresent(List::clear),
          SourceOfData.EXTERNAL_EZAK
      );
    }
    // Each differing name part is overwritten and the name source is set to E-ZAK; unchanged names
    // leave the source as it was.
    if (!Objects.equals(firstName, person.getFirstName())) {
      editation.apply((Consumer<PersonEditationCommand>) command -> {
        command.setFirstName(Optional.of(firstName));
        command.setNameSource(Optional.of(SourceOfData.EXTERNAL_EZAK));
      });
    }
    if (!Objects.equals(lastName, person.getLastName())) {
      editation.apply((Consumer<PersonEditationCommand>) command -> {
        command.setLastName(Optional.of(lastName));
        command.setNameSource(Optional.of(SourceOfData.EXTERNAL_EZAK));
      });
    }

    // Adds the email only when no contact with the same value exists, so a returning user does not
    // gain duplicates.
    if (emailString != null) {
      editation.addEmailWhenNotExistsByValue(Contact.createNewEmail(
          person.getId(),
          emailString,
          SourceOfData.EXTERNAL_EZAK
      ));
    }
    if (phoneNumber != null) {
      // Normalizing first lets the same number written in different formats match the existing
      // contact by type and value.
      final String normalizedPhoneNumber = phoneNumberValidator.toE164(phoneNumber);
      editation.addPhoneNumberWhenNotExistsByTypeAndValue(Contact.createNewSmsPhone(
          person.getId(),
          normalizedPhoneNumber,
          SourceOfData.EXTERNAL_EZAK
      ));
    }

    // The person is saved before relations are computed, so the relations refer to a stored user.
    editation.saveIfModified();

    // The expected list copies the actual relations and adds representer-of and member-of only if
    // missing; for example, actual [member-of] becomes two entries, sizes 1 and 2 differ and the
    // list is saved, while actual [representer-of, member-of] stays at size 2 and nothing is
    // saved.
    final List<UserRelation> actualUserRelations = userRelationLoader.getAllByUser(person);
    List<UserRelation> expectedUserRelations = new ArrayList<>(actualUserRelations);
    expectedUserRelations = ListUtil.createWithAddedIfNotContains(expectedUserRelations,
        UserRelation.createRepresenterOf(person, supplier)
    );
    expectedUserRelations = ListUtil.createWithAddedIfNotContains(expectedUserRelations,
        UserRelation.createMemberOf(person, supplier)
    );

    if (actualUserRelations.size() != expectedUserRelations.size()) {
      // The removal list is empty and the whole expected list is saved, so existing relations to
      // other institutions are kept.
      userRelationsSaver.save(
          new UserRelationsSaveCommand(
              Collections.emptyList(),
              expectedUserRelations,
              currentDepartment
          )
      );
    }

    return person;
  }

  /**
   * hasText rejects null, empty and whitespace-only values; the role must equal CONTRACTOR
   * exactly, and country and phone are not checked here.
   */
  private void validateResponseIdentity(EzakIdentity identity) {
    EzakCompany company = identity.getCompany();
    Assert.hasText(company.getRole(), "Mandatory company role (\"role\") in E-ZAK is missing");
    if (!company.getRole().equals("CONTRACTOR")) {
      throw new IllegalStateException("Login via E-ZAK is for suppliers only!");
    }
    Assert.hasText(company.getName(), "Mandatory company name (\"name\") in E-ZAK is missing");
    Assert.hasText(company.getIco(), "Mandatory ičo (\"ico\") in E-ZAK is missing");
    Assert.hasText(company.getAddress(), "Mandatory company address (\"address\") in E-ZAK is missing");

    EzakUser user = identity.getUser();
    Assert.hasText(user.getEmail(), "Mandatory email (\"email\") in E-ZAK is missing");
    Assert.hasText(user.getFirstname(), "Mandatory first name (\"firstname\") in E-ZAK is missing");
    Assert.hasText(user.getSurname(), "Mandatory last name (\"surname\") in E-ZAK is missing");
  }
}
