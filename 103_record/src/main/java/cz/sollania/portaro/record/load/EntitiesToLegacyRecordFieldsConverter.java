package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class EntitiesToLegacyRecordFieldsConverter
        implements Function<List<LegacyRecordFieldEntity>, List<? extends LegacyRecordTopfield<?>>> {

    public static final String LEADER_FIELD_CODE_IN_DATABASE = "0";

    @Override
    public List<LegacyRecordTopfield<?>> apply(@NonNull List<LegacyRecordFieldEntity> entities) {
        Map<String, Integer> sameCodeIndexes = new HashMap<>(entities.size());
        return entities.stream()
                .sorted(Comparator.comparing(LegacyRecordFieldEntity::fieldNumberPrefix)
                        .thenComparing(LegacyRecordFieldEntity::fieldNumber)
                        .thenComparing(LegacyRecordFieldEntity::index)
                )
                .map(entity -> mapTopfield(entity, sameCodeIndexes))
                .collect(Collectors.toList());
    }

    @NonNull
    private LegacyRecordTopfield<? extends LegacyRecordFieldValue> mapTopfield(LegacyRecordFieldEntity entity, Map<String, Integer> sameCodeIndexes) {
        try {
            String topfieldCode = createTopfieldCode(entity);
            Integer sameCodeIndex = sameCodeIndexes.compute(entity.recordIdentifier().id() + "-" + topfieldCode, (s, v) -> v == null ? 0 : v + 1);

            return new LegacyRecordTopfield<>(
                    entity.id(),
                    entity.recordIdentifier(),
                    topfieldCode,
                    sameCodeIndex,
                    entity.ind1(),
                    entity.ind2(),
                    getValue(entity.recordIdentifier(), entity.content()),
                    entity.lastUpdateDate(),
                    entity.lastUpdateUserId()
            );
        } catch (Exception e) {
            throw new ConversionException("Cannot map topfield to prefab field (" +
                    "record %s, field %s, content %s): %s".formatted(entity.recordIdentifier().id(), entity.fieldNumber(), entity.content(), e.getMessage()), e);
        }
    }

    @NonNull
    private static String createTopfieldCode(LegacyRecordFieldEntity entity) {
        String code = String.valueOf(entity.fieldNumber());
        if (code.equals(LEADER_FIELD_CODE_IN_DATABASE)) {
            // leader field gets code "dleader" or "aleader" by its prefix
            return entity.fieldNumberPrefix().equals(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX) ? "dleader" : "aleader";
        }
        return entity.fieldNumberPrefix() + code;
    }

    @NonNull
    private LegacyRecordFieldValue getValue(
            @NonNull RecordIdentifier recordIdentifier,
            @NotBlank @NonNull String content
    ) {
        if (!content.startsWith("^")) {
            if (content.startsWith("\u0002")) {
                String value = StringUtil.removePrefix(content, "\u0002");
                return mapRecordValue(value);
            }
            if (content.startsWith("\u0003")) {
                String value = StringUtil.removePrefix(content, "\u0003");
                return mapRecordValue(value);
            }

            return mapSimpleValue(content);
        }

        String[] splitsWithFirstEmptyString = content.split(RegExpUtils.escape("^"));
        List<String> splits = Arrays.stream(splitsWithFirstEmptyString).skip(1).toList();

        List<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> subfields = new ArrayList<>();
        Map<String, Integer> subfieldOrderMap = new HashMap<>();

        for (String s : splits) {
            String code = s.substring(0, 1);
            String contentWithoutCode = s.substring(1);
            Integer sameCodeIndex = subfieldOrderMap.compute(code, (k, v) -> v == null ? 0 : v + 1);

            subfields.add(
                    new LegacyRecordSubfield<>(
                            recordIdentifier,
                            code,
                            sameCodeIndex,
                            getValue(recordIdentifier, contentWithoutCode)
                    )
            );
        }

        return new LegacyRecordFieldSubfieldsValue(subfields);
    }

    @NonNull
    private LegacyRecordFieldRecordValue mapRecordValue(String value) {
        if (!isRecordUuidValue(value)) {
            throw new IllegalStateException("Old numeric record id is not permitted in fdef[aut]!");
        }
        String recordIdString = value.substring(0, 36);
        String suffix = StringUtil.notEmptyString(value.substring(36));
        return new LegacyRecordFieldRecordValue(UUID.fromString(recordIdString), suffix);
    }

    @NonNull
    private LegacyRecordFieldSimpleValue mapSimpleValue(@NonNull String content) {
        return new LegacyRecordFieldSimpleValue(content);
    }

    private static boolean isRecordUuidValue(String value) {
        if (value.length() < 36) {
            return false;
        }
        String maybeUuid = value.substring(0, 36);
        return StringToUuidConverter.isUuid(maybeUuid);
    }

}
