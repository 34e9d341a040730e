/*
 * Holds the identifier part of an exemplar edit form: access number, signature and bar code, tied
 * to a parent ExemplarRequest. Lombok makes it immutable with getters and with-methods, so an
 * editor changes a field by producing a copy. The whitelist bean decides which of these fields the
 * form exposes. Each field is checked both by local constraints and by a remote endpoint that
 * receives the whole form.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.form.editor2.ObjectEditorSubForm;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.accessnumber.AccessNumberEditor;
import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextEditor;
import cz.sollania.portaro.form.editor2.signature.SignatureEditor;

import jakarta.validation.constraints.Size;

import lombok.Value;
import lombok.With;

@Value
@Form(id = "exemplarIdentifierRequest")
@With
@FieldsWhiteList(
        bean = "editableExemplarRequestIdentifiersPropsProvider",
        resolveOnlyExplicitlyInvolved = false
)
public class ExemplarIdentifierRequest implements ObjectEditorSubForm<ExemplarRequest, ExemplarIdentifierRequest> {

    /**
     * Links back to the enclosing exemplar form, as ObjectEditorSubForm requires.
     */
    ExemplarRequest parentForm;

    @FormPropertyLabel("{exemplar.accessNumber}")
    @FormPropertyHint("{exemplar.accessNumber.hint}")
    @AccessNumberEditor(canDoActionProviderBean = "exemplarEditCanGenerateField")
    @RemoteValidator(path = "/api/exemplars/validation/accessNumber", sendWholeForm = true)
    @Size(min = 1, max = 30)
    @NullableNotBlank
    String accessNumber;

    @FormPropertyLabel("{exemplar.signature}")
    @FormPropertyHint("{exemplar.signature.hint}")
    @SignatureEditor(canDoActionProviderBean = "exemplarEditCanGenerateField")
    @RemoteValidator(path = "/api/exemplars/validation/signature", sendWholeForm = true)
    @Size(min = 1, max = 30)
    @NullableNotBlank
    String signature;

    /**
     * Follows the same null and blank rule with a 15-character limit. A scan does not submit the
     * form, and a named modifier bean adjusts the editor.
     */
    @FormPropertyLabel("{exemplar.barCode}")
    @FormPropertyHint("{exemplar.barCode.hint}")
    @ScannableTextEditor(autosubmit = false)
    @ValueEditorModifier("exemplarEditationBarCodeScannableTextEditorAnnotationModifier")
    @RemoteValidator(path = "/api/exemplars/validation/barCode", sendWholeForm = true)
    @Size(min = 1, max = 15)
    @NullableNotBlank
    String barCode;
}
