/*
 * User that is an institution, such as a company or a family. It has a name and a type, plus an
 * optional ico, dic and homepage.
 */
package cz.sollania.portaro.user;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel - instituce (radek tabulky instituce).
 */
@Getter
@Setter
public class Institution extends User implements NativeNamedUser {

    @NonNull private String name;
    @NonNull private InstitutionType institutionType;
    @Nullable private String ico;
    @Nullable private String dic;
    @Nullable private String homepageUrl;

    public Institution(@NonNull Integer id, @NonNull String name, @NonNull InstitutionType institutionType) {
        super(id);
        this.name = name;
        this.institutionType = institutionType;
    }

    /**
     * A new institution carries NEW_USER_ID and an empty name until it is filled in.
     */
    public static Institution createNew(@NonNull InstitutionType institutionType) {
        return new Institution(NEW_USER_ID, "", institutionType);
    }

    public static boolean isFamily(BasicUser user) {
        // Checks the type field, not the class, so any institution of type FAMILY counts.
        return user instanceof Institution institution && institution.getInstitutionType() == InstitutionType.FAMILY;
    }

    @Override
    public @Nullable String getPrintableName() {
        // A blank name gives a null printable name.
        return name.isBlank() ? null : name;
    }
}
