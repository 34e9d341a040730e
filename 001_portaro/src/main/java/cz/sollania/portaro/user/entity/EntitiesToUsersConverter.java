/*
 * Converts a batch of user rows into domain User objects, choosing the concrete user kind from
 * whichever sub-entity is present. It then attaches roles, event ids, credentials, departments,
 * contacts, addresses and service properties. Related data is fetched up front with one bulk call
 * per loader keyed by user id, so the per-row mapping only does map lookups. Reader and editor
 * roles still call the by-id loaders for each row to resolve categories, departments and librarian
 * groups. Contacts are split by type into emails and phones, plus id cards, payment accounts and
 * birth numbers for persons.
 */
package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.prop.SpringDbUserServicePropertiesLoader;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactLoader;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRoleImpl;
import cz.sollania.portaro.user.role.supplier.SupplierRole;
import cz.sollania.portaro.user.sec.UserDepartmentsByUserIdsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class EntitiesToUsersConverter implements Converter<List<? extends UserEntity>, List<User>> {

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final ByIdLoadable<LibrarianGroup, Integer> librarianGroupLoader;
    @NonNull
    private final ContactLoader contactLoader;
    @NonNull
    private final UserAddressLoader userAddressLoader;
    /**
     * Both department loaders share one type, so the constructor generated from field order
     * decides which bean fills which field; swapping these declarations swaps readable and
     * editable departments.
     */
    @NonNull
    private final UserDepartmentsByUserIdsLoader readableUserDepartmentsByUserIdsLoader;
    @NonNull
    private final UserDepartmentsByUserIdsLoader editableUserDepartmentsByUserIdsLoader;
    @NonNull
    private final SpringDbUserServicePropertiesLoader userServicePropertiesLoader;

    @Override
    public List<User> convert(@NonNull List<? extends UserEntity> entities) {
        // The ids are collected once, so every bulk loader below is asked for exactly the same
        // users.
        List<Integer> userIds = ListUtil.convert(entities, UserEntity::id);
        Map<Integer, List<Department>> readableDepartmentsByUserMap = readableUserDepartmentsByUserIdsLoader.getAllByUserIds(userIds);
        Map<Integer, List<Department>> editableDepartmentsByUserMap = editableUserDepartmentsByUserIdsLoader.getAllByUserIds(userIds);
        Map<Integer, List<Contact>> contactsByUserMap = contactLoader.getAllByUserIds(userIds);
        Map<Integer, List<UserAddress>> addressesByUserMap = userAddressLoader.getAllByUserIds(userIds);
        Map<Integer, List<UserServiceProperty>> servicePropertiesByUserMap = userServicePropertiesLoader.getAllByUserIds(userIds);
        return ListUtil.convert(entities, entity -> {

            User user;
            // The order of these checks sets precedence: a row with both person and institution
            // data becomes a Person, and a NoConcreteUser results only when person, institution
            // and software are all absent.
            if (entity.person() != null) {
                user = mapPerson(entity.person());
            } else if (entity.institution() != null) {
                // The library row is passed along so that its presence overrides the institution
                // type.
                user = mapInstitution(entity.institution(), entity.library());
            } else if (entity.software() != null) {
                user = mapSoftware(entity.software());
            } else {
                user = mapNoConcreteUser(entity);
            }

            if (entity.userAuthority() != null) user.setRid(entity.userAuthority().authorityId());
            // Roles add up, so one user can be reader, editor and supplier at once, each role
            // added only when its account row exists.
            if (entity.readerAccount() != null) user.addUserRole(mapReaderAccount(entity.readerAccount()));
            if (entity.editorAccount() != null) user.addUserRole(mapEditorAccount(entity.editorAccount()));
            // The supplier role is built from the user id alone.
            if (entity.supplierAccount() != null) user.addUserRole(SupplierRole.create(entity.supplierAccount().userId()));
            user.setCreationEventId(entity.creationEventId());
            user.setActivationEventId(entity.activationEventId());
            user.setAnonymizationEventId(entity.anonymizationEventId());
            user.setDeletionEventId(entity.deletionEventId());
            user.setUsername(entity.username());
            user.setSyncId(entity.syncId());
            user.setPasswordHash(entity.passwordHash());
            // A user with no department rows has no map entry, and notNullList guards that null
            // lookup before the list is set.
            user.setReadableDepartments(ListUtil.notNullList(readableDepartmentsByUserMap.get(entity.id())));
            user.setEditableDepartments(ListUtil.notNullList(editableDepartmentsByUserMap.get(entity.id())));
            List<Contact> contacts = contactsByUserMap.get(entity.id());
            // Emails match the EMAIL type exactly, while phones use isPhone, so more than one
            // contact type can count as a phone. Each filtered result is wrapped in a new
            // ArrayList, giving the user its own list.
            user.setEmails(new ArrayList<>(ListUtil.filter(contacts, object -> object.getType() == ContactType.EMAIL)));
            user.setPhoneNumbers(new ArrayList<>(ListUtil.filter(contacts, object -> object.getType().isPhone())));
            user.setAddresses(new ArrayList<>(addressesByUserMap.get(entity.id())));
            user.setUserServiceProperties(new ArrayList<>(ListUtil.notNullList(servicePropertiesByUserMap.get(entity.id()))));
            // Only persons receive id cards, payment accounts and birth numbers; contacts of those
            // types on other user kinds are not attached anywhere.
            if (user instanceof Person person) {
                person.setIdCards(new ArrayList<>(ListUtil.filter(contacts, object -> object.getType() == ContactType.ID_CARD)));
                person.setPaymentAccounts(new ArrayList<>(ListUtil.filter(contacts, object -> object.getType() == ContactType.PAYMENT_ACCOUNT)));
                person.setBirthNumbers(new ArrayList<>(ListUtil.filter(contacts, object -> object.getType() == ContactType.BIRTH_NUMBER)));
            }
            return user;
        });
    }

    @NonNull
    private static Person mapPerson(@NonNull PersonEntity entity) {
        // Plain columns are copied one to one, and only the codebook-backed ones below need
        // conversion.
        Person person = new Person(entity.userId());
        person.setFirstName(entity.firstName());
        person.setLastName(entity.lastName());
        person.setDegree(entity.degree());
        person.setSuffixDegree(entity.suffixDegree());
        person.setBirthDate(entity.birthDate());
        person.setJob(entity.job());
        person.setJobAddress(entity.jobAddress());
        person.setEducationLevel(entity.educationLevel());
        person.setSchoolClass(entity.schoolClass());
        person.setIdentityCardNumber(entity.identityCardNumber());
        person.setBakalari(entity.bakalari());
        person.setEdookitId(entity.edookitId());
        person.setEdupageId(entity.edupageId());
        person.setSolId(entity.solId());
        person.setGuId(entity.guId());
        person.setNetId(entity.netId());
        person.setOpenidId(entity.openidId());
        person.setMojeIdValid(entity.mojeIdValid());
        person.setMojeIdLastUpdateDate(entity.mojeIdLastUpdateDate());
        person.setMiddleName(entity.middleName());
        // Each source and gender id is looked up in its codebook only when present; a null id
        // leaves the property null instead of reaching getById.
        person.setNameSource(entity.nameSourceId() == null ? null : SourceOfData.CODEBOOK.getById(entity.nameSourceId()));
        person.setDegreeSource(entity.degreeSourceId() == null ? null : SourceOfData.CODEBOOK.getById(entity.degreeSourceId()));
        person.setGender(entity.genderId() == null ? null : Gender.CODEBOOK.getById(entity.genderId()));
        person.setGenderSource(entity.genderSourceId() == null ? null : SourceOfData.CODEBOOK.getById(entity.genderSourceId()));
        person.setDeathDate(entity.deathDate());
        person.setLifeDateSource(entity.lifeDateSourceId() == null ? null : SourceOfData.CODEBOOK.getById(entity.lifeDateSourceId()));
        return person;
    }

    /**
     * A library entity makes the result a Library carrying the sigla, an institution of the family
     * type a Family (whose form, request and save the user editation choose by it); otherwise a plain
     * Institution with its type from the codebook. Ico, dic and homepage are set in every case.
     */
    @NonNull
    private static Institution mapInstitution(@NonNull InstitutionEntity institutionEntity, @Nullable LibraryEntity libraryEntity) {
        // The result is held as User and cast back, because the three branches build different
        // Institution kinds; the Library cast is needed to set the sigla.
        User user;
        if (libraryEntity != null) {
            user = new Library(libraryEntity.userId(), institutionEntity.name());
            ((Library) user).setSigla(libraryEntity.sigla());
        } else if (InstitutionType.CODEBOOK.getById(institutionEntity.institutionTypeId()) == InstitutionType.FAMILY) {
            user = new Family(institutionEntity.userId(), institutionEntity.name());
        } else {
            user = new Institution(institutionEntity.userId(), institutionEntity.name(), InstitutionType.CODEBOOK.getById(institutionEntity.institutionTypeId()));
        }
        ((Institution)user).setIco(institutionEntity.ico());
        ((Institution)user).setDic(institutionEntity.dic());
        ((Institution)user).setHomepageUrl(institutionEntity.homepageUrl());
        return (Institution) user;
    }

    @NonNull
    private static Software mapSoftware(@NonNull SoftwareEntity entity) {
        // A software user carries only its id, its name and the web crawler flag.
        return new Software(entity.userId(), entity.name(), entity.webCrawler());
    }

    @NonNull
    private static User mapNoConcreteUser(@NonNull UserEntity entity) {
        // With no sub-entity, the user becomes a non-anonymous placeholder holding just the id and
        // printable name.
        return NoConcreteUser.notAnonymousUser(entity.id(), entity.printableName());
    }

    @NonNull
    private ReaderRoleImpl mapReaderAccount(@NonNull ReaderAccountEntity entity) {
        // Category and department are resolved for each reader row through the by-id loaders,
        // while both print type ids are passed straight to the PrintType codebook.
        return new ReaderRoleImpl(
                entity.userId(),
                entity.cardNumber(),
                entity.barCode(),
                entity.registrationDate(),
                entity.registrationExpirationDate(),
                readerCategoryLoader.getById(entity.readerCategoryId()),
                departmentLoader.getById(entity.departmentId()),
                entity.deleted(),
                entity.blocked(),
                entity.note(),
                entity.librarianMessage(),
                entity.rfid(),
                PrintType.CODEBOOK.getById(entity.overdueNoticesPrintTypeId()),
                PrintType.CODEBOOK.getById(entity.reservationsPrintTypeId()));
    }

    @NonNull
    private EditorAccount mapEditorAccount(@NonNull EditorAccountEntity editorAccount) {
        // The librarian group is optional: a null group id gives a null group, otherwise the group
        // is loaded by id, and the stored edit level is converted through EditLevel.fromValue.
        return new EditorAccount(
                editorAccount.userId(),
                editorAccount.withServicePrivileges(),
                editorAccount.validationCode(),
                editorAccount.groupId() == null ? null : librarianGroupLoader.getById(editorAccount.groupId()),
                EditLevel.fromValue(editorAccount.editLevel()),
                editorAccount.active());
    }
}
