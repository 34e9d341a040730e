/*
 * Resolves Velocity template names to Spring resources through an injected by-id loader and hands
 * them to Velocity as character readers. init must run first: it takes that loader from the
 * Velocity configuration under "templateLoader". A lookup miss becomes Velocity's
 * ResourceNotFoundException, and a failure to open the stream becomes an unchecked
 * DataAccessException. Templates are always reported as modified, with a constant timestamp.
 */
package cz.sollania.portaro.template.velocity;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.apache.velocity.util.ExtProperties;
import org.springframework.core.io.Resource;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.util.Assert;

/**
 * Loads Velocity templates through a {@link ByIdLoadable}. Templates are always reported as modified,
 * so Velocity reloads them instead of serving cached ones.
 */
public class VelocityResourceLoaderByTemplateLoader extends ResourceLoader {

    private ByIdLoadable<Resource, String> templateResourceLoader;

    /**
     * See {@link org.springframework.ui.velocity.VelocityEngineFactory}, {@link org.apache.velocity.runtime.resource.loader.FileResourceLoader#init},
     * {@link org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader#init}.
     */
    @Override
    public void init(ExtProperties configuration) {
        // The cast is unchecked, so a wrong type under "templateLoader" surfaces only at the first
        // getById call. A missing key fails here through Assert with IllegalArgumentException.
        this.templateResourceLoader = (ByIdLoadable<Resource, String>) configuration.get("templateLoader");
        Assert.notNull(this.templateResourceLoader, "TemplateLoader instance cannot be null");
    }

    /**
     * See {@link org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader#getResourceStream(String), org.apache.velocity.runtime.resource.loader.FileResourceLoader#getResourceStream(String)}
     */
    @Override
    public Reader getResourceReader(String source, String encoding) throws ResourceNotFoundException {
        Resource templateResource;
        try {
            // Both not-found exceptions are mapped to Velocity's type, so the engine treats the
            // template as missing rather than as a general error.
            templateResource = this.templateResourceLoader.getById(source);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            throw new ResourceNotFoundException("Template " + source
                    + " is not found by templateResourceLoader " + this.templateResourceLoader, e);
        }

        try {
            InputStream inputStream = templateResource.getInputStream();
            // The encoding comes from Velocity, which is the UTF-8 name that
            // VelocityTemplateEngine passes to mergeTemplate.
            return new InputStreamReader(inputStream, encoding);
        } catch (IOException e) {
            // The IOException is wrapped with the source id; VelocityTemplateEngine catches
            // DataAccessException and rethrows it as TemplateAccessException.
            throw new DataAccessException("Cannot create input stream from " + templateResource, source, e);
        }
    }

    @Override
    public boolean isSourceModified(org.apache.velocity.runtime.resource.Resource resource) {
        // Always true, so Velocity reloads the resource through getResourceReader whenever it runs
        // its modification check.
        return true;
    }

    @Override
    public long getLastModified(org.apache.velocity.runtime.resource.Resource resource) {
        return 0;
    }

}
