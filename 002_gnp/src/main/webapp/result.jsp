<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Prorate audit: result</title></head>
<body>
<h1>Prorate audit: result</h1>
<table>
<tr><td>Airway</td><td><bean:write name="prorateView" property="airwayId"/></td></tr>
<tr><td>Inward airway</td><td><bean:write name="prorateView" property="inwardId"/></td></tr>
<tr><td>ROE rate</td><td><bean:write name="prorateView" property="roeRate"/></td></tr>
<tr><td>Five-day rate</td><td><bean:write name="prorateView" property="day5Rate"/></td></tr>
<tr><td>Mean rate</td><td><bean:write name="prorateView" property="meanRate"/></td></tr>
<tr><td>Fixed fare</td><td><bean:write name="prorateView" property="fixedFare"/></td></tr>
</table>
<h2>Sectors</h2>
<table border="1">
<tr><th>#</th><th>from</th><th>to</th><th>carrier</th><th>flight</th><th>class</th><th>date</th>
<th>fare basis</th><th>fare component</th><th>type</th><th>factor</th><th>SPA</th><th>APDP</th>
<th>SRP</th><th>prorated value</th><th>error</th></tr>
<logic:iterate id="sector" name="prorateView" property="sectorsList">
<tr><td><bean:write name="sector" property="sequenceNo"/></td>
<td><bean:write name="sector" property="depCode"/></td>
<td><bean:write name="sector" property="destCode"/></td>
<td><bean:write name="sector" property="carrier"/></td>
<td><bean:write name="sector" property="flightNo"/></td>
<td><bean:write name="sector" property="classOfService"/></td>
<td><bean:write name="sector" property="flightDate"/></td>
<td><bean:write name="sector" property="fareBasis"/></td>
<td><bean:write name="sector" property="fareComponent"/></td>
<td><bean:write name="sector" property="prorationType"/></td>
<td><bean:write name="sector" property="prorateFactor"/></td>
<td><bean:write name="sector" property="spaNuc"/></td>
<td><bean:write name="sector" property="apdpNuc"/></td>
<td><bean:write name="sector" property="srpNuc"/></td>
<td><bean:write name="sector" property="prorateValue"/></td>
<td><bean:write name="sector" property="errorFlag"/> <bean:write name="sector" property="errorString"/></td></tr>
</logic:iterate>
</table>
<h2>Trace</h2>
<textarea rows="<bean:write name="prorateView" property="traceRows"/>" cols="120" readonly><bean:write name="prorateView" property="traceString"/></textarea>
<p><a href="audit.do">New audit</a></p>
</body>
</html>
