/*
 * Launches each JSON sample program in its own JVM and checks both its standard output and the
 * files it reads or writes in the shared folder DIR. run builds the classpath from the program's
 * location and the org.json library's location, so those classes must be on disk. In the array
 * test the reader runs after the writer, and its expected lines match the written data.
 */
package it.smi.palmax.org.json.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the four programs from the command line, on the files they read and write in
 * /home/devuser/test.
 */
public class JsonProgramsTest {

	private static final Path DIR = Paths.get("/home/devuser/test");

	@BeforeClass
	public static void createFolder() throws Exception {
		Files.createDirectories(DIR);
	}

	private static List<String> run(Class<?> program) throws Exception {
		String cp = path(program) + File.pathSeparator + path(JSONObject.class);
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
				program.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// With standard error merged, the whole output becomes the failure message, so a crash's
		// trace shows up when the exit code is not 0.
		assertEquals(out, 0, p.waitFor());
		// split drops trailing empty strings, so a final newline adds no entry and the list size
		// equals the number of printed lines.
		return Arrays.asList(out.split("\n"));
	}

	private static String path(Class<?> c) throws Exception {
		return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	@Test
	public void writesThenReadsJsonArrays() throws Exception {
		List<String> written = run(TestJSONArrays.class);
		JSONObject json = new JSONObject(Files.readString(DIR.resolve("jsonoutput.json")));
		assertEquals(new JSONObject(written.get(0)).toString(), json.toString());
		assertEquals(100, json.getJSONArray("results").length());
		assertEquals("VALUE992", json.getJSONArray("results").getJSONArray(99).getJSONObject(2).getString("CAMPO992"));

		// The reader must print 300 field:value lines, from CAMPO00 to CAMPO992, and then one line
		// of digits only, 301 lines in all.
		List<String> read = run(TestReadJSON.class);
		assertEquals(301, read.size());
		assertEquals("CAMPO00:VALUE00", read.get(0));
		assertEquals("CAMPO992:VALUE992", read.get(299));
		assertTrue(read.get(300).matches("\\d+"));
	}

	@Test
	public void printsFirstFormattedAddress() throws Exception {
		Files.writeString(DIR.resolve("GoogleXml.json"), "{\"results\":[{\"formatted_address\":\"Via Emilia 1, Forlì\"},"
				+ "{\"formatted_address\":\"Altro\"}],\"status\":\"OK\"}");
		assertEquals(Arrays.asList("Via Emilia 1, Forlì"), run(TestJSON.class));
	}

	@Test
	public void convertsXmlRowsToCampoValore() throws Exception {
		Files.writeString(DIR.resolve("xmloutput.xml"), "<results>"
				+ "<row><field><CAMPO>CDART</CAMPO><VALORE>A01</VALORE></field><field><CAMPO>DSART</CAMPO><VALORE>Vite</VALORE></field></row>"
				+ "<row><field><CAMPO>CDART</CAMPO><VALORE>B02</VALORE></field><field><CAMPO>DSART</CAMPO><VALORE>Dado</VALORE></field></row>"
				+ "</results>");
		List<String> out = run(TestXMLToJSON.class);
		assertEquals(Arrays.asList("CDART:A01", "DSART:Vite", "CDART:B02", "DSART:Dado"), out.subList(0, 4));
		// Four field lines are expected first, then two more lines of any content.
		assertEquals(6, out.size());
	}
}
