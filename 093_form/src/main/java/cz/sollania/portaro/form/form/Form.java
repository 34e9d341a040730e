package cz.sollania.portaro.form.form;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read reflectively at runtime, so runtime retention is required; only valid on types.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Form {

	/**
	 * Becomes the built form's id.
	 */
	String id();

	/**
	 * Title of the form displayed in FE.
	 * <p>
	 * May be a curly braces format, e. g. {@code {form.my-form.title}}
	 * <p>
	 * For more info on format, see {@link cz.sollania.portaro.commons.localization.CurlyBracesFormatText}.
	 */
	String title() default "";

	/**
	 * Curly braces formats, may be used as i18n format.
	 * <p>
	 * For more info on format, see {@link cz.sollania.portaro.commons.localization.CurlyBracesFormatText}.
	 */
	String[] header() default { };

	/**
	 * Curly braces formats, may be used as i18n format.
	 * <p>
	 * For more info on format, see {@link cz.sollania.portaro.commons.localization.CurlyBracesFormatText}.
	 */
	String[] footer() default { };

	/**
	 * The bean name of a {@link cz.sollania.portaro.form.FormModifier} that may be used to modify the form.
	 */
	String modifierBean() default "";

}
