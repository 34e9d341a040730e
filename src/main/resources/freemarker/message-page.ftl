<#ftl output_format="HTML">
<#-- A page with one message and a link back (model: message, origin), e.g. the return pages of the payment gateways. -->
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>${message}</title>
</head>
<body>
    <p class="message">${message}</p>
    <p><a href="${origin}">&#8592;</a></p>
</body>
</html>
