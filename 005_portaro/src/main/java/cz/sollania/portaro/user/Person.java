package cz.sollania.portaro.user;

import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.SourceOfData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel - osoba (radek tabulky osoby).
 */
@Getter
@Setter
public class Person extends User {

    @Nullable private String firstName;
    @Nullable private String middleName;
    @Nullable private String lastName;
    @Nullable private SourceOfData nameSource;
    @Nullable private String degree;
    @Nullable private String suffixDegree;
    @Nullable private SourceOfData degreeSource;
    @Nullable private Gender gender;
    @Nullable private SourceOfData genderSource;
    @Nullable private LocalDate birthDate;
    @Nullable private LocalDate deathDate;
    @Nullable private SourceOfData lifeDateSource;
    @Nullable private String job;
    @Nullable private String jobAddress;
    @Nullable private String educationLevel;
    @Nullable private String schoolClass;
    @Nullable private String identityCardNumber;
    @Nullable private String bakalari;
    @Nullable private String edookitId;
    @Nullable private String edupageId;
    @Nullable private String solId;
    @Nullable private String guId;
    @Nullable private String netId;
    @Nullable private String openidId;
    private boolean mojeIdValid;
    @Nullable private Date mojeIdLastUpdateDate;
    @NonNull private List<Contact> idCards = new ArrayList<>();
    @NonNull private List<Contact> paymentAccounts = new ArrayList<>();
    @NonNull private List<Contact> birthNumbers = new ArrayList<>();

    public Person(@NonNull Integer id) {
        super(id);
    }

    /**
     * Emails, phones, identity cards, payment accounts and birth numbers, in this order.
     */
    @Override
    public List<Contact> getContacts() {
        return Stream.of(super.getContacts(), idCards, paymentAccounts, birthNumbers).flatMap(List::stream).toList();
    }

    /**
     * The person's ISIC/ITIC cards: its identity cards entered in the library (the ISIC field editor
     * keeps the card there; the stored card rows name no card kind, and cards from outside systems stay beside it).
     */
    public List<Contact> isicCards() {
        return idCards.stream().filter(card -> card.getSource() == SourceOfData.INTERNAL).toList();
    }

    public static Person createNew() {
        return new Person(NEW_USER_ID);
    }

    /**
     * Neevidovana osoba bez jmena (id 0).
     */
    public static Person anonymous() {
        return new Person(0);
    }

    public static Person requireUserIsPerson(@NonNull BasicUser user) {
        if (user instanceof Person person) {
            return person;
        }
        throw new IllegalArgumentException("User %s is not a person".formatted(user));
    }

    /**
     * "titul jmeno prijmeni, titul za"; bez jmena i prijmeni null.
     */
    @Override
    public @Nullable String getPrintableName() {
        if (firstName == null && lastName == null) {
            return null;
        }
        String name = Stream.of(degree, firstName, lastName).filter(Objects::nonNull).collect(Collectors.joining(" "));
        return suffixDegree == null ? name : name + ", " + suffixDegree;
    }
}
