/*
 * Static helpers for files, text, URLs and number parsing; PropertyConfig uses them for its null
 * and empty checks. The file helpers create missing parent directories before creating the file.
 * The text helpers read a whole file through a memory map and pull the first regex match out of
 * text. toString uses reflection to build a brace-delimited listing from an object's public
 * no-argument getters, and mask hides parts of separator-delimited codes. The only shared state is
 * the logger and a constant table of getter prefixes.
 */
package com.dalrerio.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Use to perform all miscellaneous tasks.
 */
public class Miscellaneous {

	/**
	 * Used only by toString, to report getters that throw, naming the class and the method.
	 */
	private static Log log = LogFactory.getLog(Miscellaneous.class);

	/**
	 * Create a file given a path.
	 * 
	 * @param path
	 *            a String representation of the full file path.
	 * @return File the full path of the created file.
	 * @throws IOException
	 *             thrown by File if any problem occurs while creating the file.
	 */
	public static File createFile(String path) throws IOException {
		File f = new File(path);
		File p = f.getParentFile();

		// A bare name has no parent directory and is created in the working directory.
		if (p != null && !p.exists() && !p.mkdirs())
			throw new IOException("Unable to create directories: " + p.getPath());

		// createNewFile returns false when the file already exists, so an existing path is
		// reported as an error rather than reused.
		if (!f.createNewFile())
			throw new IOException("Unable to create file: " + f.getPath());

		return f;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/**
	 * Requires a non-null argument; whitespace-only strings count as empty, e.g. "  " gives true.
	 */
	public static boolean isEmpty(String o) {
		return o.trim().equals("");
	}

	/**
	 * Null is checked first so that trim never runs on null.
	 */
	public static boolean isNullOrEmpty(String o) {
		return o == null || o.trim().equals("");
	}

	/**
	 * Create a file given a path.
	 * 
	 * @param f
	 *            the full path of the file.
	 * @return File the full path of the created file.
	 * @throws IOException
	 *             thrown by File if any problem occurs while creating the file.
	 */
	public synchronized static File createFile(File f) throws IOException {
		// Synchronized on the class together with createPath, so directory checks and creation
		// through these two methods run one at a time; the String overload does not take this
		// lock.
		File p = f.getParentFile();

		if (p == null)
			return f;

		if (!p.exists() && !p.mkdirs())
			throw new IOException("Unable to create directories: " + p.getPath());

		if (!f.createNewFile())
			throw new IOException("Unable to create file: " + f.getPath());

		return f;
	}

	/**
	 * Creates only the parent directories; the file itself is not created, and f is returned
	 * unchanged.
	 */
	public synchronized static File createPath(File f) throws IOException {
		File p = f.getParentFile();

		if (p == null)
			return f;

		if (!p.exists() && !p.mkdirs())
			throw new IOException("Unable to create directories: " + p.getPath());

		return f;
	}

	/**
	 * Maps the whole file read-only and decodes it as ISO-8859-1, which turns each byte into
	 * exactly one char, so the result length equals the file size.
	 */
	public static CharSequence charSequencefromFile(String filename) throws IOException {
		try (FileInputStream input = new FileInputStream(filename)) {
			FileChannel channel = input.getChannel();
			// Create a read-only CharBuffer on the file
			ByteBuffer bbuf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
			return Charset.forName("8859_1").newDecoder().decode(bbuf);
		}
	}

	/**
	 * Unlike its neighbours this is an instance method; it is true when exp matches anywhere in
	 * cs.
	 */
	public boolean contains(String exp, CharSequence cs) {
		return getString(exp, cs) != null;
	}

	/**
	 * Compiles exp on every call and returns the first match that find() locates, or null when
	 * nothing matches; e.g. exp \d+ on "ab12c34" returns "12".
	 */
	public static String getString(String exp, CharSequence cs) {
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(cs);
		if (matcher.find()) {
			return matcher.group();
		} else
			return null;

	}

	/**
	 * Prefixes that mark a getter; they are checked in this order, so a name is matched to the
	 * first prefix it starts with.
	 */
	private static final String[] GETTER_METHODS = { "get", "is" };

	private static boolean isGetter(String methodName) {
		for (int i = 0; i < GETTER_METHODS.length; i++)
			if (methodName.startsWith(GETTER_METHODS[i]))
				return true;
		return false;
	}

	/**
	 * Strips the matched prefix, e.g. "getName" gives "Name" and "isActive" gives "Active"; a name
	 * with neither prefix is returned unchanged.
	 */
	private static String getAttribute(String methodName) {
		int index = 0;
		for (int i = 0; i < GETTER_METHODS.length; i++)
			if (methodName.startsWith(GETTER_METHODS[i])) {
				index = GETTER_METHODS[i].length();
				break;
			}
		return methodName.substring(index);
	}

	/**
	 * Walks every public method, inherited ones included, so getClass also yields a "class" entry;
	 * entries follow the order of getMethods, which the platform does not fix.
	 */
	public static String toString(Serializable value) {
		Method[] methods = value.getClass().getMethods();
		String className = value.getClass().getName();
		StringBuilder buffer = new StringBuilder();
		String propertyName = null;
		String propertyValue = null;
		String methodName = null;
		buffer.append("{");
		for (int i = 0; i < methods.length; i++)
			try {
				methodName = methods[i].getName();
				if (isGetter(methodName) && (methods[i].getParameterTypes().length == 0)) {
					propertyName = getAttribute(methodName);
					if (!isNull(propertyName))
						propertyName = propertyName.toLowerCase();
					// String concatenation turns a null result into the text null, so it prints as
					// "null" in quotes; e.g. getName returning Bob adds name:"Bob".
					propertyValue = "\"" + methods[i].invoke(value) + "\"";
					// The buffer holds only "{" before the first entry, so commas are added from
					// the second entry on.
					if (buffer.length() > 1)
						buffer.append(",");
					buffer.append(propertyName);
					buffer.append(":");
					buffer.append(propertyValue);
				}
			} catch (Exception ex) {
				// A getter that throws is logged and skipped; the remaining getters are still
				// listed.
				log.error("Class Name = [" + className + "], Method Name = [" + methodName + "]");
			}
		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Reads the response as text in the platform default charset and appends a newline after every
	 * line, including the last; an empty response gives an empty string.
	 */
	public static String getURL(String s) throws Exception {
		String content = null;
		URL surl = new URL(s);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(surl.openStream()))) {
			content = "";
			for (String line; (line = reader.readLine()) != null; content = (new StringBuilder()).append(content).append(line).append("\n").toString())
				;
		}

		return content;
	}

