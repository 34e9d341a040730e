package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;

import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.NonNull;

/**
 * Časový slot, na který lze žádat: id slotu od appserveru, období a pobočky, na kterých je na slotu
 * volný exemplář.
 */
public record SlotRequestability(
        @NonNull String slotId,
        @NonNull NotEmptyBoundedDatetimeRange period,
        @NonNull List<Department> buildings
) {

    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("d.M.yyyy H:mm").withZone(CoreConstants.CZECH_TIME_ZONE_ID);
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("H:mm").withZone(CoreConstants.CZECH_TIME_ZONE_ID);

    /**
     * Volba formuláře s textem "od - do" v českém čase, např. "3.5.2024 9:00 - 10:00".
     */
    public static SlotOption slotToFormOption(@NonNull SlotRequestability slot) {
        String text = DATE_TIME_FORMATTER.format(slot.period().inclusiveFromDate()) + " - " + TIME_FORMATTER.format(slot.period().exclusiveToDate());
        return new SlotOption(slot.slotId(), Texts.ofNative(text));
    }
}
