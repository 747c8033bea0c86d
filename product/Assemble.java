/*
 * Builds the runnable program folder from the jars in target/jars: each jar is either repacked by
 * bnd (its file name starts with one of the WRAPPED prefixes) or copied as is (its manifest has a
 * Bundle-SymbolicName). Jars that fit neither case are left out. Both kinds of bundle add their
 * symbolic names to one list. That list is then merged into the osgi.bundles line of the module's
 * config.ini. wrappedFrom is the single place that decides which WRAPPED entry a jar belongs to,
 * and both loops rely on it.
 */
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import aQute.bnd.osgi.Builder;

/**
 * Assembla il programma in target/palmax: i bundle in plugins/ come bsn_versione.jar, i jar che
 * non sono bundle incartati con bnd sotto i nomi che i bundle e4 richiedono, palmax.sh e config.ini,
 * in cui osgi.bundles riceve in coda tutti i bundle che non nomina (tranne il framework e il launcher).
 * Uso: java -cp bnd.jar Assemble.java &lt;cartella del modulo&gt; &lt;target&gt;
 */
public class Assemble {

	// nome simbolico, versione, Export-Package, Import-Package, jar di origine (inizio del nome)
	private static final String[][] WRAPPED = {
		{ "org.apache.batik.css", "1.14.0",
			"org.apache.batik.css.*,org.apache.batik.util.*,org.apache.batik.i18n.*,org.apache.batik.constants.*,org.w3c.dom.svg,org.w3c.dom.smil",
			"org.w3c.css.sac;version=\"[1.3,2)\",*;resolution:=optional", "batik-,xmlgraphics-commons-,xml-apis-ext-" },
		{ "javax.annotation", "1.3.5", "javax.annotation.*;version=1.3.5", "*", "jakarta.annotation-api-" },
		{ "javax.inject", "1.0.0", "javax.inject;version=1.0.0", "*", "javax.inject-" },
		{ "org.apache.commons.jxpath", "1.3.0", "org.apache.commons.jxpath.*;version=1.3.0", "*;resolution:=optional", "commons-jxpath-" } };

	public static void main(String[] args) throws Exception {
		Path module = Paths.get(args[0]);
		// args[1] is the build target: jars are read from its jars folder and the program is
		// written to its palmax folder.
		Path jars = Paths.get(args[1], "jars");
		Path palmax = Paths.get(args[1], "palmax");
		Path plugins = Files.createDirectories(palmax.resolve("plugins"));
		Files.createDirectories(palmax.resolve("configuration"));
		Files.copy(module.resolve("palmax.sh"), palmax.resolve("palmax.sh"), REPLACE_EXISTING);
		palmax.resolve("palmax.sh").toFile().setExecutable(true);

		List<Path> allJars = new ArrayList<>();
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(jars, "*.jar")) {
			stream.forEach(allJars::add);
		}

		List<String> bundles = new ArrayList<>();
		for (Path jar : allJars) {
			// A jar matched by a WRAPPED prefix is never copied, even when it already carries a
			// bundle manifest; it only feeds the bnd build below.
			if (wrappedFrom(jar) != null)
				continue;
			try (JarFile jarFile = new JarFile(jar.toFile())) {
				Attributes attributes = jarFile.getManifest() == null ? null : jarFile.getManifest().getMainAttributes();
				String bsn = attributes == null ? null : attributes.getValue("Bundle-SymbolicName");
				if (bsn == null)
					continue;
				// Directives after the name are dropped, e.g. "org.foo;singleton:=true" becomes
				// "org.foo", so both the file name and the config.ini entry use the bare name.
				bsn = bsn.split(";")[0].trim();
				bundles.add(bsn);
				Files.copy(jar, plugins.resolve(bsn + "_" + attributes.getValue("Bundle-Version") + ".jar"), REPLACE_EXISTING);
			}
		}

		for (String[] wrapped : WRAPPED) {
			try (Builder builder = new Builder()) {
				builder.setProperty("Bundle-SymbolicName", wrapped[0]);
				builder.setProperty("Bundle-Version", wrapped[1]);
				builder.setProperty("Export-Package", wrapped[2]);
				builder.setProperty("Import-Package", wrapped[3]);
				for (Path jar : allJars) {
					// Identity comparison is enough because wrappedFrom returns the very row of
					// WRAPPED that the loop is holding.
					if (wrapped == wrappedFrom(jar))
						builder.addClasspath(jar.toFile());
				}
				// The name joins the list before the build, so config.ini names every wrapped
				// bundle.
				bundles.add(wrapped[0]);
				builder.build().write(new File(plugins.toFile(), wrapped[0] + "_" + wrapped[1] + ".jar"));
				// bnd collects errors instead of throwing, so the build is checked here and any
				// error stops the assembly with the bundle's name.
				if (!builder.isOk())
					throw new IllegalStateException(wrapped[0] + ": " + builder.getErrors());
			}
		}

		List<String> config = new ArrayList<>();
		for (String line : Files.readAllLines(module.resolve("configuration/config.ini"))) {
			if (line.startsWith("osgi.bundles=")) {
				for (String bundle : bundles) {
					// A bundle counts as already named only when it is preceded by '=' or ',' and
					// followed by '@' or ','. For example, "osgi.bundles=org.foo@start" contains
					// "=org.foo@", so org.foo is not added again, while org.fo does not match.
					// Pattern.quote keeps the dots in the name literal.
					if (!line.matches("(?s).*[=,]" + Pattern.quote(bundle) + "[@,].*") && !bundle.equals("org.eclipse.osgi")
							&& !bundle.equals("org.eclipse.equinox.launcher"))
						line += "," + bundle;
				}
			}
			// Lines other than osgi.bundles are copied unchanged, in order.
			config.add(line);
		}
		Files.write(palmax.resolve("configuration/config.ini"), config);
	}

	/**
	 * Jars are matched on their file name only. The first WRAPPED row, in array order, with a
	 * matching prefix wins; null means the jar is an ordinary one.
	 */
	private static String[] wrappedFrom(Path jar) {
		String name = jar.getFileName().toString();
		for (String[] wrapped : WRAPPED) {
			for (String prefix : wrapped[4].split(",")) {
				if (name.startsWith(prefix))
					return wrapped;
			}
		}
		return null;
	}
}
