<#ftl output_format="HTML">
<#-- The error page (model: message, or text and status), of 133 ErrorsPageController and 003 SimpleExceptionModelAndViewResolver. -->
<#assign shown = message!text!"">
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>${shown}</title>
</head>
<body>
    <p class="error"><#if status??>${status}: </#if>${shown}</p>
</body>
</html>
