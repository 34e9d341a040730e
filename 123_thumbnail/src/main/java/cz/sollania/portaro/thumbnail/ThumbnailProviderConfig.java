/*
 * Spring configuration that assembles the thumbnail generation chain from the injected JDBC
 * operations, query factory, image resizer and file data streamer. The image and PDF providers are
 * each wrapped in a size-limit check and joined by a dispatching provider. Around that come, from
 * the inside out, a resizing layer at the default height, a caching layer that loads from and
 * saves to the database, and, outermost, a size-limit fallback to a bundled image. The
 * thumbnailCacheSaver bean is shared between its own bean definition and the caching layer.
 */
package cz.sollania.portaro.thumbnail;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.StreamerFileBytesLoader;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.thumbnail.CachingThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.DispatchingThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.ResizingThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.SizeLimitCheckingThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.SizeLimitFallbackingThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.StaticResourceThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.StreamerImageThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.StreamerPdfThumbnailProvider;
import cz.sollania.portaro.commons.thumbnail.ThumbnailProvider;
import cz.sollania.portaro.file.SpringDbFileDataStreamer;
import cz.sollania.portaro.file.SpringDbIdentifiedDataSaver;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"fileStreamAutoCommittingJdbcTemplate", "queryFactory", "imageResizer", "fileDataStreamer"})))
public class ThumbnailProviderConfig {

    // The same height is given to both the resizing and the caching provider.
    public static final int DEFAULT_THUMBNAIL_HEIGHT = 240;

    @NonNull
    private final NamedParameterJdbcOperations fileStreamAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final ImageResizer imageResizer;
    @NonNull
    private final FileDataStreamer fileDataStreamer;


    @Bean
    public SpringDbIdentifiedDataSaver<byte[]> thumbnailCacheSaver() {
        // The Long consumer passed here ignores every value it receives.
        return SpringDbIdentifiedDataSaver.ofThumbnailData(fileStreamAutoCommittingJdbcTemplate, queryFactory, aLong -> {});
    }

    @Bean
    public ThumbnailProvider thumbnailProvider() {
        ThumbnailProvider imageProvider = new SizeLimitCheckingThumbnailProvider(new StreamerImageThumbnailProvider(fileDataStreamer));
        // Only the PDF provider gets an explicit 200 MB limit; the image provider keeps the
        // default of SizeLimitCheckingThumbnailProvider.
        ThumbnailProvider pdfProvider = new SizeLimitCheckingThumbnailProvider(new StreamerPdfThumbnailProvider(fileDataStreamer))
                .withMaxFileSize(FileUtils.mBToB(200));
        DispatchingThumbnailProvider dispatchingProvider = new DispatchingThumbnailProvider(imageProvider, pdfProvider);
        ResizingThumbnailProvider resizingProvider = new ResizingThumbnailProvider(dispatchingProvider, imageResizer, StaticProvider.of(DEFAULT_THUMBNAIL_HEIGHT));
        // The cache loader streams thumbnail data from the database in the WHEN_NULL_DATA throwing
        // mode, and new results are stored through thumbnailCacheSaver.
        CachingThumbnailProvider cachingProvider = new CachingThumbnailProvider(
                resizingProvider,
                new StreamerFileBytesLoader(SpringDbFileDataStreamer.ofThumbnailData(fileStreamAutoCommittingJdbcTemplate, queryFactory)
                        .throwing(SpringDbFileDataStreamer.ThrowingMode.WHEN_NULL_DATA)),
                thumbnailCacheSaver(),
                StaticProvider.of(DEFAULT_THUMBNAIL_HEIGHT)
        );
        // The size-limit fallback is the outermost layer, so it wraps the whole cached, resized
        // and dispatched chain and can answer with the too_large.png classpath image.
        return new SizeLimitFallbackingThumbnailProvider(cachingProvider, new StaticResourceThumbnailProvider(new ClassPathResource("too_large.png")));
    }


}
