<#ftl output_format="XML">
<#-- RSS 2.0 feed of the newest documents (RssController, page "rss"): the documents of new
     exemplars of the last 30 days, each with its name and a link to its detail. -->
<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title>${(library.name())!""}</title>
<link>${serverUrl}</link>
<description>${(library.name())!""}</description>
<#list documents as document>
<item>
<title>${document.name!""}</title>
<link>${serverUrl}/#!/records/${document.id}</link>
<guid>${serverUrl}/#!/records/${document.id}</guid>
</item>
</#list>
</channel>
</rss>
