/*
 * Carries the fields of the volume creation form. Its annotations declare the form, its submit
 * path, and each field's editor, label and validation limits. The controller's create method reads
 * these values into a creation command. The volumeRequestDefaulter bean is declared to act after
 * required-field violations.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.exemplar.volume.VolumePeriodicity;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@With
@Form(
        id = "volume",
        title = "{commons.Uprava}"
)
@FormSubmit(path = "/api/volumes/create")
@AfterRequiredValidationViolation(bean = "volumeRequestDefaulter")
public record VolumeCreationRequest(Integer id,

                                    @NotNull
                                    cz.sollania.portaro.record.Record document,

                                    @FormPropertyLabel("{volume.volumeNumber}")
                                    @TextEditor
                                    @Size(min = 1, max = 10)
                                    @NotBlank
                                    String volumeNumber,

                                    @FormPropertyLabel("{volume.volumeYear}")
                                    @TextEditor
                                    @Size(min = 1, max = 20)
                                    @NotBlank
                                    String year,

                                    @FormPropertyLabel("{volume.pocetKusu}")
                                    @NumberEditor
                                    @Min(0)
                                    @NotNull
                                    Integer issueQuantity,

                                    @FormPropertyLabel("{volume.poznamka}")
                                    @TextEditor
                                    @Size(min = 1, max = 80)
                                    @NullableNotBlank
                                    String description,

                                    @FormPropertyLabel("{volume.periodicita}")
                                    @SingleAcceptableEditor(valuesSourceBean = "volumePeriodicity")
                                    @NotNull
                                    VolumePeriodicity periodicity,

                                    @FormPropertyLabel("{volume.NasobekPeriodicity}")
                                    @NumberEditor
                                    @Min(1)
                                    @NotNull
                                    Integer
                                    periodicityMultiplier
) implements IdentifiedRecord<Integer> {
}
