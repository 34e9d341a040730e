package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Zmeny instituce. Prazdny Optional (a null zaznam) znamena, ze se udaj nemeni.
 */
@Getter
@Setter
public class InstitutionEditationCommand extends UserEditationCommand {

    /**
     * Zaznam (autorita), na ktery se instituce navaze.
     */
    @Nullable private Record record;
    @NonNull private Optional<String> institutionName = Optional.empty();
    @NonNull private Optional<String> institutionIco = Optional.empty();

    /**
     * Instituce navazana na zaznam, s jednim dodavatelskym uctem.
     */
    public static InstitutionEditationCommand withSupplierAccount(@NonNull Record record) {
        InstitutionEditationCommand command = new InstitutionEditationCommand();
        command.setRecord(record);
        command.setSupplierAccounts(Optional.of(new ArrayList<>(List.of(new SupplierAccountEditationCommand()))));
        return command;
    }
}
