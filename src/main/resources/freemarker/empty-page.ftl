<#ftl output_format="HTML">
<#-- An empty page (view "empty-page", e.g. the report server's answer with its dialogs): the page shell alone. -->
<#include "spa.ftl">
