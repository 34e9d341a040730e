package cz.sollania.portaro.form.editor2.annotation;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Konstruuje lokalizace editorů. Reprezentace v UI je řešena lokalizačním klíčem {@link ValueEditorLocalization#key}.
 * Překladový text potom {@link ValueEditorLocalization#message}.
 */
@Repeatable(ValueEditorLocalization.List.class)
@Target({FIELD, METHOD})
@Retention(RUNTIME)
public @interface ValueEditorLocalization {

	// Localization key used in the UI; message holds the translated text for it.
	String key();

	String message();

	// Container that lets the annotation repeat on one member, one entry per key.
	@Target({FIELD, METHOD})
	@Retention(RUNTIME)
	@interface List {
		ValueEditorLocalization[] value();
	}

}
