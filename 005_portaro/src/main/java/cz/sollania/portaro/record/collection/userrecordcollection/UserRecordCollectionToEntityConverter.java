/*
 * Turns a domain link into its row and keeps only the user's id; the argument order matches the
 * entity's field order.
 */
package cz.sollania.portaro.record.collection.userrecordcollection;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class UserRecordCollectionToEntityConverter implements Converter<UserRecordCollection, UserRecordCollectionEntity> {

    @Override
    public UserRecordCollectionEntity convert(@NonNull UserRecordCollection source) {
        return new UserRecordCollectionEntity(source.getId(), source.getRecordCollectionId(), source.getUser().getId());
    }
}
