/*
 * Turns a FacetType into one upsert on def_rez, mapping each property to its column.
 * SpringDbFacetTypeLoader reads the same columns back.
 */
package cz.sollania.portaro.search.lucene.facets;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;

import java.util.List;

import static cz.sollania.portaro.appserver.dml.TableWrite.createUpsert;
import static cz.sollania.portaro.commons.util.ObjectUtil.nullIfZero;

public class FacetTypeSaveTableWriteGenerator implements TableWriteGenerator<FacetType> {
    @Override
    public List<TableWrite> generateWrites(FacetType ft) {
        // The id is the where column, and nullIfZero turns an id of 0 into null. The definition
        // type is written as its numeric id, while sorting and scope are passed as objects.
        final TableWrite tableWrite = createUpsert("def_rez")
                .addWhereCol("id_rez", nullIfZero(ft.getId()))
                .addCol("nazev", ft.getName())
                .addCol("poradi", ft.getOrder())
                .addCol("definice", ft.getDefinition())
                .addCol("typ", ft.getDefinitionType().getId())
                .addCol("exemp", ft.isExemplarType())
                .addCol("indexovat", ft.isEnabled())
                .addCol("razeni", ft.getSorting())
                .addCol("mnozina", ft.getScope())
                .addCol("datatype", ft.getDatatype());
        return List.of(tableWrite);
    }
}
