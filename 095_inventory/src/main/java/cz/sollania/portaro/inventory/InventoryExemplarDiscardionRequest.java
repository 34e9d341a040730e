package cz.sollania.portaro.inventory;

import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;

import lombok.With;

/**
 * Formular vyrazeni nenalezenych exemplaru revize; ubytkove cislo se doplni z nabizenych cisel
 * (bean inventoryExemplarDiscardionRequestDefaulter).
 */
@Form(id = "inventoryExemplarDiscardion", title = "{commons.vyradit}")
@FormSubmit(path = "/api/inventories/discardion")
@AfterRequiredValidationViolation(bean = "inventoryExemplarDiscardionRequestDefaulter")
@With
public record InventoryExemplarDiscardionRequest(

        @NotNull
        Inventory inventory,

        @SingleAcceptableEditor(
                valuesSourceBean = "discardNumberSequenceAuthenticatedContextualProvider",
                visibleIfSingleValue = true,
                editorOptions = @EditorOptions(isDisabled = true)
        )
        @FormPropertyLabel("{exemplar.ubytkoveCislo}")
        @NotNull
        String discardNumber,

        @TextEditor
        @FormPropertyLabel("{exemplar.duvodUbytku}")
        @Size(max = 20)
        String reason,

        @SingleAcceptableEditor(valuesSourceBean = "replacementWayLoader")
        @FormPropertyLabel("{exemplar.zpusobNahrazeniUbytku}")
        @NotNull
        ReplacementWay replacementWay,

        @NumberEditor
        @FormPropertyLabel("{exemplar.cenaUbytku}")
        @Min(0)
        @NotNull
        BigDecimal cost,

        @TextEditor
        @FormPropertyLabel("{exemplar.cisloPoradyUbytku}")
        @Size(max = 20)
        String consultationNumber
) {}
