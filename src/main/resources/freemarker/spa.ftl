<#ftl output_format="HTML">
<#-- Page shell (view "spa" of IndexController): the browser application that draws the pages is not
     part of this build; the shell names the page, lists the menu of the current user (mainMenu, as /api/current-page-data/menu
     gives it: the items he may use and his user menu; an item whose text has no translation by its id) and carries the page's model and dialogs. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${currentPage.titlePrefix!""}</title>
</head>
<body>
<nav>
<ul>
<#list currentPage.mainMenu as item>
<li><#attempt>${translator.locText(item.text)}<#recover>${item.id?c}</#attempt><#if item.submenu?has_content><ul><#list item.submenu as subitem><li><#attempt>${translator.locText(subitem.text)}<#recover>${subitem.id?c}</#attempt></li></#list></ul></#if></li>
</#list>
</ul>
</nav>
<div id="app" data-model="${modelJson}" data-dialogs="${dialogsJson}"></div>
</body>
</html>
