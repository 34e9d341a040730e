<#ftl output_format="HTML">
<#-- The pairing of accounts (view "user-accounts-pairing" of PairingPageController): the browser application draws it in
     the page shell, from the page's model. -->
<#include "spa.ftl">
