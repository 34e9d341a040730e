/*
 * A StaticLink that also holds an image URL. Equality is inherited from StaticLink and compares
 * the url only, so imageUrl plays no part in it.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class ImagedLink extends StaticLink {

    @NonNull
    private final String imageUrl;

    public ImagedLink(@NonNull final String url, @NonNull final Text text, @NonNull final String imageUrl) {
        super(url, text);
        this.imageUrl = imageUrl;
    }

}
