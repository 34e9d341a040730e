/*
 * Defines the form object for sending an SMS. It is rendered as form "smsSending", submits to
 * /api/sms, and is bound and validated there as the request body. It carries a list of recipient
 * users and one message body that is shared by all of them.
 */
package cz.sollania.portaro.view.web.rest.sms;

import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.form.editor2.text.BoxTextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

@Value
@Form(id = "smsSending", title = "{sms.SendSms}")
@FormSubmit(path = "/api/sms")
public class SmsSendRequest {

    @NotEmpty
    @FormPropertyLabel("{message.TargetUser}")
    @ListEditor(dontAutoCreateNewItemIfRequired = true, prototypeBeanName = "newUserCreatorBean")
    List<@SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(type = "user-search", kind = "user")) @ValueEditorAlias(ValueEditorAliasType.USER) @RemoteValidator(path = "/api/sms/sms-capable-user-validator") @NotNull User> recipients;

    @BoxTextEditor
    @NotNull
    @FormPropertyLabel("{message.Message}")
    String body;

}
