/*
 * Serves GET /api/record-revisions and lists the revisions of the record named by the "record"
 * request parameter. It loads them through RecordRevisionLoader and maps each one to a
 * RecordRevisionResponse.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping({"/api/record-revisions"})
@ResponseBody
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordRevisionApiController extends GenericApiController {

    @NonNull
    RecordRevisionLoader recordRevisionLoader;

    @GetMapping
    public List<RecordRevisionResponse> query(@RequestParam("record") Record record) {

        // Keeps the loader's order. The record is reduced to a labeled id through
        // LabeledIdRecord.of, while date and content are passed through unchanged.
        return ListUtil.convert(
            recordRevisionLoader.getAllByRecord(record),
            source -> new RecordRevisionResponse(
                LabeledIdRecord.of(source.record()),
                source.date(),
                source.content()
            )
        );
    }
}
