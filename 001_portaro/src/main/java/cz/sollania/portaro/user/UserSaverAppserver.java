/*
 * Saves a user of any supported kind (person, institution, library, software) by sending table
 * writes built from the user's state to the appserver. save first records events; for a user not
 * yet stored, it inserts the uzivatele row alone to get its generated id. generateDmls then
 * collects upserts for the main and type-specific tables. For linked data such as contacts,
 * service properties, addresses and department links, it adds a delete of the user's current rows
 * followed by fresh rows. Writes needing the user id take it from the user object or, through
 * referring columns, from the uzivatele write placed first; the user is then reloaded and
 * returned.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverSaveResponseHandler;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.auth.LastModificationUserAuthResolver;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.user.contact.Address;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.contact.AddressesCreator;
import cz.sollania.portaro.user.deletion.InterceptingReaderDeleter;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItem;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserSaverAppserver implements Saver<UserSaveCommand<?>, User> {

    @NonNull
    private final DmlAppserverService dmlService;
    @NonNull
    private final AddressesCreator addressesCreator;
    @NonNull
    private final UserAddressLoader userAddressLoader;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;
    @NonNull
    private final UserStringGenerator sortableUserNameGenerator;
    /**
     * Read on every save by syncSequences; when it yields false, no card number sequence writes
     * are produced, even for readers that have a card number.
     */
    @NonNull
    private final Provider<@NonNull Boolean> autogenerateUserCardNumberProvider;
    @NonNull
    private final CardNumberSequenceItemLoader cardNumberSequenceItemLoader;
    /**
     * Turns the sequence item matched by syncSequences into the writes that are appended to the
     * batch.
     */
    @NonNull
    private final TableWriteGenerator<CardNumberSequenceItem> cardNumberSequenceItemTableWriteGenerator;
    @NonNull
    private final InterceptingReaderDeleter readerDeleter;
    /**
     * Used twice per save: to read the stored activation event id of an existing user, and to
     * return the user as stored once the batch has run.
     */
    @NonNull
    private final UserLoader nonCachedUserLoader;
    @NonNull
    private final LastModificationUserAuthResolver lastModificationUserAuthResolver;
    @NonNull
    private final Eventer eventer;

    @Override
    public User save(final UserSaveCommand<?> er) {
        final User user = er.user();
        // A user active for the first time (new, or not active before) gets his activation event, as the creation gets its own.
        if (user.getActivationEventId() != null && (!user.isEvided() || nonCachedUserLoader.getById(user.getId()).getActivationEventId() == null)) {
            user.setActivationEventId(eventer.save("user-activation", er.currentAuth(), er.ctx(), null).getId());
        }
        if (!user.isEvided()) {
            // The creation event is saved and the uzivatele row inserted first, on its own, so the
            // generated id_uziv can be put on the user and every other write refers to it.
            final Event event = eventer.save("user-creation", er.currentAuth(), er.ctx(), null);
            user.setCreationEventId(event.getId());
            // The response handler reads the new uzivatele.id_uziv. A null result stops the save
            // with an exception before the main batch runs, though the creation event has already
            // been saved by then.
            final Integer idFromResponse = dmlService.executeStatement(generateWritesToUserTable(user), AppserverSaveResponseHandler.forConcreteColumnIntegerId("uzivatele", "id_uziv"));
            Objects.requireNonNull(idFromResponse, "Unknown error - created user has not given id");
            user.setId(idFromResponse);
        }
        // For a new user, generateDmls writes the uzivatele row a second time, now keyed by the id
        // just set, together with all dependent writes in a single statement call.
        dmlService.executeStatement(generateDmls(er), NoOpAppserverResponseHandler.create());
        // The saved user is read back (bypassing caches), so callers get what was stored.
        return nonCachedUserLoader.getById(user.getId());
    }

    private List<TableWrite> generateDmls(final UserSaveCommand<?> req) {
        final List<TableWrite> tableWrites = new ArrayList<>();
        final User user = req.user();

        // The uzivatele write must come first. Later writes that refer to uzivatele.id_uziv take
        // the id from it.
        tableWrites.addAll(generateWritesToUserTable(user));
        // Person, Institution and Software are tested in this order. A Library also passes the
        // Institution test, so it gets both an instituce and a knihovny write. Any other user
        // class throws here, before the batch is sent.
        if (user instanceof Person) {
            tableWrites.addAll(generateWritesToPersonTable(((Person) user)));
        } else if (user instanceof Institution) {
            tableWrites.addAll(generateWritesToInstitutionTable(((Institution) user)));
            if (user instanceof Library) {
                tableWrites.addAll(generateWritesToLibraryTable(((Library) user)));
            }
        } else if (user instanceof Software) {
            tableWrites.addAll(generateWritesToSoftwareTable(((Software) user)));
        } else {
            throw new UnsupportedOperationException(String.format("User type %s is not supported", user.getClass().getSimpleName()));
        }

        // Each sync helper returns its writes already in the order they must run, for example a
        // delete of the user's rows before the inserts that replace them.
        tableWrites.addAll(syncAuthority(user));
        tableWrites.addAll(syncReaderAccounts(user, req.ctx()));
        tableWrites.addAll(syncEditorAccounts(user));
        tableWrites.addAll(syncSupplierAccounts(user));

        tableWrites.addAll(syncContacts(user));
        tableWrites.addAll(syncUserServiceProperties(user));
        tableWrites.addAll(syncUserAddresses(user));
        tableWrites.addAll(syncReadableDepartments(user));
        tableWrites.addAll(syncEditableDepartments(user));
        tableWrites.addAll(syncEditableFonds(user));
        tableWrites.addAll(syncSequences(user));

        return tableWrites;
    }

    /**
     * For a new user the where column id_uziv is null, so the upsert has no row to match; for a
     * stored user it targets his row. The creation timestamp is added only for a user not yet
     * stored. The password column is added only when a hash is present, so a save without a hash
     * leaves pwd out of the write.
     */
    private List<TableWrite> generateWritesToUserTable(final User user) {
        // Both name columns derive from getLastNameFirstName. tridjmeno is that name in upper case
        // with non-ASCII characters replaced for Cp1250, cut to 60 characters. flatjmeno is the
        // same upper-case name passed through flatString, also cut to 60.
        final TableWrite tableWrite = TableWrite.createUpsert("uzivatele")
            .addWhereCol("id_uziv", user.isEvided() ? user.getId() : null)
            .addCol("zobr_jmeno_jp", prettyUserNameGenerator.generate(user))
            .addCol("zobr_jmeno", getLastNameFirstName(user))
            .addCol("tridjmeno", StringUtil.limitCharsWithoutTrimWithoutEllipsis(StringUtil.replaceNonAsciiCharsToCp1250(getLastNameFirstName(user).toUpperCase()), 60, true))
            .addCol("flatjmeno", StringUtil.limitCharsWithoutTrimWithoutEllipsis(StringUtil.flatString(getLastNameFirstName(user).toUpperCase()), 60, true))
            .addCol("username", user.getUsername())
            .addCol("creation_event_id", user.getCreationEventId())
            .addCol("activation_event_id", user.getActivationEventId())
            .addCol("anonymization_event_id", user.getAnonymizationEventId())
            .addCol("deletion_event_id", user.getDeletionEventId())
            .addCol("sync_id", user.getSyncId())
            .addCol("record_id", user.getRid());
        if (!user.isEvided()) {
            tableWrite.addDateCol("datcas_zalozeni", new Date(), true);
        }
        if (user.getPasswordHash() != null) {
            tableWrite.addCol("pwd", user.getPasswordHash());
        }
        return List.of(tableWrite);
    }

    /**
     * Enum-like values (name source, degree source, gender and its source, life date source) are
     * stored as their ids, or null when unset. Only the last name goes through
     * StringUtil.notNullString.
     */
    private List<TableWrite> generateWritesToPersonTable(final Person person) {
        final TableWrite tableWrite = TableWrite.createUpsert("osoby")
            .addWhereCol("fk_uziv", person.getId())
            .addCol("jmeno", person.getFirstName())
            .addCol("prijmeni", StringUtil.notNullString(person.getLastName()))
            .addCol("titul", person.getDegree())
            .addCol("titul_za", person.getSuffixDegree())
            .addCol("openid", person.getOpenidId())
            .addCol("osoba_guid", person.getGuId())
            .addCol("net_id", person.getNetId())
            .addCol("bakalari", person.getBakalari())
            .addCol("edookit_id", person.getEdookitId())
            .addCol("edupage_id", person.getEdupageId())
            .addCol("sol_id", person.getSolId())
            .addCol("dat_nar", person.getBirthDate())
            .addCol("zamestnani", person.getJob())
            .addCol("adr_zam", person.getJobAddress())
            .addCol("vzdelani", person.getEducationLevel())
            .addCol("trida", person.getSchoolClass())
            .addCol("cisop", person.getIdentityCardNumber())
            .addDateCol("mojeid_posl_update_time", person.getMojeIdLastUpdateDate(), true)
            .addCol("mojeid_je_valid", person.isMojeIdValid())
            .addCol("druhe_jmeno", person.getMiddleName())
            .addCol("zdroj_jmena", person.getNameSource() == null ? null : person.getNameSource().getId())
            .addCol("zdroj_titulu", person.getDegreeSource() == null ? null : person.getDegreeSource().getId())
            .addCol("pohlavi", person.getGender() == null ? null : person.getGender().getId())
            .addCol("zdroj_pohlavi", person.getGenderSource() == null ? null : person.getGenderSource().getId())
            .addCol("dat_umrti", person.getDeathDate())
            .addCol("zdroj_dat_zivota", person.getLifeDateSource() == null ? null : person.getLifeDateSource().getId());
        return List.of(tableWrite);
    }

    private List<TableWrite> generateWritesToInstitutionTable(final Institution institution) {
        final TableWrite tableWrite = TableWrite.createUpsert("instituce")
            .addWhereCol("fk_uziv", institution.getId())
            .addCol("nazev", institution.getName())
            .addCol("ico", institution.getIco())
            .addCol("dic", institution.getDic())
            .addCol("homepage_url", institution.getHomepageUrl());
        // Only a Family sets typ_instituce; for any other institution the column is not part of
        // the write.
        if (institution instanceof Family) {
            tableWrite.addCol("typ_instituce", InstitutionType.FAMILY.getId());
        }
        return List.of(tableWrite);
    }

    private List<TableWrite> generateWritesToLibraryTable(final Library library) {
        // Called only for a Library, after its instituce write, with the same fk_uziv key.
        return List.of(TableWrite.createUpsert("knihovny")
            .addWhereCol("fk_uziv", library.getId())
            .addCol("sigla", library.getSigla()));
    }

    private List<TableWrite> generateWritesToSoftwareTable(final Software software) {
        final TableWrite tableWrite = TableWrite.createUpsert("software")
            .addWhereCol("fk_uziv", software.getId())
            .addCol("nazev", software.getName())
            .addCol("web_crawler", software.getWebCrawler());
        return List.of(tableWrite);
    }

    /**
     * Without a record id, every kataut_4 row pointing at this user has fk_uziv_korp cleared. With
     * a record id, only the row of that record gets fk_uziv_korp set, to the id taken from the
     * uzivatele write. Rows that point at the user under a different record are not touched in
     * that case.
     */
    private List<TableWrite> syncAuthority(final User req) {
        if (req.getRid() == null) {
            return List.of(TableWrite.createUpdate("kataut_4")
                .addWhereCol("fk_uziv_korp", req.getId())
                .addCol("fk_uziv_korp", null));
        } else {
            return List.of(TableWrite.createUpdate("kataut_4")
                .addWhereCol("record_id", req.getRid())
                .addReferringCol("fk_uziv_korp", "uzivatele", "id_uziv"));
        }
    }

    /**
     * Builds one upsert per reader account, keyed by the user id. kod_stavu is always written as
     * 0, je_povol is the negation of the deleted flag, and an absent expiration date becomes null.
     * fk_pujc_zmena records the department of the save context.
     */
    private List<TableWrite> syncReaderAccounts(@NonNull final User req, @NonNull final Department currentDepartment) {
        return req.getReaderAccounts().stream()
            .map(r -> TableWrite.createUpsert("ctenari")
                .addWhereCol("fk_uziv", req.getId())
                .addCol("dat_reg", r.getRegistrationDate())
                .addCol("kon_reg", r.getRegistrationExpirationDate().orElse(null))
                .addCol("je_blokovan", r.getBlocked())
                .addCol("je_povol", !r.getDeleted())
                .addCol("fk_ctenkat", r.getReaderCategory())
                .addCol("fk_pujc", r.getDepartment())
                .addCol("kod_stavu", 0)
                .addCol("typ_tisk_reze", r.getReservationsPrintType())
                .addCol("typ_tisk_upom", r.getOverdueNoticesPrintType())
                .addCol("bar_cod", r.getBarCode())
                .addCol("cis_leg", r.getCardNumber())
                .addCol("vzkaz", r.getLibrarianMessage())
                .addCol("poznamka", r.getNote())
                .addCol("rfid_uid", r.getRfid())
                .addCol("fk_pujc_zmena", currentDepartment.getId())
            ).collect(Collectors.toList());
    }

    /**
     * Editor accounts map to def_uziv upserts keyed by the user id in the same way; the edit level
     * is stored as its value and a missing group as null.
     */
    private List<TableWrite> syncEditorAccounts(final User req) {
        return req.getEditorAccounts().stream()
            .map((EditorAccount eA) -> TableWrite.createUpsert("def_uziv")
                .addWhereCol("fk_uziv", req.getId())
                .addCol("uroven", eA.getEditLevel().getValue())
                .addCol("fk_group", eA.getGroup() == null ? null : eA.getGroup().getId())
                .<Boolean>addCol("je_povol", eA.getActive())
                .addCol("je_servis_www", eA.getWithServicePrivileges())
                .addCol("val_kod_www", eA.getValidationCode()))
            .collect(Collectors.toList());
    }

    private List<TableWrite> syncSupplierAccounts(final User user) {
        // With at least one supplier account, the user gets a dodavatele upsert keyed by his id
        // that carries no other columns; with none, that row is deleted.
        final TableWrite tableWrite = (!user.getSupplierAccounts().isEmpty() ? TableWrite.createUpsert("dodavatele") : TableWrite.createDelete("dodavatele"))
            .addWhereCol("fk_uziv", user.getId());
        return List.of(tableWrite);
    }

    private List<TableWrite> syncContacts(final User user) {
        // Phone numbers for text messages are validated before anything is written; a phone that
        // takes none may be any text (as a sync keeps a number the validator refuses).
        user.getPhoneNumbers().stream().filter(phone -> phone.getType() == ContactType.SMS_PHONE).forEach(phone -> phoneNumberValidator.throwIfInvalid(phone.getValue()));
        final Stream<TableWrite> deleteAllUserContacts = Stream.of(TableWrite
            .createDelete("uziv_kontakty")
            .addWhereCol("fk_uziv", user.getId()));

        // The counter is a one-element array because the lambda may only capture effectively final
        // variables. poradi therefore follows list order: contacts email, phone, email get 1, 2
        // and 3. The increments happen when the stream is collected at the end of the method.
        final int[] order = {1};
        final Stream<TableWrite> insertAllUserEmails = user.getContacts()
            .stream()
            .map(contact -> {
                final TableWrite tableWrite = TableWrite.createInsert("uziv_kontakty")
                .addReferringCol("fk_uziv", "uzivatele", "id_uziv")
                .addCol("hodnota", contact.getValue())
                .addCol("typ", contact.getType().getId())
                .addCol("poradi", order[0])
                .addCol("zdroj", contact.getSource().getId());
                order[0]++;
                return tableWrite;
            });

        // The delete comes first in the concatenated stream, so old contacts are removed before
        // the new ones are inserted with fk_uziv from the uzivatele write.
        return Stream.concat(deleteAllUserContacts, insertAllUserEmails).collect(Collectors.toList());
    }

    /**
     * The user's service properties are replaced, as contacts are: all rows of the user are deleted
     * first, then each property is written by user, service and name with its id, so a property
     * dropped from the user (e.g. an unlinked BankID) is gone.
     */
    private List<TableWrite> syncUserServiceProperties(final User user) {
        final Stream<TableWrite> deleteAllUserProperties = Stream.of(TableWrite.createDelete("uziv_service_prop").addWhereCol("user_id", user.getId()));
        return Stream.concat(deleteAllUserProperties, user.getUserServiceProperties().stream()
            .map(property -> TableWrite.createUpsert("uziv_service_prop")
                .addWhereCol("user_id", user.getId())
                .addWhereCol("service", property.getService())
                .addWhereCol("prop_name", property.getName())
                .addCol("id", property.getId())
                .addCol("prop_value", property.getValue())))
            .toList();
    }

    /**
     * For a stored user, each link loaded from storage is deleted, its uziv_adresy row before its
     * adresy row. A new user has no stored links, so only inserts follow.
     */
    private List<TableWrite> syncUserAddresses(final User user) {
        final List<TableWrite> tableWrites = new ArrayList<>();
        if (user.isEvided()) {
            final List<TableWrite> deleteAllUserAddresses = userAddressLoader.getAllByUserId(user.getId())
                .stream()
                .flatMap(userAddress -> Stream.of(
                    TableWrite.createDelete("uziv_adresy").addWhereCol("id_uziv_adresy", userAddress),
                TableWrite.createDelete("adresy").addWhereCol("id_adresy", userAddress.address())))
                .toList();
            tableWrites.addAll(deleteAllUserAddresses);
        }

        // The ids of the user's addresses are cleared before addressesCreator.create receives
        // them, so every address is handed over without an id. The link upserts below then put
        // these same address objects in fk_adresy.
        final List<Address> addresses = user.getAddresses().stream()
            .map(UserAddress::address)
            .peek(address -> address.setId(null))
            .collect(Collectors.toList());
        addressesCreator.create(addresses);

        // As in syncContacts, poradi counts 1, 2, 3 in list order. Each link keeps its own
        // id_uziv_adresy as the upsert key, while fk_uziv comes from the uzivatele write.
        final int[] order = {1};
        final List<TableWrite> insertUserAddresses = user.getAddresses()
            .stream()
            .map(userAddress -> {
                final TableWrite tableWrite = TableWrite.createUpsert("uziv_adresy")
                .addWhereCol("id_uziv_adresy", userAddress.id())
                .addReferringCol("fk_uziv", "uzivatele", "id_uziv")
                .addCol("fk_adresy", userAddress.address())
                .addCol("je_trv", userAddress.permanent())
                .addCol("je_kor", userAddress.mailing())
                .addCol("poradi", order[0])
                .addCol("zdroj", userAddress.source());
                order[0]++;
                return tableWrite;
            })
            .toList();
        tableWrites.addAll(insertUserAddresses);

        return tableWrites;
    }

    /**
     * Readable departments are replaced wholesale: one delete of the user's vaz_cten_pujc rows,
     * then one insert per department. An empty list leaves the user with no readable departments.
     */
    private List<TableWrite> syncReadableDepartments(final User object) {
        final Stream<TableWrite> deleteReadableDepartments = Stream.of(TableWrite.createDelete("vaz_cten_pujc")
            .addWhereCol("fk_uziv_cten", object.getId()));
        final Stream<TableWrite> insertReadableDepartments = object.getReadableDepartments()
            .stream()
            .map(department -> TableWrite.createInsert("vaz_cten_pujc")
                .addReferringCol("fk_uziv_cten", "uzivatele", "id_uziv")
                .addCol("fk_pujc", department));
        return Stream.concat(deleteReadableDepartments, insertReadableDepartments).toList();
    }

    /**
     * Same replacement scheme as syncReadableDepartments, but for vaz_uziv_pujc, where the user
     * column is fk_uziv.
     */
    private List<TableWrite> syncEditableDepartments(final User object) {
        final Stream<TableWrite> deleteEditableDepartments = Stream.of(TableWrite.createDelete("vaz_uziv_pujc")
            .addWhereCol("fk_uziv", object.getId()));
        final Stream<TableWrite> insertEditableDepartments = object.getEditableDepartments()
            .stream()
            .map(department -> TableWrite.createInsert("vaz_uziv_pujc")
            .addReferringCol("fk_uziv", "uzivatele", "id_uziv")
            .addCol("fk_pujc", department));
        return Stream.concat(deleteEditableDepartments, insertEditableDepartments).toList();
    }

    private List<TableWrite> syncEditableFonds(final User user) {
        return List.of();
    }

    /**
     * Writes are produced only when the user has a reader role and autogeneration is on. Each
     * reader role with a card number asks the loader for the next item for the user's readable
     * departments. The generator's writes are added only if that item is the same as the role's
     * card number; a card number that differs, or no next item, adds nothing.
     */
    private List<TableWrite> syncSequences(final User user) {
        if (user.hasRole(ReaderRole.class) && autogenerateUserCardNumberProvider.get()) {
            return user.roleStream(ReaderRole.class)
                .filter(req -> req.getCardNumber() != null)
                .flatMap(req -> {
                    final Optional<CardNumberSequenceItem> nextOpt = cardNumberSequenceItemLoader.getNext(user.getReadableDepartments());
                    if (nextOpt.isEmpty()) {
                        return Stream.empty();
                    }
                    final CardNumberSequenceItem next = nextOpt.get();
                    if (!next.isSame(req.getCardNumber())) {
                        return Stream.empty();
                    }
                    return cardNumberSequenceItemTableWriteGenerator.generateWrites(next).stream();
                }).toList();
        } else {
            return List.of();
        }
    }

    /**
     * Takes the last name, first name and degree of a person with a last name: "Novak", "Jan" and
     * "Ing." give "Novak Jan, Ing.". A person without a last name, and every other user type,
     * falls back to getPrintableName.
     */
    private String getLastNameFirstName(final User req) {
        if (req instanceof Person p && p.getLastName() != null) {
            return StringUtil.joinSkippingBlanksAndNulls(", ", new String[]{StringUtil.joinSkippingBlanksAndNulls(" ", new String[]{p.getLastName(), p.getFirstName()}), p.getDegree()});
        } else {
            return req.getPrintableName();
        }
    }
}
