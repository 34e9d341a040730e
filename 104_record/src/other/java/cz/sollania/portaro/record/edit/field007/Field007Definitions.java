/*
 * Groups the document categories, codes and labels into one serializable value, the object
 * Field007DefinitionsLoader caches. Equality, hashCode and toString cover all three lists, and
 * none of the lists may be null.
 */
package cz.sollania.portaro.record.edit.field007;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"documentCategories", "codes", "labels"})}))
@Getter
@EqualsAndHashCode
@ToString
public final class Field007Definitions implements Serializable {

    @NonNull
    private final List<Field007DocumentCategoryEntity> documentCategories;

    @NonNull
    private final List<Field007CodeEntity> codes;

    @NonNull
    private final List<Field007LabelEntity> labels;

}
