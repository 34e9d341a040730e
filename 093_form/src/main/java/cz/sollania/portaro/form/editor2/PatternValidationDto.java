/*
 * Pattern rule holding a regular expression and an error message, both optional; the message is
 * returned as a curly-braces-format Text.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.Optional;

import lombok.Value;
import lombok.With;

@With
@Value
public class PatternValidationDto {
   String regexp;
   String errorMessage;

   public Optional<String> getRegexp() {
      return Optional.ofNullable(regexp);
   }

   public Optional<Text> getErrorMessage() {
      return Optional.ofNullable(errorMessage).map(Texts::ofCurlyBracesFormat);
   }

}
