/*
 * Downloads a printer's status page from the base URL given as the first argument and pulls the
 * printer name, status text and four ink levels out of the raw HTML by searching for fixed
 * markers. It prints them to standard output as a JSON object. All work runs in the constructor,
 * and main only creates the object. Any exception prints its text after whatever output was
 * already written.
 */
package cl.mc3d.monitoring.printers;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class EpsonL656RemoteMonitoring
{
	public EpsonL656RemoteMonitoring (String server) 
	{
	        /*
		*   Retorna JSON con el siguiente formato
		*   {
		*    "name":"<i>impresora</i>",
		*    "status":"Ready",
		*    "ink_black":xx,
		*    "ink_cyan":xx,
		*    "ink_magenta":xx,
		*    "ink_yellow": xx 
		*   }
	 	*/	

		String result = "";
		try 
		{
			URL urlDetalles = new URL(server+"/PRESENTATION/HTML/TOP/PRTINFO.HTML");
		    URLConnection connectionDetalles = urlDetalles.openConnection();
		    HttpURLConnection httUrlConnectionDetalles = (HttpURLConnection) connectionDetalles;
		    DataInputStream disDetalles = new DataInputStream(httUrlConnectionDetalles.getInputStream());
		    try
		    {
		        String sResultDetalles = null;
		        // readLine strips line endings, so result holds the whole page as one string with
		        // adjacent lines joined directly.
		        while ( (sResultDetalles = disDetalles.readLine()) != null)
		            result += sResultDetalles;
		    }
		    finally
		    {
		        disDetalles.close();
				httUrlConnectionDetalles.disconnect();
		    }

			System.out.println("{");
			// Fields are gathered first, so the comma after the last one shown can be dropped.
			String fields = "";

			//Print de JSON
			if (result.contains("<td class=\"item-value\">"))
			{
				// Adding 23, the length of the td marker, starts the name right after it, and the
				// first following "</td></tr>" ends it.
				String name = result.substring(result.indexOf("<td class=\"item-value\">")+23,result.length());
				name = name.substring(0, name.indexOf("</td></tr>"));
				fields += "\"name\":\""+name+"\",\n";
			} 

			if (result.contains("/Sts_I.PNG"))
			{
				// Adding 10 skips "/Sts_I.PNG"; the status is the text of the first span after
				// that icon, with any periods removed, so "Ready." becomes "Ready".
				String sts = result.substring(result.indexOf("/Sts_I.PNG")+10,result.length());
				sts = sts.substring(sts.indexOf("<span>")+6,sts.length());
				sts = sts.substring(0, sts.indexOf("</span>"));

				if (sts.contains(".")) 
				{
					sts= sts.replace(".","");
				}
				fields += "\"status\":\""+sts+"\",\n";
			} 

			// Ink levels are bar heights in pixels, 50 being full
			if (result.contains("/Ink_K.PNG"))
			{
				String ink_bk = result.substring(result.indexOf("/Ink_K.PNG")+10,result.length());
				ink_bk = ink_bk.substring(ink_bk.indexOf("height='")+8,ink_bk.length());
				ink_bk = ink_bk.substring(0, ink_bk.indexOf("' style="));
				double dInk;

				// Scales the bar height to a percentage: a height of 35 gives 35/50.0*100 = 70.0,
				// printed as 70. A non-numeric height throws NumberFormatException, which the
				// catch block reports.
				dInk = Integer.parseInt(ink_bk)/50.0*100;

				fields += "\"ink_black\":"+Math.round(dInk)+",\n";
			} 
			if (result.contains("/Ink_C.PNG")) 
			{
				String ink_c = result.substring(result.indexOf("/Ink_C.PNG")+10,result.length());
				ink_c = ink_c.substring(ink_c.indexOf("height='")+8,ink_c.length());
				ink_c = ink_c.substring(0, ink_c.indexOf("' style="));
				double dInk;

				dInk = Integer.parseInt(ink_c)/50.0*100;

				fields += "\"ink_cyan\":"+Math.round(dInk)+",\n";
			} 
			if (result.contains("/Ink_M.PNG")) 
			{
				String ink_m = result.substring(result.indexOf("/Ink_M.PNG")+10,result.length());
				ink_m = ink_m.substring(ink_m.indexOf("height='")+8,ink_m.length());
				ink_m = ink_m.substring(0, ink_m.indexOf("' style="));

				double dInk;

				dInk = Integer.parseInt(ink_m)/50.0*100;

				fields += "\"ink_magenta\":"+Math.round(dInk)+",\n";
			}
			if (result.contains("/Ink_Y.PNG")) 
			{
				String ink_y = result.substring(result.indexOf("/Ink_Y.PNG")+10,result.length());
				ink_y = ink_y.substring(ink_y.indexOf("height='")+8,ink_y.length());
				ink_y = ink_y.substring(0, ink_y.indexOf("' style="));
				double dInk;

				dInk = Integer.parseInt(ink_y)/50.0*100;

				// Unlike the other fields, yellow ends without a comma.
				fields += "\"ink_yellow\":"+Math.round(dInk)+"\n";
			} 

			// The regex drops only a comma at the very end of fields, so when yellow is absent the
			// last field shown is still valid JSON; with no fields found, only the braces print.
			System.out.print(fields.replaceFirst(",\n$", "\n"));
			System.out.println("}");


		} 
		catch (Exception e)
		{
        	// The message goes to standard output, possibly after an opening brace already
        	// printed.
        	System.out.println(e.toString());
	    }
	}


	public static void main(String[] args) 
	{
		// The argument is prefixed directly to a path that already begins with a slash; with no
		// argument this throws outside the constructor's try.
		new EpsonL656RemoteMonitoring(args[0]);
	}
}
