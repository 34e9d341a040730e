package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.RIdentified;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

import org.jspecify.annotations.Nullable;

/**
 * Oddeleni (budova) knihovny, radek tabulky def_pujc; shodna podle id.
 */
@Getter
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Department implements LabeledIdentified<Integer>, Ordered, RIdentified<UUID> {

    /**
     * Ucetni jednotka, do ktere nove oddeleni patri, dokud se nenastavi jinak.
     */
    public static final Integer DEFAULT_ACCOUNT_UNIT_ID = 1;

    @EqualsAndHashCode.Include
    @NonNull Integer id;
    @NonNull String name;
    @Nullable Integer order;

    /**
     * Id (uuid) zaznamu oddeleni, null pokud oddeleni zaznam nema.
     */
    @NonFinal @Setter @Nullable UUID rid;

    /**
     * Nadrazene oddeleni, null u korenoveho.
     */
    @Nullable Integer parentId;

    @NonNull Boolean exemplarable;
    @Nullable String sigla;
    boolean online;
    boolean central;
    @Nullable Integer accountUnitId;

    /**
     * Uzivatel (instituce), jehoz zaznam je propojen s oddelenim.
     */
    @Nullable Integer institutionId;

    @Nullable UUID creationEventId;
    @NonFinal @Setter @Nullable UUID activationEventId;
    @NonFinal @Setter @Nullable UUID deletionEventId;
    @Nullable String syncId;

    public Department(@NonNull Integer id, @NonNull String name) {
        this(id, name, 0, null, null, false, null, true, false, DEFAULT_ACCOUNT_UNIT_ID, null, null, null, null, null);
    }

    /**
     * Stand-in root department for work done outside any department (e.g. printing without a
     * current department).
     */
    public static Department testingRoot() {
        return new Department(0, "Testing root");
    }

    /**
     * Stand-in department (building) of the given id for work done outside any real department.
     */
    public static Department testingBuilding(int id) {
        return new Department(id, "Testing building");
    }

    /**
     * Jen oddeleni zobrazovana online (v katalogu).
     */
    public static List<Department> filterOnlineDepartments(@NonNull Collection<Department> departments) {
        return departments.stream().filter(Department::isOnline).toList();
    }

    public boolean isRoot() {
        return parentId == null;
    }

    /**
     * Oddeleni je aktivni, ma-li aktivacni udalost.
     */
    public boolean isActive() {
        return activationEventId != null;
    }

    /**
     * Oddeleni je smazane, ma-li udalost smazani (radek v tabulce zustava).
     */
    public boolean isDeleted() {
        return deletionEventId != null;
    }

    @Override
    public Text getText() {
        return Texts.ofColumnMessageCodedOrNative(name, "DEF_PUJC", "NAZEV", id);
    }

    @Override
    public String toString() {
        return "Department " + id + " (" + name + ")";
    }
}
