/*
 * Fetches an image from a URL given in the request, scales it to a fixed width or a fixed height,
 * and streams it inline into the HTTP response. The resizing consumer wraps the response consumer,
 * and the downloader feeds the image into the resizing consumer.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.image.ImageResizingFileStreamConsumer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.web.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping
@RequiredArgsConstructor
public class ImageResizerController extends GenericController {

    @NonNull private final ImageDownloader imageDownloader;
    @NonNull private final ImageResizer imageResizer;

    @GetMapping("img")
    public void resizeImage(@RequestParam("url") final String url,
                            @RequestParam(value = "width", required = false) final Integer width,
                            @RequestParam(value = "height", required = false) final Integer height,
                            final HttpServletResponse response) {
        // Exactly one dimension is required: the first assertion rejects neither being set, the
        // second rejects both. Each failure throws IllegalStateException. For example, width=300
        // alone passes both checks and uses ofFixedWidth.
        Assert.state(width != null || height != null, "One of 'width' or 'height' parameter must be present");
        Assert.state(width == null || height == null, "Only one of 'width' or 'height' parameter must be present");

        // Inline disposition lets a browser display the image instead of offering it as a
        // download.
        final FileStreamConsumer streamConsumer = new DownloadFileStreamConsumer(response)
                .forceInlineContentDisposition();
        // In the else branch width is null, so the assertions above guarantee that height is
        // non-null.
        final ImageResizingFileStreamConsumer consumer = width != null
                ? ImageResizingFileStreamConsumer.ofFixedWidth(streamConsumer, imageResizer, width)
                : ImageResizingFileStreamConsumer.ofFixedHeight(streamConsumer, imageResizer, height);
        imageDownloader.downloadImage(url, consumer);
    }

}
