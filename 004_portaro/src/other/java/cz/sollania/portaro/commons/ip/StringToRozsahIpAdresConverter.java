/*
 * Spring converter from text to an address range. Blank input gives the empty range, and so does a
 * split that does not produce exactly two values; otherwise the two values become the inclusive
 * bounds.
 */
package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;

public class StringToRozsahIpAdresConverter implements Converter<String, IpAddressRange> {

    private static final Logger logger = LoggerFactory.getLogger(StringToRozsahIpAdresConverter.class);

    @Override
    public IpAddressRange convert(String source) {

        if (StringUtil.isNullOrEmpty(source)) {
            return new EmptyIpAddressRange();
        }

        List<String> stringValueList = getStringList(source);

        // A wrong count is only logged, not thrown, so callers receive a range that matches
        // nothing.
        if (stringValueList.size() != 2) {
            logger.error("Incorrect strings size for convert to IpAddressRange (required 2, actual {})", stringValueList.size());
            return new EmptyIpAddressRange();
        }

        // Unparsable addresses, or bounds of different families, throw IllegalArgumentException
        // here.
        return new FromToIpAddressRange(IpAddressFactory.create(stringValueList.get(0)), IpAddressFactory.create(stringValueList.get(1)));
    }

    private List<String> getStringList(String source) {
        return new StringToStringListConverter().convert(source);
    }
}
