/*
 * Turns a relations save request into writes on the uziv_vazby table. It emits one delete per
 * relation to delete, followed by one upsert per relation to upsert. Both kinds of write identify
 * a row by the source, target and relation type columns, and two empty lists yield an empty list.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class UserRelationsSaveTableWriteGenerator implements TableWriteGenerator<UserRelationsSaveRequest> {
    @Override
    public List<TableWrite> generateWrites(UserRelationsSaveRequest request) {
        List<TableWrite> tableWrites = new ArrayList<>();

        // Deletes are added before upserts, so if writes run in list order, a relation in both
        // lists ends up present.
        if (!request.getUserRelationsToDelete().isEmpty()) {
            tableWrites.addAll(ListUtil.convert(request.getUserRelationsToDelete(), UserRelationsSaveTableWriteGenerator::generateAllRelationDeleteDml));
        }

        if (!request.getUserRelationsToUpsert().isEmpty()) {
            tableWrites.addAll(ListUtil.convert(request.getUserRelationsToUpsert(), UserRelationsSaveTableWriteGenerator::generateSingleRelationSaveDml));
        }

        return tableWrites;

    }

    /**
     * Matches a row by all three columns, so only that one source-target-type relation is removed.
     */
    private static TableWrite generateAllRelationDeleteDml(UserRelation userRelation) {
        return TableWrite.createDelete("uziv_vazby").addWhereCol("fk_uziv", userRelation.getSource())
                .addWhereCol("fk_uziv_cil", userRelation.getTarget())
                .addWhereCol("uziv_role", userRelation.getRelationType());
    }

    /**
     * Uses the same three columns as the key, so a relation is identified by source, target and
     * type alone.
     */
    private static TableWrite generateSingleRelationSaveDml(UserRelation userRelation) {
        return TableWrite.createUpsert("uziv_vazby")
                .addWhereCol("fk_uziv", userRelation.getSource())
                .addWhereCol("fk_uziv_cil", userRelation.getTarget())
                .addWhereCol("uziv_role", userRelation.getRelationType());
    }
}
