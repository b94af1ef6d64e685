<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Prorate audit: result</title></head>
<body>
<h1>Prorate audit: result</h1>
<table>
<tr><td>Airway</td><td>${prorateView.airwayId}</td></tr>
<tr><td>Inward airway</td><td>${prorateView.inwardId}</td></tr>
<tr><td>ROE rate</td><td>${prorateView.roeRate}</td></tr>
<tr><td>Five-day rate</td><td>${prorateView.day5Rate}</td></tr>
<tr><td>Mean rate</td><td>${prorateView.meanRate}</td></tr>
<tr><td>Fixed fare</td><td>${prorateView.fixedFare}</td></tr>
</table>
<h2>Sectors</h2>
<table border="1">
<tr><th>#</th><th>from</th><th>to</th><th>carrier</th><th>flight</th><th>class</th><th>date</th>
<th>fare basis</th><th>fare component</th><th>type</th><th>factor</th><th>SPA</th><th>APDP</th>
<th>SRP</th><th>prorated value</th><th>error</th></tr>
<logic:iterate id="sector" name="prorateView" property="sectorsList">
<tr><td>${sector.sequenceNo}</td>
<td>${sector.depCode}</td>
<td>${sector.destCode}</td>
<td>${sector.carrier}</td>
<td>${sector.flightNo}</td>
<td>${sector.classOfService}</td>
<td>${sector.flightDate}</td>
<td>${sector.fareBasis}</td>
<td>${sector.fareComponent}</td>
<td>${sector.prorationType}</td>
<td>${sector.prorateFactor}</td>
<td>${sector.spaNuc}</td>
<td>${sector.apdpNuc}</td>
<td>${sector.srpNuc}</td>
<td>${sector.prorateValue}</td>
<td>${sector.errorFlag} <bean:write name="sector" property="errorString"/></td></tr>
</logic:iterate>
</table>
<h2>Trace</h2>
<textarea rows="${prorateView.traceRows}" cols="120" readonly><bean:write name="prorateView" property="traceString"/></textarea>
<p><a href="audit.do">New audit</a></p>
</body>
</html>
