<#ftl output_format="HTML">
<#-- The search pages (view "search" of ViewsController: /search, /search/global, /lists/{type}, /files, /exemplars): the
     browser application draws the search in the page shell, from the page's model (search type, kind, fonds...). -->
<#include "spa.ftl">
