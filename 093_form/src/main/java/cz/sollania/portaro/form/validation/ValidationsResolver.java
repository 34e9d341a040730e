/*
 * Reads Jakarta Bean Validation annotations and a few project annotations from one named field of
 * a form object, and turns them into validation settings for value editors. Every lookup goes
 * through AnnotationUtil with the same object, field name and flag, and the flag decides whether
 * type annotations are searched as well. Each small getter or has-check answers for a single
 * annotation. The two process methods combine those answers, build a validations object, set it on
 * the editor and return the editor that results. The class keeps no state, so its methods can be
 * called in any order.
 */
package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.PatternValidationDto;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.editor2.annotation.PotentiallyRequired;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.property.RemoteValidationStaticParam;
import cz.sollania.portaro.form.property.RemoteValidator;

import jakarta.validation.constraints.AssertFalse;
import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.FutureOrPresent;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.PastOrPresent;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;

public final class ValidationsResolver {

  /**
   * Required is true when any one of NotNull, NotEmpty, NotBlank or PotentiallyRequired is found,
   * and the checks stop at the first match. The Optional is always present and holds false when
   * none is found, so a caller testing isPresent always sees a value.
   */
  public static Optional<Boolean> getRequired(Object formObject, String fieldName, boolean searchInTypeAnnotation) {

    return Optional.of(
        AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, NotNull.class, searchInTypeAnnotation)
        || AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, NotEmpty.class, searchInTypeAnnotation)
        || AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, NotBlank.class, searchInTypeAnnotation)
        || AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, PotentiallyRequired.class, searchInTypeAnnotation)
    );

  }

  /**
   * Reads Size.min. Since Size defaults min to 0, a field annotated with only a max still yields a
   * present 0 here.
   */
  public static Optional<Integer> getMinLength(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Size.class, searchInTypeAnnotation)
                .map(Size::min);

  }
  /**
   * Size defaults max to Integer.MAX_VALUE, so a Size that sets only min gives that value as the
   * maximum length.
   */
  public static Optional<Integer> getMaxLength(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Size.class, searchInTypeAnnotation)
                .map(Size::max);
  }

  /**
   * Min and Max carry long values that are returned as they are. A field without the annotation
   * gives an empty result.
   */
  public static Optional<Long> getMin(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Min.class, searchInTypeAnnotation)
               .map(Min::value);
  }
  public static Optional<Long> getMax(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Max.class, searchInTypeAnnotation)
               .map(Max::value);
  }
  /**
   * The annotation's string value is parsed by the BigDecimal constructor, so "0.5" becomes 0.5. A
   * string that is not a decimal number makes the constructor throw NumberFormatException, and the
   * same holds for getDecimalMax.
   */
  public static Optional<BigDecimal> getDecimalMin(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, DecimalMin.class, searchInTypeAnnotation)
                    .map(DecimalMin::value)
                    .map(BigDecimal::new);
  }
  public static Optional<BigDecimal> getDecimalMax(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, DecimalMax.class, searchInTypeAnnotation)
                    .map(DecimalMax::value)
                    .map(BigDecimal::new);
  }


  /**
   * Pairs the regular expression with the annotation message after it passes through
   * StringUtil.notEmptyString. In processTextValueEditorValidations the regex becomes a validation
   * and the message becomes a localization.
   */
  public static Optional<PatternValidationDto> getPattern(Object formObject, String fieldName, boolean searchInTypeAnnotation) {

    return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Pattern.class, searchInTypeAnnotation)
               .map(pattern -> new PatternValidationDto(pattern.regexp(), StringUtil.notEmptyString(pattern.message())));

  }

  /**
   * The temporal constraints are presence checks only, because these annotations carry no bound to
   * read.
   */
  public static boolean hasPast(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, Past.class, searchInTypeAnnotation);
  }
  public static boolean hasPastOrPresent(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, PastOrPresent.class, searchInTypeAnnotation);
  }
  public static boolean hasFuture(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, Future.class, searchInTypeAnnotation);
  }
  public static boolean hasFutureOrPresent(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, FutureOrPresent.class, searchInTypeAnnotation);
  }

  public static boolean hasNullableNotBlank(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, NullableNotBlank.class, searchInTypeAnnotation);
  }

  /**
   * Looks for the standard AssertTrue annotation, and the next method looks for AssertFalse.
   */
  public static boolean hasNullableAssertTrue(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, AssertTrue.class, searchInTypeAnnotation);
  }

  public static boolean hasNullableAssertFalse(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    return AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, AssertFalse.class, searchInTypeAnnotation);
  }

  /**
   * Returns empty when the field has no RemoteValidator, or when one is present with enabled set
   * to false.
   */
  public static Optional<ValueEditorAsyncValidation> getAsync(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
    Optional<RemoteValidator> remoteValidator = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, RemoteValidator.class, searchInTypeAnnotation);
    if (remoteValidator.isPresent()) {
      if (!remoteValidator.get().enabled()) {
        return Optional.empty();
      }
    }
    Optional<RemoteValidationStaticParam[]> remoteValidationStaticParams = remoteValidator.map(RemoteValidator::staticParams);

    HashMap<String, Object> additionalParameters = new HashMap<>();

    // The path is stored first under validationPathUrl, and then each static param under its own
    // name. HashMap.put replaces an existing entry, so a param named validationPathUrl, or two
    // params with the same name, leave only the later value. For example, path "/check" with param
    // code=7 gives {validationPathUrl=/check, code=7}.
    remoteValidator.ifPresent(val -> additionalParameters.put("validationPathUrl", val.path()));
    remoteValidationStaticParams.ifPresent(staticParams -> Arrays.stream(staticParams).forEach(param -> additionalParameters.put(param.name(), param.value())));

    // A false sendWholeForm becomes null rather than false, so only a true value is carried. The
    // parameter map is passed as null only when it is empty.
    return remoteValidator.map(val -> new ValueEditorAsyncValidation((val.sendWholeForm() ? true : null), (additionalParameters.isEmpty() ? null : additionalParameters)));

  }

  /**
   * Collects all text-related constraints for the field and applies them to an editor that accepts
   * TextValueEditorValidations.
   */
  public static <EDITOR extends LocalizationsAwareValueEditor<?, TextValueEditorValidations, EDITOR>> EDITOR processTextValueEditorValidations(Object formObject, String fieldName, EDITOR editor, boolean searchInTypeAnnotation) {
    Optional<Boolean> required = getRequired(formObject, fieldName, searchInTypeAnnotation);
    Optional<ValueEditorAsyncValidation> async = getAsync(formObject, fieldName, searchInTypeAnnotation);
    Optional<Integer> minLength = getMinLength(formObject, fieldName, searchInTypeAnnotation);
    Optional<Integer> maxLength = getMaxLength(formObject, fieldName, searchInTypeAnnotation);
    Optional<PatternValidationDto> pattern = getPattern(formObject, fieldName, searchInTypeAnnotation);
    // notBlank is passed into the validations, but it does not count on its own toward the
    // condition below.
    boolean notBlank = hasNullableNotBlank(formObject, fieldName, searchInTypeAnnotation);

    // getRequired always returns a present Optional, so this condition holds for every field and
    // the editor always receives a TextValueEditorValidations.
    if (required.isPresent() || async.isPresent() || minLength.isPresent() || maxLength.isPresent() || pattern.isPresent()) {
      // Lengths are wrapped in StaticProvider and absent values become null. Only the regex part
      // of the pattern goes into the validations object. The editor returned by withValidations
      // replaces the local reference.
      editor = editor.withValidations(
          new TextValueEditorValidations(
              required.orElse(null),
              async.orElse(null),
              minLength.map(StaticProvider::of).orElse(null),
              maxLength.map(StaticProvider::of).orElse(null),
              pattern.flatMap(PatternValidationDto::getRegexp).orElse(null),
              notBlank
          )
      );
    }

    // The pattern message goes to the editor as a localization under the PATTERN code, apart from
    // the validations object, and only when a message is present.
    if (pattern.isPresent() && pattern.get().getErrorMessage().isPresent()) {
      editor = editor.addLocalization(LocalizationsAwareValueEditor.ValidationsLocalizationCodes.PATTERN, pattern.get().getErrorMessage().orElse(null));
    }

    return editor;
  }

  /**
   * Does the same for editors that take only the required flag and async validation.
   */
  public static <EDITOR extends ValueEditor<? extends ValueEditorOptions, ValueEditorValidations, EDITOR>> EDITOR processCommonValueEditorValidations(Object formObject, String fieldName, EDITOR editor, boolean searchInTypeAnnotation) {
    Optional<Boolean> required = getRequired(formObject, fieldName, searchInTypeAnnotation);
    Optional<ValueEditorAsyncValidation> async = getAsync(formObject, fieldName, searchInTypeAnnotation);

    // Because required is always present, this branch also always runs and always sets a
    // DefaultValueEditorValidations.
    if (required.isPresent() || async.isPresent()) {
      editor = editor.withValidations(
          new DefaultValueEditorValidations(
              required.orElse(null),
              async.orElse(null))
      );
    }

    return editor;
  }

}
