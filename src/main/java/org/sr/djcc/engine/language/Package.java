/*
 * Turns slash-separated source paths into package and class names. An instance holds a directory
 * path with no trailing slash. The static helpers split a file path at its last '/' and its last
 * '.'. For "a/b/C.java" they give class path "a/b", class name "C", file name "C.java" and
 * packaged name "a.b.C".
 */
package org.sr.djcc.engine.language;

import java.util.Vector;

import org.sr.djcc.engine.source.Source;

public class Package {

	private String path;

	public Package(final String path) {
		setPath(path);
	}

	public Package(final Source source) {
		String name = source.getName();
		int end = name.lastIndexOf('/');
		if (end != -1) {
			// A name without '/' belongs to the default package, which is held as an empty path.
			path = name.substring(0, end);
		} else {
			path = "";
		}
	}

	public String getPackage() {
		return path.replace('/', '.');
	}

	public Vector<String> getPackageNodes() {
		Vector<String> nodes = new Vector<String>();
		int start = 0;
		int end;
		// An empty path yields no nodes. Empty segments are kept, so "a//b" yields "a", "" and
		// "b".
		while (start < path.length()) {
			end = path.indexOf('/', start);
			if (end == -1)
				end = path.length();
			String node = path.substring(start, end);
			nodes.add(node);
			start = end + 1;
		}
		return nodes;
	}

	public static String getAbsoluteClassName(final String file) {
		int i;
		// The last '.' anywhere in the string is used, so "a.b/C" gives "a"; without a dot the
		// whole string is returned.
		if ((i = file.lastIndexOf('.')) == -1) {
			i = file.length();
		}
		return file.substring(0, i);
	}

	public static String getClassName(final String file) {
		int start;
		if ((start = file.lastIndexOf('/')) == -1) {
			start = 0;
		} else {
			++start;
		}
		int end;
		if ((end = file.lastIndexOf('.')) == -1) {
			end = file.length();
		}
		return file.substring(start, end);
	}

	public static String getPackagedClassName(final String file) {
		String name = getClassName(file);
		String path = getClassPath(file);
		if (path.isEmpty()) {
			return name;
		}
		return path.replaceAll("/", ".") + "." + name;
	}

	public static String getClassFileName(final String path) {
		int start;
		if ((start = path.lastIndexOf('/')) == -1) {
			start = 0;
		} else {
			++start;
		}
		return path.substring(start, path.length());
	}

	public static String getClassPath(final String file) {
		int end;
		if ((end = file.lastIndexOf('/')) == -1) {
			return "";
		}
		return file.substring(0, end);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
