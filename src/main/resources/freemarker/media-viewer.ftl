<#ftl output_format="HTML">
<#-- The media viewer page (view "media-viewer" of 133 MediaViewerPageController; model: directoryTree, the chosen
     directory with its subdirectories): the browser application that shows the files is not part of this build;
     the page lists the directory tree and carries the page's model. -->
<#macro node n>
<li>${n.directory.name!""}<#if n.children()?has_content><ul><#list n.children() as child><@node child/></#list></ul></#if></li>
</#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${directoryTree.directory.name!""}</title>
</head>
<body>
<ul class="directory-tree"><@node directoryTree/></ul>
<div id="app" data-model="${modelJson}"></div>
</body>
</html>
