/*
 * Rebuilds a VolumeRequest from a stored Volume by loading its RichDocument through the injected
 * loader, keyed by the volume's kinded document id.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.document.RichDocument;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class VolumeToVolumeRequestConverter implements Converter<Volume, VolumeRequest> {
    
    @NonNull
    private final ByIdLoadable<RichDocument, Integer> nonDetailedDocumentByKindedIdLoader;
    
    @Override
    public @NonNull VolumeRequest convert(Volume volume) {
        RichDocument document = nonDetailedDocumentByKindedIdLoader.getById(volume.getDocumentId());
        // The arguments must follow VolumeRequest's field declaration order.
        return new VolumeRequest(volume.getId(), document, volume.getVolumeNumber(), volume.getYear(),
                volume.getIssueQuantity(), volume.getDescription(), volume.getPeriodicity(), volume.getPeriodicityMultiplier());
    }
    
}
