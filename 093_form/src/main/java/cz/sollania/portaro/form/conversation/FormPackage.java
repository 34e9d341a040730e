/*
 * A response carrying a form definition and the object it edits. The response text is the form's
 * label, and the response type defaults to "Form".
 */
package cz.sollania.portaro.form.conversation;

import cz.sollania.portaro.conversation.StaticActionResponseWithText;
import cz.sollania.portaro.form.Form;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class FormPackage<E> extends StaticActionResponseWithText {


  public FormPackage(Form formSetting, E formObject) {
    this("Form", formSetting, formObject);
  }

  public FormPackage(@NonNull String responseType, @NonNull Form formSetting, @NonNull E formObject) {
    super(responseType, formSetting.getText(), false);
    this.formSetting = formSetting;
    this.formObject = formObject;
  }

  @NonNull
  private final Form formSetting;

  @NonNull
  private final E formObject;

}
