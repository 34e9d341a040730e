/*
 * A form definition: an id and label, an ordered list of fields, and optional header and footer
 * texts that fall back to message codes built from the id. The setters and field adders return the
 * form for chaining.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.form.editor2.FormField;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class Form extends LabeledId<String> implements EditedPropertyGroup {
  public Form(@NonNull String id, @NonNull  Text text) {
    super(id, text);
  }

  public Form addField(FormField<?, ?> ep) {
    fields.add(ep);
    return this;
  }

  public Form withFields(List<FormField<?, ?>> fields) {
    this.fields.clear();
    this.fields.addAll(fields);
    return this;
  }

  @Nullable
  private Text header;

  @Nullable
  private Text footer;
  @NonNull
  private final List<FormField<?, ?>> fields = new ArrayList<>();

  @Override
  @NonNull
  public Text getHeader() {
    // Without an explicit header, a form with id "loan" resolves the message code
    // form.loan.header, with empty text as its default.
    return header != null ? header : Texts.ofDefaulted(Texts.ofMessageCoded("form.%s.header"
      .formatted(getId())), Texts.ofEmpty());
  }

  @Override
  @NonNull
  public Text getFooter() {
    return footer != null ? footer : Texts.ofDefaulted(Texts.ofMessageCoded("form.%s.footer"
        .formatted(getId())), Texts.ofEmpty());
  }

  @Override
  @NonNull
  public List<FormField<?, ?>> getFields() {
    // Returns the internal list itself, so changes made by callers alter the form.
    return fields;
  }

  public Form setFooter(@NonNull Text footer) {
    this.footer = footer;
    return this;
  }

  public Form setHeader(@NonNull Text header) {
    this.header = header;
    return this;
  }
}