	/**
	 * Opens and immediately closes the connection, so the request is made but no response body is
	 * read.
	 */
	public static void pushURL(String s) throws Exception {
		URL url = new URL(s);
		url.openStream().close();
	}

	/**
	 * Builds paramName=value with the value form-encoded as UTF-8, so spaces become '+'; a null
	 * value yields an empty string with no name at all.
	 */
	public static String urlEncode(String paramName, String toEncode) throws UnsupportedEncodingException {
		if (toEncode == null)
			return "";
		return new StringBuilder(paramName + "=").append(URLEncoder.encode(toEncode, "utf-8")).toString();
	}
	public static String urlEncode(String toEncode) throws UnsupportedEncodingException {
		if (toEncode == null)
			return "";
		return URLEncoder.encode(toEncode, "utf-8");
	}
	/**
	 * When url already ends with '?' the param is appended directly; otherwise a '?' is inserted
	 * first, e.g. "/p" and "a=1" give "/p?a=1".
	 */
	public static String addParam(String url, String param) {
		return url.endsWith("?") ? new StringBuilder(url).append(param).toString() : new StringBuilder(url).append("?" + param).toString();
	}

	/**
	 * firstParam chooses the separator: '?' for the first parameter, '&' for later ones.
	 */
	public static String addParam(String url, String param, boolean firstParam) {
		return firstParam ? new StringBuilder(url).append("?" + param).toString() : new StringBuilder(url+"&").append(param).toString();
	}

	/**
	 * Each parser trims first, so " 42 " gives 42; null or non-numeric input throws.
	 */
	public static int toInt(String s) {
		return Integer.parseInt(s.trim());
	}

	public static long toLong(String s) {
		return Long.parseLong(s.trim());
	}

	public static float tofloat(String s) {
		return Float.parseFloat(s.trim());
	}

	public static double toDouble(String s) {
		return Double.parseDouble(s.trim());
	}
	
	
	
	/**
	 * Replaces with '@' the characters that follow a given number of '*' or '#'
	 * separators, for codes starting with "*339", "*333" or "*334".
	 */
	public static String mask(String tomask) {

		// Each branch counts '*' and '#' as separators, the leading '*' included, and never masks
		// a separator itself.
		StringBuilder sb = new StringBuilder();
		// Masks everything after the second separator. Trace "*339*45#": the leading '*' makes the
		// count 1 and the next '*' makes it 2, so 4 and 5 become '@' and the result is "*339*@@#".
		if(tomask.startsWith("*339")) {
			int separators = 0;
			for (char c : tomask.toCharArray()) {
				if (separators >= 2 && c != '*' && c != '#') {
					sb.append("@");
				}else {
					sb.append(c);
				}
				if(c == '*' || c == '#') {
					separators++;
				}
			}
			return sb.toString();
		}else if(tomask.startsWith("*333")) {
			int separators = 0;
			for (char c : tomask.toCharArray()) {
				if (separators == 3 && c != '*' && c != '#') {
					sb.append("@");
				}else {
					sb.append(c);

				}
				if(c == '*' || c == '#') {
					separators++;
				}			
			}
			return sb.toString();		
		}else if(tomask.startsWith("*334")) {
			
			// Same exactly-three-separators rule as the preceding branch.
			int separators = 0;
			for (char c : tomask.toCharArray()) {
				if (separators == 3 && c != '*' && c != '#') {
					sb.append("@");
				}else {
					sb.append(c);

				}
				if(c == '*' || c == '#') {
					separators++;
				}			
			}
			return sb.toString();
		
		}else {
			// Input with none of the three prefixes is returned as given.
			return tomask;
		}		
		
	}

	

}
