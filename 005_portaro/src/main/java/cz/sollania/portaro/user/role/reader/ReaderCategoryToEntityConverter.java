/*
 * Copies a ReaderCategory into a new ReaderCategoryEntity field by field and passes null for
 * order, which the category does not carry.
 */
package cz.sollania.portaro.user.role.reader;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ReaderCategoryToEntityConverter implements Converter<ReaderCategory, ReaderCategoryEntity> {

    @Override
    public @NonNull ReaderCategoryEntity convert(@NonNull ReaderCategory readerCategory) {
        // Arguments follow the entity's field order, not the category's.
        return new ReaderCategoryEntity(readerCategory.getId(), readerCategory.getName(), readerCategory.getRegistrationDurationMonths(),
                readerCategory.getRegistrationFee(), readerCategory.getLendingAllowed(), readerCategory.getRemindingActive(), readerCategory.getGroupable(),
                readerCategory.getLoanCountLimit(), readerCategory.getReservationsCountLimit(), null);
    }
}
