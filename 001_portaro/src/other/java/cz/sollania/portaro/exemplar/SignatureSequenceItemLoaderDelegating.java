package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.signature.SignatureSequence;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sequence.SequenceItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SignatureSequenceItemLoaderDelegating implements ExemplarSequenceItemLoader<SignatureSequenceItem> {

    static final int MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE = 10;

    @NonNull
    private final SignatureSequenceLoader sequenceLoader;
    @NonNull
    private final ExemplarLoader exemplarLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull
    private final Provider<Boolean> titleSignaturesEnabledProvider;

    public List<SignatureSequenceItem> get(ExemplarSequenceQueryDto exemplarSequenceQueryDTO, Set<String> usedSequences) {
        List<SignatureSequenceItem> signatureSequenceItems = new ArrayList<>();
        // Fond-specific definitions come first, then those loaded with a null fond; the list is
        // then sorted by authenticity, highest first, so the stable sort keeps that order only
        // among equal scores.
        signatureSequenceItems.addAll(this.getByFond(
                exemplarSequenceQueryDTO.getDocument().getFond(),
                exemplarSequenceQueryDTO.getDocument(),
                usedSequences
        ));
        signatureSequenceItems.addAll(this.getByFond(
                null,
                exemplarSequenceQueryDTO.getDocument(),
                usedSequences
        ));

        // Definitions with no acceptable signature contribute null, which is dropped here.
        signatureSequenceItems = new ArrayList<>(ListUtil.filterNulls(signatureSequenceItems));
        signatureSequenceItems.sort(Comparator.comparingDouble(SignatureSequenceItem::getAuthenticity).reversed());

        return signatureSequenceItems;
    }

    private List<SignatureSequenceItem> getByFond(Fond fond, Record document, Set<String> usedSequences) {
        List<SignatureSequence<? extends SignatureSequenceItem>> definitions = this.sequenceLoader.getByFond(fond);

        return ListUtil.convert(definitions, definition -> this.getFirstAcceptableSequence(definition, document, usedSequences));
    }

    private SignatureSequenceItem getFirstAcceptableSequence(SignatureSequence<? extends SignatureSequenceItem> definition, Record document, Set<String> usedSequences) {
        // Signatures already on this document's exemplars plus those handed out in the current
        // save; the list is mutated, so the loader must return a modifiable list.
        List<String> allSignaturesByDocument = exemplarLoader.getAllSignaturesByDocument(document);
        allSignaturesByDocument.addAll(usedSequences);

        // Scans from the end so the latest matching signature, with values used in this save
        // coming last, sets where the sequence continues.
        for (int i = allSignaturesByDocument.size() - 1; i >= 0; i--) {
            String currentSignature = allSignaturesByDocument.get(i);
            if (definition.matches(currentSignature)) {
                SignatureSequenceItem seq = definition.createKnown(currentSignature);
                SignatureSequenceItem next = seq.next();

                // When no free value is found within the limit, the next value is still offered if
                // title signatures are enabled, since exemplars of one title may share a
                // signature; otherwise null.
                return getFirstUnusedSequence(next, usedSequences).orElseGet(() -> titleSignaturesEnabledProvider.get() ? next : null);
            }
        }

        // No existing signature matches, so the sequence continues after the definition's last
        // issued item without checking whether it is free.
        return ((SignatureSequenceItem) definition.createLast()).next();
    }

    /**
     * Returns the first free instance of a signature sequence being, bearing with in mind the {@code starting} inclusive.
     * @apiNote Some iteration limit ({@link #MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE}) needs to be applied when searching
     * @param starting the sequence instance to start searching with
     * @param usedSequences set of signatures which have been used yet in the process of saving new exemplar(s).
     *                      We need this sequence for properly determining first unused sequence among a group of sequences sharing the same prefix and suffix
     *                      and derived from the first starting one by increment by one.
     * @return the first free instance of signature sequence being, bearing with in mind the {@code starting} inclusive
     */
    private Optional<SignatureSequenceItem> getFirstUnusedSequence(SignatureSequenceItem starting, Set<String> usedSequences) {
        // Probes at most usedSequences.size() + 10 candidates, starting with the given item; a
        // candidate is free when it was not used in this save and no exemplar carries it.
        return SequenceItem.streamWithCurrentFirst(starting)
                .limit(usedSequences.size() + MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE)
                .filter(next -> {
                    if (usedSequences.stream().anyMatch(next::isSame)) {
                        return false;
                    }
                    return exemplarSearchLoader.getTotalElements(
                            StaticParamsModifier.of(ExemplarConstants.SearchParams.SIGNATURE, next.getValue())) == 0;
                })
                .findFirst();
    }

}
