/*
 * Answers the OAI-PMH ListSets verb by loading every record export and turning each one into a set
 * entry with its OAI set id and name. All sets come back in one response with no resumption token,
 * and the command is not read.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.oai.model.ListSetsResponse;
import cz.sollania.portaro.oai.model.SetResponse;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.ListUtil.convert;

@RequiredArgsConstructor
public class ListSetsHandler implements VerbHandler<ListSetsResponse> {

    @NonNull
    private final AllValuesProvider<? extends RecordExport> recordExportLoader;

    @Override
    public ListSetsResponse handle(@NonNull OaiCommand command) {
        List<? extends RecordExport> sets = recordExportLoader.getAll();
        return new ListSetsResponse(convert(sets, this::mapSetToResponse));
    }

    /**
     * Takes only the OAI set id and set name, and no other export field appears in the set
     * listing.
     */
    private SetResponse mapSetToResponse(RecordExport set) {
        return new SetResponse(set.getOaiSetId(), set.getOaiSetName());
    }
}
