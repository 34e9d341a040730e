package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.commons.io.FileStreamConsumer;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts the exported subject (e.g. a list of loans) by the converter and exports the result by
 * the target exporter.
 *
 * @param <S> type of the subject
 * @param <T> type handled by the target exporter
 */
@RequiredArgsConstructor
public class SubjectConvertingExporter<S, T> implements Exporter<S> {

    @NonNull private final Exporter<T> targetExporter;
    @NonNull private final Converter<? super S, ? extends T> subjectConverter;
    @NonNull private final TypeDescriptor subjectType;

    public static <S, T> SubjectConvertingExporter<S, T> create(@NonNull Exporter<T> targetExporter, @NonNull Converter<? super S, ? extends T> subjectConverter, @NonNull TypeDescriptor subjectType) {
        return new SubjectConvertingExporter<>(targetExporter, subjectConverter, subjectType);
    }

    /**
     * Subject is a list, converted as a whole.
     */
    public static <S, T> SubjectConvertingExporter<List<S>, List<T>> createForList(@NonNull Exporter<List<T>> targetExporter, @NonNull Converter<List<? extends S>, List<T>> listConverter, @NonNull Class<S> itemType) {
        return new SubjectConvertingExporter<>(targetExporter, listConverter::convert, TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(itemType)));
    }

    /**
     * Subject is a list, converted item by item.
     */
    public static <S, T> SubjectConvertingExporter<List<S>, List<T>> createForListItemConverting(@NonNull Exporter<List<T>> targetExporter, @NonNull Converter<S, T> itemConverter, @NonNull Class<S> itemType) {
        return createForList(targetExporter, new ListToModifiedListConverter<>(itemConverter), itemType);
    }

    @Override
    public void export(@NonNull S subject, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        T converted = subjectConverter.convert(subject);
        if (converted == null) {
            throw new IllegalStateException("Export subject %s was converted to null".formatted(subjectType));
        }
        targetExporter.export(converted, currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        return subjectType;
    }
}
