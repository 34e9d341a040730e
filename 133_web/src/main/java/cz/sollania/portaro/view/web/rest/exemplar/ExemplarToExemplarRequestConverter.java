/*
 * Builds an ExemplarRequest from a stored Exemplar. The record is loaded through the non-detailed
 * loader, and the volume is loaded only for issues. The exemplar's fields are then copied in
 * constructor order, and one identifier entry is attached afterwards.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.exemplar.volume.VolumeLoader;

import java.util.ArrayList;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ExemplarToExemplarRequestConverter implements Converter<Exemplar, ExemplarRequest> {

    /**
     * Supplies the record placed in the request, looked up by the exemplar's record id.
     */
    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;

    @NonNull
    private final VolumeLoader volumeLoader;

    @Override
    @NonNull
    public ExemplarRequest convert(Exemplar exemplar) {
        // The record is loaded for every exemplar, whatever its type, so the record id must
        // resolve.
        final var document = nonDetailedDocumentLoader.getById(exemplar.getRecordId());
        // Stays null for exemplars that are not issues, so their request carries no volume.
        Volume volume = null;
        if (exemplar.isIssue()) {
            volume = volumeLoader.getById(exemplar.getVolumeId());
        }
        // Arguments are positional, so their order must match the ExemplarRequest components
        // exactly. The last argument is a mutable empty list that the identifier is appended to
        // below.
        var exemplarRequest = new ExemplarRequest(
                exemplar.getId(),
                document,
                volume,
                true,
                exemplar.getInvoiceItem(),
                exemplar.getDepartment(),
                exemplar.getLocation(),
                exemplar.getLoanCategory(),
                exemplar.getThematicGroup(),
                exemplar.getAcquisitionWay(),
                exemplar.getCreationDate(),
                exemplar.getCustomValue(),
                exemplar.getStatus(),
                exemplar.getPrice(),
                exemplar.getOwner(),
                exemplar.getAcquisitionYear(),
                exemplar.getNote(),
                exemplar.getInternalNote(),
                exemplar.getAccount(),
                exemplar.getInvoiceNumber(),
                exemplar.getAttachments(),
                exemplar.getOrder(),
                exemplar.getSupplier(),
                exemplar.getType(),
                exemplar.getQuantity(),
                exemplar.getBundledVolumeNumber(),
                exemplar.getBundledVolumeYear(),
                exemplar.getBundledVolumeIssueRange(),
                exemplar.getIssueName(),
                exemplar.getIssueEvidenceNumber(),
                new ArrayList<>());

        // The identifier holds a reference back to the request, so it can only be built once the
        // request exists. That is why it is added afterwards instead of being passed to the
        // constructor.
        exemplarRequest.identifiers().add(new ExemplarIdentifierRequest(
                exemplarRequest,
                exemplar.getAccessNumber(),
                exemplar.getSignature(),
                exemplar.getBarCode()
        ));

        return exemplarRequest;
    }
}
