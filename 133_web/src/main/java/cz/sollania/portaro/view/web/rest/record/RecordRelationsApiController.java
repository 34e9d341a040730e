/*
 * Serves record hierarchy navigation under /api/records: a root descriptor, and lookups of a
 * record's sub-records, see references and see-also references. Each query endpoint is selected by
 * which request parameter is present and passes the bound record straight to the hierarchy loader.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.BasicRecordDescriptor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/records")
@ResponseBody
public class RecordRelationsApiController extends GenericApiController {

    @NonNull
    private final RecordHierarchyLoader recordHierarchyLoader;

    /**
     * The provider is queried on every call to the root endpoint, not once at construction.
     */
    @NonNull
    private final Provider<@NonNull UUID> recordHierarchyRoot;

    public RecordRelationsApiController(@NonNull RecordHierarchyLoader recordHierarchyLoader,
                                        @NonNull Provider<@NonNull UUID> recordHierarchyRoot) {
        this.recordHierarchyLoader = recordHierarchyLoader;
        this.recordHierarchyRoot = recordHierarchyRoot;
    }

    /**
     * None of these mappings restricts the HTTP method, so any method reaches them. The relative
     * path root resolves against the class prefix, and the label Root is a fixed literal.
     */
    @RequestMapping("root")
    public RecordDescriptor getRootRecord() {
        return new BasicRecordDescriptor(recordHierarchyRoot.get(), "Root");
    }

    /**
     * Spring chooses among the three query handlers by which of superRecord, seenRecord or
     * seenAlsoRecord is present, and converts that parameter's value into a Record.
     */
    @RequestMapping(params = "superRecord")
    public List<RecordDescriptor> queryBySuperRecord(@RequestParam("superRecord") Record record) {
        return recordHierarchyLoader.getSubauthorities(record);
    }

    @RequestMapping(params = "seenRecord")
    public List<RecordDescriptor> queryBySeenRecord(@RequestParam("seenRecord") Record record) {
        return recordHierarchyLoader.getSees(record);
    }

    @RequestMapping(params = "seenAlsoRecord")
    public List<RecordDescriptor> queryBySeenAlsoRecord(@RequestParam("seenAlsoRecord") Record record) {
        return recordHierarchyLoader.getSeeAlsos(record);
    }

}
