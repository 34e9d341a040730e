/*
 * Body of the code form. The form annotations describe the form and point its submit at the
 * controller's endpoint, and the validation constraints are checked before the controller runs.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Value;
import lombok.With;

@Form(id = "verificationCodeAccept", title = "Sem, prosím, zadejte kód, který jsme vám zaslali na email")
@FormSubmit(path = VerificationCodeAcceptController.SENTCODE_ACCEPT_ENDPOINT)
@Value
@With
public class VerificationCodeAcceptRequest {

    /**
     * Key under which the expected code was stored.
     */
    @NotNull
    String requestKey;

    @FormPropertyLabel("KÓD")
    @TextEditor
    @Size(min = 6, max = 6)
    @NotBlank
    String sideChannelCode;
}
