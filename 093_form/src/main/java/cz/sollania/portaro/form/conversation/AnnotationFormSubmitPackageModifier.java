/*
 * Lets a submitting form package be adjusted by a bean chosen through a FormSubmitPackageModifier
 * annotation on the form object's class. The named bean is fetched from the bean factory on each
 * call. It is then invoked with or without the current user authentication, depending on its type.
 */
package cz.sollania.portaro.form.conversation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class AnnotationFormSubmitPackageModifier implements TypedDepartmentedObjectModifier<SubmittingFormPackage<?>> {

  @NonNull
  private final BeanFactory beanFactory;

  @NonNull
  private final Supplier<UserAuthentication> currentAuthSupplier;

  @Override
  public SubmittingFormPackage<?> modify(SubmittingFormPackage<?> formPackage, Department ctx) {
    Optional<FormSubmitPackageModifier> annotation = AnnotationUtil.findClassLevelAnnotation(formPackage.getFormObject(), FormSubmitPackageModifier.class);
    // Form objects without the annotation pass through unchanged.
    if (annotation.isEmpty()) {
      return formPackage;
    }
    // The bean is looked up by the annotation's name; a missing bean makes getBean throw. A
    // modifier that needs the sign-in gets the current one.
    Object objectModifier = beanFactory.getBean(annotation.get().bean());
    if (objectModifier instanceof TypedAuthenticatedContextualObjectModifier authenticatedModifier) {
      return (SubmittingFormPackage<?>) authenticatedModifier.modify(formPackage, ctx, currentAuthSupplier.get());
    }
    // Any other bean is cast unchecked, and one that is not a departmented modifier fails here
    // with a ClassCastException.
    return ((TypedDepartmentedObjectModifier<SubmittingFormPackage<?>>) objectModifier).modify(formPackage, ctx);
  }
}
