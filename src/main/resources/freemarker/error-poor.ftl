<#ftl output_format="HTML">
<#-- The error page (model: message, or text and status, or status and error of Spring Boot's error attributes), of 133 ErrorsPageController,
     003 SimpleExceptionModelAndViewResolver and 133 PortaroErrorViewResolver. -->
<#assign shown = message!text!error!"">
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
