/*
 * Builds one dml tag tree from the whole list of writes and posts it to /dml through the mapping
 * appserver, so all writes go out in a single request and the caller's response handler maps the
 * answer. Each write becomes a write element with table and mode attributes and always gets where,
 * values and refs groups, any of which may be empty.
 */
package cz.sollania.portaro.appserver.dml;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Sends table writes to the appserver (POST /dml):
 * {@code <dml><write table="t" mode="update"><where><col name="id">1</col></where><values><col name="x">2</col></values></write></dml>};
 * a null value is written as col with attribute null="true".
 */
@RequiredArgsConstructor
public class MappingAppserverDmlAppserverService implements DmlAppserverService {

    public static final String PATH = "/dml";

    @NonNull private final MappingAppserverService mappingAppserver;

    @Override
    public <T> T executeStatement(@NonNull List<TableWrite> tableWrites, @NonNull AppserverResponseHandler<T> responseHandler) {
        AppserverTag dml = AppserverTag.group("dml");
        // Writes keep the list order, which matters because a refs column takes the id of an
        // earlier write.
        for (TableWrite tableWrite : tableWrites) {
            dml.addChild(AppserverTag.group("write")
                    .withParam("table", tableWrite.getTable())
                    .withParam("mode", tableWrite.getMode())
                    .addChild(cols("where", tableWrite.getWhereCols()))
                    .addChild(cols("values", tableWrite.getCols()))
                    .addChild(referringCols(tableWrite.getReferringCols())));
        }
        return mappingAppserver.call(XmlAppserverRequest.byPost(PATH, dml), responseHandler);
    }

    /**
     * {@code <refs><col name="fk_x" ref="table.id_col"/></refs>}: the column gets the id generated
     * by the earlier write into that table.
     */
    private static AppserverTag referringCols(Map<String, String> referringCols) {
        AppserverTag group = AppserverTag.group("refs");
        // Each entry makes a col tag created with a null value and given name and ref parameters,
        // e.g. fk_x and table.id_col.
        referringCols.forEach((column, ref) -> group.addChild(new AppserverTag("col", null)
                .withParam("name", column)
                .withParam("ref", ref)));
        return group;
    }

    private static AppserverTag cols(String name, Map<String, @Nullable Object> cols) {
        AppserverTag group = AppserverTag.group(name);
        // Each entry becomes a col named by its column; the null parameter is "true" only for a
        // null value, e.g. note=null gives name="note" null="true", and any other value passes
        // null for it.
        cols.forEach((column, value) -> group.addChild(new AppserverTag("col", value)
                .withParam("name", column)
                .withParam("null", value == null ? "true" : null)));
        return group;
    }
}
