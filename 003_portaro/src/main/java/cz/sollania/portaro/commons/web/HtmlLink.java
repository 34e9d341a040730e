/*
 * Link read from JSON that holds a URL, raw text, an optional CSS class and an optional title.
 * getText turns the raw text into a localizable Text, and createConverter parses a JSON array
 * string into a list of these links.
 */
package cz.sollania.portaro.commons.web;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@Getter
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"url", "text", "class", "title"}))
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HtmlLink implements Link {

	@NonNull
	private final String url;

	@NonNull
	private final String text;

	@JsonProperty("class")
	@Nullable
	private final String cssClass;

	@Nullable
	private final String title;


	@Override
	public Text getText() {
		// Treats the stored string as a curly-brace format pattern rather than as plain text.
		return Texts.ofCurlyBracesFormat(text);
	}



	public static Converter<String, List<HtmlLink>> createConverter() {
		return new JsonToObjectConverter<>(new TypeReference<List<HtmlLink>>() {});
	}

}
