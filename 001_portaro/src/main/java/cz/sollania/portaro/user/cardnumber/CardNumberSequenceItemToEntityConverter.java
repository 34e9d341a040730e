/*
 * Maps a card number sequence item to its sequence entity, field by field.
 */
package cz.sollania.portaro.user.cardnumber;

import cz.sollania.portaro.user.role.reader.CardNumberSequenceItem;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * The item's number becomes the sequence's last used number.
 */
public class CardNumberSequenceItemToEntityConverter implements Converter<CardNumberSequenceItem, CardNumberSequenceEntity> {

    @Override
    public @NonNull CardNumberSequenceEntity convert(@NonNull CardNumberSequenceItem item) {
        // Copies the sequence id, prefix, number and digit count, in that order, into the entity
        // constructor.
        return new CardNumberSequenceEntity(item.getSequenceId(), item.getPrefix(), item.getNumber(), item.getDigitsCount());
    }
}
