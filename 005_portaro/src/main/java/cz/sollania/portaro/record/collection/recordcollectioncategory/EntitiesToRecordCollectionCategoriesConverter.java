/*
 * Maps category rows to domain categories by id alone, keeping list order and length, so an empty
 * list gives an empty list.
 */
package cz.sollania.portaro.record.collection.recordcollectioncategory;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntitiesToRecordCollectionCategoriesConverter implements Converter<List<? extends RecordCollectionCategoryEntity>, List<RecordCollectionCategory>> {

    @Override
    public List<RecordCollectionCategory> convert(@NonNull List<? extends RecordCollectionCategoryEntity> entities) {
        // Stream.toList gives an unmodifiable list.
        return entities.stream().map(entity -> new RecordCollectionCategory(entity.getId())).toList();
    }
}
