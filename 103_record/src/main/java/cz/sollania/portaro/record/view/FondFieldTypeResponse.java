package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.NamedLabeledIdentifiedRecord;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;

/**
 * Entity reprezentující typ pole nebo podpole pro daný fond.
 */
public record FondFieldTypeResponse(
        @NonNull
        String id,
        @NonNull
        String name,
        @NonNull
        Text text,
        @NonNull
        String code,
        @Nullable
        String editorType,
        @NonNull
        Boolean repeatable,
        @NonNull
        List<FondFieldTypeResponse> subfieldTypes,
        @NonNull
        Boolean entryElement,
        @NonNull
        Boolean required

) implements NamedLabeledIdentifiedRecord<String> {}
