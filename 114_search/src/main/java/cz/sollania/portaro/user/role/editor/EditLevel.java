package cz.sollania.portaro.user.role.editor;

import lombok.NonNull;
import lombok.Value;

/**
 * Uroven editace knihovnika (cislo z editorskeho konta); vyssi hodnota je lepsi uroven.
 * Zaznam posledne editovany knihovnikem s urovni X smi dale editovat jen knihovnik s lepsi
 * urovni.
 */
@Value
public class EditLevel {

    public static final EditLevel WORST = new EditLevel(0);

    int value;

    public static EditLevel fromValue(@NonNull Integer value) {
        return value == WORST.value ? WORST : new EditLevel(value);
    }

    public boolean isBetterThan(@NonNull EditLevel other) {
        return value > other.value;
    }
}
