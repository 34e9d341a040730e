/*
 * Holds the descriptor of the template used to render the verification mail body.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;

public class SideChannelAuthConstants {

    public static final TemplateDescriptor TEMPLATE_MAIL = new BasicTemplateDescriptor("html", "side-channel-auth-link-mail", "vtl");

}
