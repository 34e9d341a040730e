/*
 * Immutable form model for sending a passive MVS request: the annotations declare the form, its
 * submit endpoint and the per-field editors, labels and validation limits. Lombok generates
 * getters, equals and hashCode, plus with-copy methods that let a caller replace one field by
 * building a new instance. The constructor parameter names listed in ConstructorProperties follow
 * the field order, so a new field must be added to both lists in the same position. A bean named
 * passiveMvsRequestRequestDefaulter is applied before required validation and again after a
 * required-validation violation.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.date.DateEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.year.YearEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.beans.ConstructorProperties;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.With;

@Data
@With
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "requester", "documentName", "documentAuthor", "documentIsbn", "documentPublisher", "documentYear",
        "volume", "page", "article", "note",
        "deadline", "byCopySolvable", "eventuallyReservable", "inPlaceLendable", "abroadDeliverable"}))
@Form(id = "passiveMvsRequest", title = "{commons.odeslatMvsZadanku}", footer = "{mvs.remoteBook.formFooter}")
@FormSubmit(path = "/api/mvs-remote/send")
@BeforeRequiredValidation(bean = "passiveMvsRequestRequestDefaulter")
@AfterRequiredValidationViolation(bean = "passiveMvsRequestRequestDefaulter")
public final class PassiveMvsRequestRequest {

    // Carries no label, editor or constraint, so it is neither rendered as an input nor validated
    // here.
    private final User requester;

    // The only field marked NotBlank, so a null, empty or whitespace-only title fails validation,
    // and titles longer than 121 characters are rejected.
    @FormPropertyLabel("{commons.nazevDokumentu}")
    @TextEditor
    @NotBlank
    @Size(max = 121)
    private final String documentName;

    @FormPropertyLabel("{commons.autor}")
    @TextEditor
    @Size(max = 60)
    private final String documentAuthor;

    // Edited as text but held as an Isbn value, and no Size limit applies to it.
    @FormPropertyLabel("{commons.isbn}")
    @TextEditor
    private final Isbn documentIsbn;

    @FormPropertyLabel("{commons.nakladatel}")
    @TextEditor
    @Size(max = 60)
    private final String documentPublisher;

    // Nullable Integer edited as a year; no range constraint is declared.
    @FormPropertyLabel("{commons.rokVydani}")
    @YearEditor
    private final Integer documentYear;

    @FormPropertyLabel("{mvs.pozadovanyRocnik}")
    @TextEditor
    @Size(max = 20)
    private final String volume;

    @FormPropertyLabel("{mvs.pozadovanaStranka}")
    @TextEditor
    @Size(max = 30)
    private final String page;

    @FormPropertyLabel("{mvs.pozadovanyClanek}")
    @TextEditor
    @Size(max = 121)
    private final String article;

    @FormPropertyLabel("{commons.poznamka}")
    @TextEditor
    @Size(max = 121)
    private final String note;

    // Only the date part is edited, and Future rejects any instant that is not after the present.
    // A null deadline is replaced by the defaulter with now plus the department's default number
    // of days.
    @FormPropertyLabel("{mvs.zajemDoData}")
    @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
    @Future
    private final Instant deadline;

    // This and the three flags below use the Boolean wrapper, so null means not answered; the
    // defaulter turns null into false.
    @FormPropertyLabel("{mvs.lzeVyresitFotokopii}")
    @BooleanEditor
    private final Boolean byCopySolvable;

    @FormPropertyLabel("{mvs.lzePripadneRezervovat}")
    @BooleanEditor
    private final Boolean eventuallyReservable;

    @FormPropertyLabel("{mvs.lzeVypujcitPrezencne}")
    @BooleanEditor
    private final Boolean inPlaceLendable;

    @FormPropertyLabel("{mvs.lzeDorucitIZeZahranici}")
    @BooleanEditor
    private final Boolean abroadDeliverable;

}
