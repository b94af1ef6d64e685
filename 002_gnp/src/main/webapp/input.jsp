<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Prorate audit</title></head>
<body>
<h1>Prorate audit</h1>
<html:form action="/auditEjb">
<table>
<tr><td>Ticket number</td><td><html:text property="ticketNumber"/></td></tr>
<tr><td>Coupon</td><td><html:text property="coupon"/></td></tr>
<tr><td>Inward number</td><td><html:text property="inwardNumber"/></td></tr>
<tr><td>Endorsement</td><td><html:text property="endorsement" size="60"/></td></tr>
<tr><td>Place of issue</td><td><html:text property="issuePlace"/></td></tr>
<tr><td>Date of issue</td><td><html:text property="issueDate"/></td></tr>
<tr><td>Currency</td><td><html:text property="currency"/></td></tr>
<tr><td>Fare</td><td><html:text property="ticketFare"/></td></tr>
<tr><td>Total NUC</td><td><html:text property="totalNuc"/></td></tr>
<tr><td>Stopover charge</td><td><html:text property="stopOverCharge"/></td></tr>
<tr><td>Taxes</td><td><html:text property="taxes" size="60"/></td></tr>
<tr><td>Fare calculation</td><td><html:text property="fareCalculation" size="100"/></td></tr>
<tr><td>Sectors</td><td><html:textarea property="sectors" rows="6" cols="100"/></td></tr>
<tr><td>Trace level</td><td><html:text property="traceLevel"/></td></tr>
</table>
<html:submit value="Prorate"/>
</html:form>
</body>
</html>
