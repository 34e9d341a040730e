/*
 * Holds an immutable, normalized copy of a SolUser. mapNewUser builds it by copying each field
 * across, making firstName required and turning the single person type into a list. Equality and
 * hash code use only id.
 */
package cz.sollania.portaro.ext.sol.datatypes;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class NormalizedSolUser implements Identified<String> {

    @EqualsAndHashCode.Include
    @NonNull
    String id;
    @NonNull
    String lastName;
    @NonNull
    String firstName;
    @Nullable
    String schoolClass;
    @Nullable
    String street;
    @Nullable
    String city;
    @Nullable
    String postalCode;
    @Nullable
    String houseNumber;
    @Nullable
    String orientationHouseNumber;
    @Nullable
    String phone;
    @Nullable
    String personalIdentificationNumber;
    @Nullable
    String card;
    @Nullable
    String foodCategory;
    @Nullable
    String blocked;
    /**
     * The source holds a single string; mapNewUser gives an empty list when it is null and a
     * one-element list otherwise.
     */
    @NonNull
    List<String> personType;
    @Nullable
    String login;
    @Nullable
    String attendanceCategory;
    @Nullable
    LocalDate birthDate;
    @Nullable
    Boolean accommodation;
    @Nullable
    String email;
    @Nullable
    String department;

    public static NormalizedSolUser mapNewUser(@NonNull SolUser user) {
        return new NormalizedSolUser(user.getId(),
                user.getLastName(),
                Objects.requireNonNull(user.getFirstName()),
                user.getSchoolClass(),
                user.getStreet(),
                user.getCity(),
                user.getPostalCode(),
                user.getHouseNumber(),
                user.getOrientationHouseNumber(),
                user.getPhone(),
                user.getPersonalIdentificationNumber(),
                user.getCard(),
                user.getFoodCategory(),
                user.getBlocked(),
                new ArrayList<>(ListUtil.singletonListOrEmptyIfNull(user.getPersonType())),
                user.getLogin(),
                user.getAttendanceCategory(),
                user.getBirthDate(),
                user.getAccommodation(),
                user.getEmail(),
                user.getDepartment());
    }

}
