<%@ taglib prefix="x" uri="/WEB-INF/swf.tld" %>
<html>
<body>
<h1>A SWF movie</h1>
<x:flash source="movie.swf" quality="best" wmode="opaque" bgcolor="#ffffff" id="movie">
  <x:param name="menu" value="false"/>
  <x:flashvar name="greeting" value="hello world"/>
</x:flash>
<h1>MXML from a file</h1>
<x:mxml source="hello.mxml" id="hello">
  <x:flashvar name="x" value="1"/>
</x:mxml>
<h1>Inline MXML</h1>
<x:mxml id="inline">
<mx:Application xmlns:mx="http://www.macromedia.com/2003/mxml" width="200" height="100%">
  <mx:Button label="Inline"/>
</mx:Application>
</x:mxml>
</body>
</html>
