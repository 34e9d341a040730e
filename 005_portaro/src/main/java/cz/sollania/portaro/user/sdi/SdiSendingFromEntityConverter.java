/*
 * Rebuilds an SdiSending from its row by splitting the stored record ids back into a list.
 */
package cz.sollania.portaro.user.sdi;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class SdiSendingFromEntityConverter implements Converter<SdiSendingEntity, SdiSending> {

    @Override
    public SdiSending convert(@NonNull SdiSendingEntity source) {
        return new SdiSending(source.getId(), source.getSdiRequestId(), source.getDate(), splitRecordIds(source.getRecordIds()));
    }

    /**
     * Blank pieces are dropped, so "" gives an empty list and " a, ,b," gives [a, b]. The list is
     * unmodifiable.
     */
    public static List<String> splitRecordIds(@NonNull String recordIds) {
        return Arrays.stream(recordIds.split(",")).map(String::trim).filter(id -> !id.isEmpty()).toList();
    }
}
