/*
 * Lists candidate signature and access number values for an exemplar request. Each method builds a
 * sequence query from the document and department, plus location for access numbers. It collects
 * values already used by the request's identifiers, minus the value being edited, and passes them
 * to the item loader. For a persisted request it also appends items from sequences of the
 * document's fond that match the request's first existing value, so a stored value can appear
 * among the candidates. The items are returned as plain strings.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarSequenceQueryDto;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ExemplarRequestUtils {

    @NonNull
    ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
    @NonNull
    SignatureSequenceLoader signatureSequenceLoader;
    @NonNull
    ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
    @NonNull
    AccessNumberSequenceLoader accessNumberSequenceLoader;

    public List<String> getSignatureSequenceItems(@NonNull ExemplarSequenceRequest exemplarSequenceRequest) {
        // Signature queries ignore location, which is passed as null.
        final ExemplarSequenceQueryDto exemplarSequenceQueryDTO = new ExemplarSequenceQueryDto(exemplarSequenceRequest.exemplarRequest().document(), exemplarSequenceRequest.exemplarRequest().department(), null);
        final Set<String> usedSequences = getUsedSequences(exemplarSequenceRequest.exemplarRequest().identifiers(), ExemplarIdentifierRequest::getSignature);
        // Removes the value being edited so it does not count as used. For example, signatures S1
        // and S2 with current value S2 leave {S1}. A null current value removes nothing.
        usedSequences.remove(exemplarSequenceRequest.currentValue());
        // Copied into a mutable list so that known items can be appended below.
        final ArrayList<SignatureSequenceItem> sequences = new ArrayList<>(signatureSequenceItemLoader.get(exemplarSequenceQueryDTO, usedSequences));
        // For a persisted request the identifier list must be non-empty, because getFirst throws
        // NoSuchElementException on an empty list. Only the first identifier's signature is
        // considered.
        if (DataUtils.isPersisted(exemplarSequenceRequest.exemplarRequest())) {
            final String signature = exemplarSequenceRequest.exemplarRequest().identifiers().getFirst().getSignature();
            if (signature != null) {
                // Each signature sequence of the fond that matches the stored signature
                // contributes one known item, so several matching sequences add several entries.
                signatureSequenceLoader.getByFond(exemplarSequenceRequest.exemplarRequest().document().getFond())
                        .stream()
                        .filter(sequence -> sequence.matches(signature))
                        .map(sequence -> (SignatureSequenceItem) sequence.createKnown(signature))
                        .forEach(sequences::add);
            }
        }

        // Duplicate values are kept, so a caller that accepts exactly one candidate gets none if a
        // value appears twice.
        return ListUtil.convert(sequences, SequenceItem::getValue);
    }

    public List<String> getAccessNumberSequenceItems(@NonNull ExemplarSequenceRequest exemplarSequenceRequest) {
        // Unlike signatures, access number queries include the location.
        final ExemplarSequenceQueryDto exemplarSequenceQueryDTO = new ExemplarSequenceQueryDto(exemplarSequenceRequest.exemplarRequest().document(), exemplarSequenceRequest.exemplarRequest().department(), exemplarSequenceRequest.exemplarRequest().location());
        final Set<String> usedSequences = getUsedSequences(exemplarSequenceRequest.exemplarRequest().identifiers(), ExemplarIdentifierRequest::getAccessNumber);
        usedSequences.remove(exemplarSequenceRequest.currentValue());
        final ArrayList<AccessNumberSequenceItem> sequences = new ArrayList<>(accessNumberSequenceItemLoader.get(exemplarSequenceQueryDTO, usedSequences));
        if (DataUtils.isPersisted(exemplarSequenceRequest.exemplarRequest())) {
            final String accessNumber = exemplarSequenceRequest.exemplarRequest().identifiers().getFirst().getAccessNumber();
            if (accessNumber != null) {
                // Known access numbers come from sequences filtered by both fond and location.
                accessNumberSequenceLoader.getByFondAndLocation(exemplarSequenceRequest.exemplarRequest().document().getFond(), exemplarSequenceRequest.exemplarRequest().location()).stream()
                        .filter(sequence -> sequence.matches(accessNumber))
                        .map(sequence -> sequence.createKnown(accessNumber))
                        .forEach(sequences::add);
            }
        }

        return ListUtil.convert(sequences, SequenceItem::getValue);
    }

    /**
     * Skips null identifiers and null values and collapses duplicates into a set. A null list
     * gives an empty set.
     */
    private Set<String> getUsedSequences(@Nullable final List<ExemplarIdentifierRequest> identifiers, Function<ExemplarIdentifierRequest, String> sequenceItemSelector) {
        return Optional.ofNullable(identifiers).map(exemplarIdentifierRequests ->
                exemplarIdentifierRequests.stream()
                        .filter(Objects::nonNull)
                        .map(sequenceItemSelector)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())
        ).orElseGet(Collections::emptySet);
    }

}
