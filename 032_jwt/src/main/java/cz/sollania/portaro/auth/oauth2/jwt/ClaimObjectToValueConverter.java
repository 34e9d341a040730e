/*
 * Turns a raw claim object into the Java type a ClaimField declares, through Jackson's
 * ObjectMapper; a field with an array item type becomes a typed collection.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import cz.sollania.portaro.token.ClaimField;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class ClaimObjectToValueConverter {

    @NonNull
    private final ObjectMapper objectMapper;

    @Nullable
    public <E> E convert(Object claim, @NonNull ClaimField<E> field) {
        var type = field.type();
        // Without an item type, the claim converts straight to field.type().
        if (field.arrayItemType() == null)
            return (E) objectMapper.convertValue(claim, field.type());
        // The field type is cast to a Collection class and joined with the item type, so a List
        // field with a String item type yields a List of String.
        CollectionType collectionType = objectMapper.getTypeFactory()
                .constructCollectionType((Class<? extends Collection>) type, field.arrayItemType());
        return objectMapper.convertValue(claim, collectionType);
    }

}
