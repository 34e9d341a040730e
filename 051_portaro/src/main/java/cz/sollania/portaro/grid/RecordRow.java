package cz.sollania.portaro.grid;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHoldingResponse;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Radek tabulky (gridu) zaznamu: zaznam s hodnotami jeho poli podle id typu pole (napr. "d245.a"),
 * jeho stav, viditelne vazby na oddeleni a zda jej aktualni uzivatel smi v tabulce upravovat.
 */
public record RecordRow(
        @NonNull UUID id,
        @Nullable String name,
        @NonNull Fond fond,
        @NonNull RecordStatus status,
        boolean locked,
        boolean editable,
        @NonNull List<RecordHoldingResponse> holdings,
        @NonNull List<DepartmentResponse> assignableHoldingDepartments,
        @NonNull Map<String, List<Cell>> fields
) implements IdentifiedRecord<UUID> {

    /**
     * Hodnota jednoho pole zaznamu; recordLink je id odkazovaneho zaznamu, ma-li pole odkaz.
     */
    public record Cell(
            @NonNull UUID id,
            @NonNull String fieldId,
            @Nullable String value,
            @Nullable UUID recordLink
    ) {}
}
