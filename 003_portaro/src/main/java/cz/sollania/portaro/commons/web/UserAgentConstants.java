package cz.sollania.portaro.commons.web;

import java.util.regex.Pattern;

/**
 * Konstanty ve vztahu k hlavičce HTTP User Agent.
 */
public class UserAgentConstants {
    
	/**
	 * Each alternative accepts one browser family from a minimum version upward. Examples: Edge
	 * and Chrome from 124, Firefox from 125, and Safari and iOS from 17.5. Open-ended branches
	 * such as \d{4,} keep future versions matching. Changing a minimum means editing the digit
	 * classes of that branch.
	 */
	public static final Pattern SUPPORTED_BROWSERS_REGEX = Pattern.compile(
        "Edge?/(12[4-9]|1[3-9]\\d|[2-9]\\d\\d|\\d{4,})\\.\\d+(\\.\\d+|)|"+ // Edge
        "Firefox/(12[5-9]|1[3-9]\\d|[2-9]\\d\\d|\\d{4,})\\.\\d+(\\.\\d+|)|"+ // Firefox
        "Chrom(ium|e)/(12[4-9]|1[3-9]\\d|[2-9]\\d\\d|\\d{4,})\\.\\d+(\\.\\d+|)|"+ // Chrome
        "(Maci|X1{2}).+ Version/(17\\.([5-9]|\\d{2,})|(1[89]|[2-9]\\d|\\d{3,})\\.\\d+)([,.]\\d+|)( \\(\\w+\\)|)( Mobile/\\w+|) Safari/|"+ // Safari
        "Chrome.+OPR/(11\\d|1[2-9]\\d|[2-9]\\d\\d|\\d{4,})\\.\\d+\\.\\d+|"+ // Opera
        "(CPU[ +]OS|iPhone[ +]OS|CPU[ +]iPhone|CPU IPhone OS|CPU iPad OS)[ +]+(17[._]([5-9]|\\d{2,})|(1[89]|[2-9]\\d|\\d{3,})[._]\\d+)([._]\\d+|)|"+ // Safari iOS
        "Android:?[ /-](13[89]|1[4-9]\\d|[2-9]\\d{2}|\\d{4,})(\\.\\d+|)(\\.\\d+|)|"+ //Android
        "Android.+Firefox/(14\\d|1[5-9]\\d|[2-9]\\d\\d|\\d{4,})\\.\\d+(\\.\\d+|)|"+ //Firefox Android
        "Android.+Chrom(ium|e)/(13[89]|1[4-9]\\d|[2-9]\\d{2}|\\d{4,})\\.\\d+(\\.\\d+|)|"+ //Chrome a Chromium Android
        "SamsungBrowser/(2[5-9]|[3-9]\\d|\\d{3,})\\.\\d+" //Samsung Internet Browser - Generic
        );
}
