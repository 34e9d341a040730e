<#ftl output_format="HTML">
<#-- A print page (view "model-content-print" of the print page controllers): the page title (model pageTitle, a text) and
     the content made by a template of the program (model content, HTML). -->
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>${translator.locText(pageTitle)}</title>
</head>
<body onload="window.print()">
    ${content?no_esc}
</body>
</html>
