/*
 * Tries its resolvers in list order and returns the first non-empty editor, or empty if none
 * match. The lazy stream stops at the first hit, so later resolvers are not called.
 */
package cz.sollania.portaro.form.editor.resolver;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ValueEditorByPropertyResolverComposite implements ValueEditorByPropertyResolver {

  @NonNull
  private final List<ValueEditorByPropertyResolver> resolvers;

  @Override
  public Optional<ValueEditor<?, ?, ?>> getEditor(Property<?> property) {
    return resolvers.stream().map(resolver -> resolver.getEditor(property)).filter(Optional::isPresent).findFirst().map(Optional::get);
  }
}
