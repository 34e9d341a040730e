/*
 * A form package that also knows where and how it is submitted. The path, request method and page
 * mode are read from the submit target, and the response type defaults to SubmittingForm.
 */
package cz.sollania.portaro.form.conversation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.submit.FormSubmitTarget;

import lombok.Getter;
import lombok.NonNull;

public class SubmittingFormPackage<E> extends FormPackage<E> {

  public SubmittingFormPackage(@NonNull Form formSetting, @NonNull E formObject, @NonNull FormSubmitTarget formSubmitTarget) {
    this("SubmittingForm", formSetting, formObject, formSubmitTarget);
  }

  public SubmittingFormPackage(@NonNull String responseType, @NonNull Form formSetting, @NonNull E formObject, @NonNull FormSubmitTarget formSubmitTarget) {
    super(responseType, formSetting, formObject);
    this.formSubmitTarget = formSubmitTarget;
  }

  /**
   * Hidden from JSON; the target's parts are exposed instead through the three getters below,
   * which read it on each call.
   */
  @Getter
  @NonNull
  @JsonIgnore
  private final FormSubmitTarget formSubmitTarget;

  @NonNull
  public String getSubmitPath(){
    return formSubmitTarget.getPath();
  }

  @NonNull
  public ActionRequestMethod getSubmitMethod(){
    return formSubmitTarget.getMethod();
  }

  public boolean isSubmitAsPage(){
    return formSubmitTarget.isAsPage();
  }

}
