/*
 * Turns a filled exemplar request into exemplar objects, one for each entry in its identifier
 * list. Each entry gets a fresh exemplar built from the fields shared by the whole request, then
 * its own access number, signature and bar code. A null identifier list fails at once in
 * Objects.requireNonNull. The pre-validation modifier can leave a single blank identifier, which
 * yields one exemplar without identifiers.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.exemplar.BasicExemplar;
import cz.sollania.portaro.exemplar.Exemplar;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts directly to a list because the amount of created Exemplars depends on the amount of filled-in exemplar identifiers
 */
public class ExemplarRequestToExemplarsConverter implements Converter<ExemplarRequest, List<Exemplar>> {

    @Override
    public List<Exemplar> convert(final ExemplarRequest exemplarRequest) {
        // Wrapping each entry in Optional lets null entries through. For example, identifiers [X,
        // null] give two exemplars, and the second has access number, signature and bar code all
        // null.
        return ListUtil.requireNotEmpty(Objects.requireNonNull(exemplarRequest.identifiers(), "Exemplar identifiers cannot be null")).stream()
                .map(Optional::ofNullable)
                .map(identifier -> {
                    // A new exemplar is built for each identifier, so setting identifiers on one
                    // never changes another.
                    final Exemplar exemplar = getExemplarWithoutIdentifiersFilled(exemplarRequest);

                    exemplar.setAccessNumber(identifier.map(ExemplarIdentifierRequest::getAccessNumber).orElse(null));
                    exemplar.setSignature(identifier.map(ExemplarIdentifierRequest::getSignature).orElse(null));
                    exemplar.setBarCode(identifier.map(ExemplarIdentifierRequest::getBarCode).orElse(null));

                    return exemplar;
                })
                .toList();
    }

    private Exemplar getExemplarWithoutIdentifiersFilled(final ExemplarRequest exemplarRequest) {
        // The request must carry a document with a kinded id. The document id is cast to UUID, so
        // any other id type fails with ClassCastException.
        final Exemplar exemplar = new BasicExemplar(exemplarRequest.id(), Objects.requireNonNull(exemplarRequest.document().getKindedId(), "Document does not have kinded id"), (UUID) exemplarRequest.document().getId(),
                exemplarRequest.department(), exemplarRequest.note(), exemplarRequest.internalNote(), exemplarRequest.order());
        exemplar.setFond(exemplarRequest.document().getFond());
        exemplar.setLocation(exemplarRequest.location());
        exemplar.setLoanCategory(exemplarRequest.loanCategory());
        exemplar.setThematicGroup(exemplarRequest.thematicGroup());
        exemplar.setAcquisitionWay(exemplarRequest.acquisitionWay());
        exemplar.setCustomValue(exemplarRequest.customValue());
        exemplar.setStatus(exemplarRequest.status());
        exemplar.setOwner(exemplarRequest.owner());
        exemplar.setAcquisitionYear(exemplarRequest.acquisitionYear());
        exemplar.setAccount(exemplarRequest.account());
        exemplar.setInvoiceNumber(exemplarRequest.invoiceNumber());
        exemplar.setInvoiceItem(exemplarRequest.invoiceItem());
        exemplar.setAttachments(exemplarRequest.attachments());
        exemplar.setSupplier(exemplarRequest.supplier());
        exemplar.setType(exemplarRequest.type());
        exemplar.setQuantity(exemplarRequest.quantity());

        // Periodicity-related fields
        exemplar.setBundledVolumeNumber(exemplarRequest.bundledVolumeNumber());
        exemplar.setBundledVolumeYear(exemplarRequest.bundledVolumeYear());
        exemplar.setBundledVolumeIssueRange(exemplarRequest.bundledVolumeIssueRange());
        exemplar.setIssueName(exemplarRequest.issueName());
        exemplar.setIssueEvidenceNumber(exemplarRequest.issueEvidenceNumber());

        exemplar.setCreationDate(exemplarRequest.creationDate());
        // The volume id is copied only for requests with a volume, which are the issue case in the
        // pre-validation modifier.
        if (exemplarRequest.volume() != null)
            exemplar.setVolumeId(exemplarRequest.volume().getId());
        // The price setter is skipped entirely when the request has no price.
        if (exemplarRequest.price() != null)
            exemplar.setPrice(exemplarRequest.price());
        return exemplar;
    }

}
