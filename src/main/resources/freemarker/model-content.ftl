<#ftl output_format="HTML">
<#-- A content page (view "model-content" of IndexController, /views/index): the content made by a template of the
     program (model content, HTML) for the page (model page). -->
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>${currentPage.titlePrefix!""}</title>
</head>
<body>
    <main class="page-${page}">${content?no_esc}</main>
</body>
</html>
