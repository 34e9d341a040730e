/*
 * Turns a list of claim names into the JSON of an OpenID Connect claims request that asks for each
 * name at the userinfo endpoint; any other input converts to null.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import com.nimbusds.openid.connect.sdk.OIDCClaimsRequest;
import com.nimbusds.openid.connect.sdk.claims.ClaimsSetRequest;
import com.nimbusds.openid.connect.sdk.claims.ClaimsSetRequest.Entry;

import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class ClaimsToOidcClaimsRequestValueConverter implements Converter<Object, String> {

  @Override
  @Nullable
  public String convert(Object source) {
    if (source instanceof List<?> claimNameList) {
      return new OIDCClaimsRequest().withUserInfoClaimsRequest(
          new ClaimsSetRequest(
              claimNameList.stream().map(String::valueOf).map(Entry::new).toList())
      ).toJSONString();
    } else {
      return null;
    }
  }
}
