package cz.sollania.portaro.web.server;

import java.net.URI;

import org.springframework.core.convert.converter.Converter;

/**
 * Path part of the public server URL, without trailing slash: "https://lib.example.com/opac/" gives
 * "/opac", a URL without path gives "".
 */
public class ServerUrlToPublicContextPathConverter implements Converter<String, String> {

    @Override
    public String convert(String serverUrl) {
        String path = URI.create(serverUrl.trim()).getPath();
        if (path == null) {
            return "";
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
