/*
 * Proposes next exemplar signatures from two groups of signature sequence definitions: those
 * loaded for the document's fond and those loaded with a null fond. For each definition it finds
 * the latest signature that the definition recognises among the document's exemplars and the
 * caller's used set, then proposes the first unused item after it. If no such signature exists, it
 * starts after the definition's last item instead. Definitions that yield no candidate are
 * dropped, and the rest are returned ordered by authenticity, highest first.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Provider;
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
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.ListUtil.convert;
import static cz.sollania.portaro.commons.util.ListUtil.filterNulls;
import static cz.sollania.portaro.exemplar.ExemplarConstants.SearchParams.SIGNATURE;
import static java.util.Comparator.comparingDouble;

@Slf4j
@RequiredArgsConstructor
public class SignatureSequenceItemLoaderDelegating implements ExemplarSequenceItemLoader<SignatureSequenceItem> {

	/**
	 * Limits the forward search to usedSequences.size() plus this many candidates.
	 */
	static final int MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE = 10;

	@NonNull
	private final SignatureSequenceLoader sequenceLoader;

	@NonNull
	private final ExemplarLoader exemplarLoader;

	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;

	/**
	 * When true, a definition with a known matching signature still proposes the plain next item
	 * even if no free value was found in the window.
	 */
	@NonNull
	private final Provider<Boolean> titleSignaturesEnabledProvider;

	@Override
	public List<SignatureSequenceItem> get(ExemplarSequenceQueryDto exemplarSequenceQueryDTO, Set<String> usedSequences) {
		List<SignatureSequenceItem> signatureSequenceItems = new ArrayList<>();
		signatureSequenceItems.addAll(getByFond(exemplarSequenceQueryDTO.getDocument().getFond(), exemplarSequenceQueryDTO.getDocument(), usedSequences));
		// A null fond loads a second group of definitions, and their candidates are merged with
		// the fond-specific ones.
		signatureSequenceItems.addAll(getByFond(null, exemplarSequenceQueryDTO.getDocument(), usedSequences));
		// Definitions that found no candidate contribute null through getFirstAcceptableSequence
		// and are removed here.
		signatureSequenceItems = new ArrayList<>(filterNulls(signatureSequenceItems));
		// reversed() turns the ascending authenticity comparison into descending, so the most
		// authentic proposal comes first.
		signatureSequenceItems.sort(comparingDouble(SignatureSequenceItem::getAuthenticity).reversed());
		return signatureSequenceItems;
	}

	private List<SignatureSequenceItem> getByFond(Fond fond, Record document, Set<String> usedSequences) {
		List<SignatureSequence<? extends SignatureSequenceItem>> definitions = sequenceLoader.getByFond(fond);

		return convert(definitions, sequence -> getFirstAcceptableSequence(sequence, document, usedSequences));
	}

	private SignatureSequenceItem getFirstAcceptableSequence(SignatureSequence<? extends SignatureSequenceItem> definition, Record document, Set<String> usedSequences) {
		// Loaded again for each definition; the used values are appended after the document's own
		// signatures.
		List<String> allSignaturesByDocument = exemplarLoader.getAllNonNullSignaturesByDocument(document);
		allSignaturesByDocument.addAll(usedSequences);

		// The scan runs from the end, so appended used values are tried before the document's
		// signatures; for document signatures [A1, A2] and used {A3}, A3 is tested first.
		for (int i = allSignaturesByDocument.size() - 1; i >= 0; i--) {
			String currentSignature = allSignaturesByDocument.get(i);
			if (definition.matches(currentSignature)) {
				var seq = definition.createKnown(currentSignature);
				var next = seq.next();

				return getFirstUnusedSequence(next, usedSequences)
						.orElseGet(() -> titleSignaturesEnabledProvider.get() ? next : null);
			}
		}

		// no known signature matches this definition, continue after the definition's last item (the first one no exemplar has)
		return getFirstUnusedSequence(definition.createLast().next(), usedSequences).orElse(null);
	}

	private Optional<SignatureSequenceItem> getFirstUnusedSequence(SignatureSequenceItem starting, Set<String> usedSequences) {
		return SequenceItem.streamWithCurrentFirst(starting)
				.limit(usedSequences.size() + MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE)
				.filter(next -> {
					if (usedSequences.stream().anyMatch(next::isSame)) {
						return false;
					}

					// Only the signature is set as a search parameter, so any exemplar anywhere
					// with that signature makes the candidate taken.
					var totalExemplars = exemplarSearchLoader.getTotalElements(StaticParamsModifier.of(SIGNATURE, next.getValue()));
					return totalExemplars == 0;
				})
				.findFirst();
	}
}
