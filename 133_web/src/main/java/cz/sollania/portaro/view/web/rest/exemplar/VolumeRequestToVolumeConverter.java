/*
 * Copies each VolumeRequest field onto a new BasicVolume and splits the request's RichDocument
 * into two identifiers.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.exemplar.volume.BasicVolume;
import cz.sollania.portaro.exemplar.volume.Volume;

import org.springframework.core.convert.converter.Converter;

public class VolumeRequestToVolumeConverter implements Converter<VolumeRequest, Volume> {

    @Override
    public Volume convert(VolumeRequest volumeRequest) {
        // A fresh volume is built on every call, and its id is null when the request carried none.
        Volume volume = new BasicVolume();
        volume.setId(volumeRequest.getId());
        // documentId takes the document's kinded id, which the reverse converter later uses to
        // load the document back; recordId takes its plain id.
        volume.setDocumentId(volumeRequest.getDocument().getKindedId());
        volume.setRecordId(volumeRequest.getDocument().getId());
        volume.setVolumeNumber(volumeRequest.getVolumeNumber());
        volume.setYear(volumeRequest.getYear());
        volume.setIssueQuantity(volumeRequest.getIssueQuantity());
        volume.setDescription(volumeRequest.getDescription());
        volume.setPeriodicity(volumeRequest.getPeriodicity());
        volume.setPeriodicityMultiplier(volumeRequest.getPeriodicityMultiplier());
        
        return volume;
    }

}
