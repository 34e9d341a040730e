/*
 * Serves files from a department-scoped custom directory. A request is either rendered through the
 * current page renderer or streamed as a download. The extension and the raw flag choose the path,
 * and the current department supplies the scope in both cases.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.view.domain.CurrentPage;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.page.CurrentPageFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.LocaleResolver;

@AllArgsConstructor
@RequestMapping
public class CustomFileController extends GenericController {

  /**
   * Matching uses List.contains, so it is case-sensitive: "HTML" is not in the list and is
   * streamed as a raw file.
   */
  private static final List<String> TEMPLATEABLE_EXTENSIONS = List.of("html", "vtl", "vm");

  @NonNull
  private final ByIdLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;
  @NonNull
  private final FileDataStreamer fileDataStreamer;
  @NonNull
  private final CurrentPageFactory<CurrentPage> currentPageFactory;
  @NonNull
  private final LocaleResolver localeResolver;

  @GetMapping("/custom/{directoryName}/{filenameWithoutExt}.{extension}")
  @ResponseBody
  public String getFile(@PathVariable("directoryName") String directoryName,
                                                    @PathVariable("filenameWithoutExt") String filenameWithoutExt,
                                                    @PathVariable("extension") String extension,
                                                    @RequestParam(value = "raw", required = false, defaultValue = "false") boolean skipTemplateRendering,

                                                    @CurrentDepartment Department ctx,
                                                    HttpServletRequest request,
                                                    HttpServletResponse response
                                                    ) {

    // For example, /custom/foo/page.html is rendered, while page.html?raw=true or page.css is
    // streamed.
    if (TEMPLATEABLE_EXTENSIONS.contains(extension) && !skipTemplateRendering) {
      // rendering by page renderer
      Locale locale = localeResolver.resolveLocale(request);

      // The locale comes from the LocaleResolver and the page is built for this department before
      // the file is rendered. The rendered text becomes the response body.
      return currentPageFactory.create(ctx, locale, request).renderCustomFile(directoryName, filenameWithoutExt, extension);
    } else {
      //just file response
      String customFileId = CustomFile.createId(ctx.getId(), directoryName, filenameWithoutExt + "." + extension);
      CustomFile customFile = hierarchyTraversingCustomFileLoader.getById(customFileId);
      fileDataStreamer.streamData(customFile.getFileId(), null, new DownloadFileStreamConsumer(response));
      // The body has already been written to the response by the stream consumer, so null adds
      // nothing more to it.
      return null;
    }
  }
}
