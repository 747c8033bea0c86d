/*
 * Static helpers that render a Throwable's stack trace as a string, log it at error or warn level
 * on a given log4j Logger, and build the log file path from the workspace instance location.
 */
package it.smi.palmax.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;

public class LoggingUtils {
	private static final String LOG4J_LOG = "log4j.log"; //$NON-NLS-1$

	public static String getStackTraceAsString(Throwable e, boolean autoFlush) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, autoFlush);
		e.printStackTrace(pw);
		return sw.toString();
	}

	public static String getStackTraceAsString(Throwable e) {
		return getStackTraceAsString(e, false);
	}

	public static void error(Logger log, Exception e) {
		log.error(getStackTraceAsString(e, true));
	}

	public static void warn(Logger log, Exception e) {
		log.warn(getStackTraceAsString(e, true));
	}

	public static URL getLogPath() {
		return Platform.getInstanceLocation().getURL();
	}

	public static String getLogFileName() {
		return LOG4J_LOG;
	}

	public static String getLogFile() {
		// Plain concatenation with no separator added, so a location path of /ws/ gives
		// /ws/log4j.log.
		return new StringBuilder(String.valueOf(getLogPath().getPath())).append(getLogFileName()).toString();
	}
}
