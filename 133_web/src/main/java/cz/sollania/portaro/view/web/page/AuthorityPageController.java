/*
 * Turns a numeric authority id into a redirect to that record's page under the public context
 * path.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@AllArgsConstructor
public class AuthorityPageController extends GenericPageController {

  @NonNull
  private final Provider<@NonNull String> publicContextPath;
  @NonNull
  private final ByIdLoadable<Record, Integer> authorityByKindedIdLoader;

  // redirects to the record page of the authority
  @RequestMapping("/authorities/{id:^[0-9]+$}")
  public ModelAndView showAuthority(@PathVariable int id) {
    // The path regex admits only digits, so other id values never reach this method.
    Record record = authorityByKindedIdLoader.getById(id);
    // The context path prefix keeps the redirect inside the public application path rather than at
    // the server root.
    String url = publicContextPath.get() + PortaroUrls.getRecordPath(record);
    return ModelAndPageViewFactory.redirect(url);
  }
}
