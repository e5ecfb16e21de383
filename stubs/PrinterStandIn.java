// Stand-in for the printer's built-in web server, so the monitor can be tried on a machine without
// the printer; no part of the product. It serves the status page rendered from the values given.
// Run: java stubs/PrinterStandIn.java PORT NAME STATUS BLACK CYAN MAGENTA YELLOW
// (each ink a bar height in pixels, 50 being full)
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PrinterStandIn
{
	public static void main(String[] args) throws Exception
	{
		String page = "<html><body><table><tr><th>Printer Name</th><td class=\"item-value\">" + args[1] + "</td></tr></table>\n"
			+ "<img src='../../IMAGE/Sts_I.PNG'><span>" + args[2] + "</span>\n";
		String[] inks = {"K", "C", "M", "Y"};
		for (int i = 0; i < inks.length; i++)
		{
			page += "<img src='../../IMAGE/Ink_" + inks[i] + ".PNG' height='" + args[3 + i] + "' style=''>\n";
		}
		byte[] body = (page + "</body></html>\n").getBytes(StandardCharsets.UTF_8);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			boolean statusPage = exchange.getRequestURI().getPath().equals("/PRESENTATION/HTML/TOP/PRTINFO.HTML");
			exchange.sendResponseHeaders(statusPage ? 200 : 404, statusPage ? body.length : -1);
			if (statusPage)
			{
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Printer stand-in on http://127.0.0.1:" + args[0]);
	}
}
