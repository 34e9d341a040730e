/*
 * Points to one copy of a local record in a foreign database: the database, the item id there, and
 * whether the copy matches a local authority or document, from which the item URL is built.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.ForeignDatabase;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ForeignOccurrence {

    public int getDatabaseId() { return database.getId(); }
    public Text getDatabaseName() { return database.getText(); }
    
    public String getItemUrl() {
        return database.getItemUrl(localEquivalentClass, itemId);
    }
    
    @NonNull
    private final ForeignDatabase database;

    @NonNull
    private final Class<?> localEquivalentClass;
    
    @NonNull
    @Getter
    private final String itemId;
    
}
