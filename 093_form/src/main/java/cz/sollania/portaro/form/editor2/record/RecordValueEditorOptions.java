package cz.sollania.portaro.form.editor2.record;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.With;

import org.springframework.lang.Nullable;

record RecordValueEditorOptions(

        @With
        @NonNull
        Map<Property<?>, Object> searchParams,

        @With
        @NonNull
        RecordCreateParams createParams,

        @With
        @NonNull
        RecordCreateParams editParams

) implements ValueEditorOptions {

    static RecordValueEditorOptions getEmptyOptions() {
        return new RecordValueEditorOptions(
                new HashMap<>(),
                RecordCreateParams.createEmpty(),
                RecordCreateParams.createEmpty()
        );
    }

    /**
     * Unchecked cast; the value is assumed to have been stored under the same property with a
     * matching type, as withSearchParam ensures.
     */
    @Nullable
    <E> E getSearchParam(Property<E> property) {
        return (E) this.searchParams.get(property);
    }

    <E> RecordValueEditorOptions withSearchParam(
            final Property<E> property,
            final E value
    ) {
        // Copies the map before putting the value, so this instance's map and any instance sharing
        // it are left unchanged.
        final var paramsCopy = new HashMap<>(this.searchParams());
        paramsCopy.put(property, value);

        return this.withSearchParams(paramsCopy);
    }

}
