/*
 * A field container identified by a UUID; the generated constructor takes only the id and starts
 * with no fields.
 */
package cz.sollania.portaro.record.detail;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SimpleIdentifiedFieldContainer extends SimpleFieldContainer<Field<?, ?>>
    implements IdentifiedFieldContainer {

    @Getter
    @NonNull
    private final UUID id;

}
