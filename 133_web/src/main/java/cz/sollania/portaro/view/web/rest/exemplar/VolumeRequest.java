/*
 * Holds the data for creating or editing a volume as an immutable form submitted to /api/volumes,
 * with a label, editor and validation limits on each editable field. Lombok @Value supplies
 * getters and an all-arguments constructor in field declaration order. @With supplies copies that
 * replace one field. The two converters translate between this request and a Volume.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.exemplar.volume.VolumePeriodicity;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.record.document.RichDocument;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Value;
import lombok.With;

@FormSubmit(path = "/api/volumes")
@AfterRequiredValidationViolation(bean = "volumeRequestDefaulter")
@Form(id="volume", title="{commons.Uprava}")
@Value
@With
public class VolumeRequest implements Identified<Integer> {
    
    /**
     * Field order fixes the constructor that VolumeToVolumeRequestConverter calls positionally.
     * volumeNumber, year and description are all Strings, so reordering them would swap values
     * without a compile error. id has no constraint and may be null.
     */
    Integer id;
    
    @NotNull
    RichDocument document;
    
    
    @FormPropertyLabel("{volume.volumeNumber}")
    @TextEditor
    @NotNull
    @Size(max = 10)
    String volumeNumber;
    
    @FormPropertyLabel("{volume.volumeYear}")
    @TextEditor
    @NotNull
    @Size(max = 20)
    String year;
    
    @FormPropertyLabel("{volume.pocetKusu}")
    @NumberEditor
    @NotNull
    @Min(0)
    Integer issueQuantity;
    
    @FormPropertyLabel("{volume.poznamka}")
    @TextEditor
    @Size(max = 80)
    String description;
    
    @FormPropertyLabel("{volume.periodicita}")
    @SingleAcceptableEditor(valuesSourceBean = "volumePeriodicity")
    @NotNull
    VolumePeriodicity periodicity;
    
    /**
     * Must be at least 1, so 0 fails validation, while issueQuantity accepts 0.
     */
    @FormPropertyLabel("{volume.NasobekPeriodicity}")
    @NumberEditor
    @NotNull
    @Min(1)
    Integer periodicityMultiplier;
}
