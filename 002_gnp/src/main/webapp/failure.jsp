<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Prorate audit: failure</title></head>
<body>
<h1>Prorate audit: failure</h1>
<p><bean:write name="errorString" ignore="true"/></p>
<p><a href="audit.do">New audit</a></p>
</body>
</html>
