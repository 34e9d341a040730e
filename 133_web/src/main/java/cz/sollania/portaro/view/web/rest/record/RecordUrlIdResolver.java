/*
 * Turns a Record into the identifier used in its URL by delegating to PortaroUrls, after checking
 * that the generic parameter really is a Record.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.web.ObjectUrlIdResolver;
import cz.sollania.portaro.record.Record;

import org.springframework.util.Assert;

public class RecordUrlIdResolver implements ObjectUrlIdResolver {

    @Override
    public String resolveUrlId(Object parameter) {
        // Null or non-Record input fails here with IllegalArgumentException, so the cast below
        // cannot throw.
        Assert.isInstanceOf(Record.class, parameter, String.format("%s is not of type %s", parameter, Record.class));
        Record record = (Record) parameter;
        return PortaroUrls.getRecordUriId(record);
    }

}
