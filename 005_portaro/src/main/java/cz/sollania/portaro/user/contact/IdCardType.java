package cz.sollania.portaro.user.contact;

/**
 * Druh dokladu osoby (kody podle poskytovatelu identity: ID obcansky prukaz, P cestovni pas,
 * DL ridicsky prukaz, IR povoleni k pobytu, VS vizovy stitek, PS pobytovy stitek, IX jiny doklad,
 * ISIC studentsky prukaz).
 */
public enum IdCardType {
    ID,
    P,
    DL,
    IR,
    VS,
    PS,
    IX,
    ISIC
}
