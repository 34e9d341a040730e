/*
 * Wraps another field loader and converts its whole result list at once with postConverter. By
 * default it checks that the conversion returned as many items as it received.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class ResultConvertingRecordFieldLoader<INTERMEDIATE, TARGET> implements RecordFieldLoader<TARGET> {

    @NonNull
    private final RecordFieldLoader<INTERMEDIATE> pureLoader;

    @NonNull
    private final Function<List<INTERMEDIATE>, List<? extends TARGET>> postConverter;

    /**
     * When false, the converter may drop or add items without failing; the two-argument
     * constructor turns the check on.
     */
    private final boolean conversionCountChecking;

    public ResultConvertingRecordFieldLoader(@NonNull RecordFieldLoader<INTERMEDIATE> pureLoader, @NonNull Function<List<INTERMEDIATE>, List<? extends TARGET>> postConverter) {
        this(pureLoader, postConverter, true);
    }

    @Override
    public List<TARGET> getAll(@NonNull RecordSpecSet specs) {

        List<INTERMEDIATE> originalContent = pureLoader.getAll(specs);

        // A converter returning null fails here with a NullPointerException instead of later in
        // the caller.
        List<? extends TARGET> convertedContent = Objects.requireNonNull(postConverter.apply(originalContent));

        if (conversionCountChecking) {
            // The message is built only when the sizes differ; on mismatch Assert.state throws an
            // IllegalStateException.
            Assert.state(originalContent.size() == convertedContent.size(), () -> "Size of converted search items (%s) is not same as original (%s)".formatted(convertedContent.size(), originalContent.size()));
        }

        // The cast from List<? extends TARGET> is unchecked; reading from the list yields TARGET
        // values.
        return (List<TARGET>) convertedContent;
    }
}
