package cz.sollania.portaro.commons.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * It supports only protocols which are registered with {@link #supportedProtocols}. Other protocols returns null, so
 * {@link URL} will act as with the protocol support has never registered.
 * Resource loading is performed with ResourceLoader, so underlying code of ResourceLoader should be registered to the
 * JVM via the following line:
 * <code>
 * URL.setURLStreamHandlerFactory(new ResourceLoaderUrlStreamHandlerFactory(resourceLoader,
 * Set.of(ResourceUtils.PROTOCOL_CLASSPATH, ResourceUtils.PROTOCOL_FILE)));
 * </code>
 */
@AllArgsConstructor
public class ResourceLoaderUrlStreamHandlerFactory implements URLStreamHandlerFactory {
    
    @NonNull
    private final ResourceLoader resourceLoader;
    
    @NonNull
    private final Collection<String> supportedProtocols;

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Every protocol not in the set falls through to null, so the JVM keeps its built-in
        // handler for it.
        if (supportedProtocols.contains(protocol)) {
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    // The whole URL string, protocol included, goes to the ResourceLoader, so a
                    // loader that only understands some prefixes decides how the resource is
                    // resolved.
                    Resource resource = resourceLoader.getResource(url.toString());
                    return new ResourceUrlConnection(url, resource);
                }
            };
        }
        // Returning null is the factory contract for an unhandled protocol, and the JVM then looks
        // up its default handler.
        return null;
    }
    
}
