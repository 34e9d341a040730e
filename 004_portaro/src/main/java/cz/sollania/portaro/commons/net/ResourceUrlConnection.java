/*
 * Lets code that reads through URLConnection get a URL's content from a Spring Resource instead of
 * opening the URL itself.
 */
package cz.sollania.portaro.commons.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import lombok.NonNull;

import org.springframework.core.io.Resource;

/**
 * Spojení na URL, jehož obsah čte ze Spring {@link Resource}.
 */
public class ResourceUrlConnection extends URLConnection {

    @NonNull
    private final Resource resource;

    public ResourceUrlConnection(URL url, @NonNull Resource resource) {
        super(url);
        this.resource = resource;
    }

    @Override
    public void connect() {
        // Nothing is opened here; connecting only sets the inherited flag. The resource is opened
        // in getInputStream.
        connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return resource.getInputStream();
    }
}
