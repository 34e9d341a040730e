/*
 * Wraps a Z-server as a datasource, labelling it "authority" when the server is for authorities
 * and "document" otherwise.
 */
package cz.sollania.portaro.search.z;

import org.springframework.core.convert.converter.Converter;

public class ZServerToZServerDatasetConverter implements Converter<ZServer, ZServerDatasource> {

    @Override
    public ZServerDatasource convert(ZServer source) {
        String kind = source.isForAuthority() ? "authority" : "document";
        return new ZServerDatasource(source, kind);
    }
}
