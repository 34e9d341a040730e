/*
 * Extends the rest template factory by giving the template's Jackson JSON and XML converters the
 * injected object mappers; converters of other kinds are left unchanged.
 */
package cz.sollania.portaro.httpclient;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Rest templates whose JSON and XML converters use the program's own mappers instead of the
 * default ones.
 */
@RequiredArgsConstructor
public class JacksonModifyingRestOperationsFactory extends RestOperationsFactory {

    @NonNull private final ObjectMapper jsonMapper;
    @NonNull private final ObjectMapper xmlMapper;

    @Override
    protected void modify(@NonNull RestTemplate rest) {
        // The base class calls modify after adding its trace id interceptor. The mappers are set
        // on the existing converter instances, so the list of converters and its order stay as
        // they are.
        for (HttpMessageConverter<?> converter : rest.getMessageConverters()) {
            if (converter instanceof MappingJackson2XmlHttpMessageConverter xmlConverter) {
                xmlConverter.setObjectMapper(xmlMapper);
            } else if (converter instanceof MappingJackson2HttpMessageConverter jsonConverter) {
                jsonConverter.setObjectMapper(jsonMapper);
            }
        }
    }
}
