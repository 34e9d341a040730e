package cz.sollania.portaro.commons.io;

import java.io.File;

import org.springframework.core.convert.converter.Converter;

/**
 * Path string to File; the file does not have to exist.
 */
public class StringToFileConverter implements Converter<String, File> {

    @Override
    public File convert(String source) {
        return new File(source.trim());
    }
}
