/*
 * Tests the monitor's entry point by pointing it at a local HTTP server that serves a fixed status
 * page and capturing what it prints to standard output. One test checks the printed JSON, and the
 * other uses a closed port and expects the connection error in place of the JSON.
 */
package cl.mc3d.monitoring.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class EpsonL656RemoteMonitoringTest
{
	private static String monitor(String server)
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Auto-flush makes sure everything main prints reaches the buffer before it is read.
		System.setOut(new PrintStream(captured, true));
		try
		{
			EpsonL656RemoteMonitoring.main(new String[] {server});
		}
		finally
		{
			// Restoring standard output in a finally block keeps it working for later tests even
			// when main throws.
			System.setOut(stdout);
		}
		// Lines are normalised to "\n" so the expected strings match on any platform.
		return captured.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void printsNameStatusAndInkPercentagesFromTheStatusPage() throws Exception
	{
		byte[] page = ("<table><tr><td class=\"item-value\">Office printer</td></tr>\n"
			+ "<tr><td><img src=\"/IMAGE/Sts_I.PNG\"></td><td><span>Ready.</span></td></tr></table>\n"
			+ "<img src=\"/IMAGE/Ink_K.PNG\" height='35' style='x'>\n"
			+ "<img src=\"/IMAGE/Ink_C.PNG\" height='50' style='x'>\n"
			+ "<img src=\"/IMAGE/Ink_M.PNG\" height='3' style='x'>\n"
			+ "<img src=\"/IMAGE/Ink_Y.PNG\" height='0' style='x'>\n").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, which is read back when building the URL.
		HttpServer printer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		printer.createContext("/PRESENTATION/HTML/TOP/PRTINFO.HTML", exchange ->
		{
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		printer.start();
		try
		{
			// The expected values are the bar heights doubled (35 gives 70, 50 gives 100, 3 gives
			// 6), and the trailing period is dropped from "Ready.".
			assertEquals("{\n\"name\":\"Office printer\",\n\"status\":\"Ready\",\n\"ink_black\":70,\n\"ink_cyan\":100,\n"
				+ "\"ink_magenta\":6,\n\"ink_yellow\":0\n}\n",
				monitor("http://127.0.0.1:" + printer.getAddress().getPort()));
		}
		finally
		{
			printer.stop(0);
		}
	}

	@Test
	public void printsTheErrorInPlaceOfTheJsonWhenThePrinterCannotBeReached() throws Exception
	{
		int port;
		// Binding and then closing the socket yields a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = closed.getLocalPort();
		}
		assertTrue(monitor("http://127.0.0.1:" + port).startsWith("java.net.ConnectException"));
	}
}
