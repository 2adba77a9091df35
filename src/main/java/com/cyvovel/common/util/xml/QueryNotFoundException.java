/*
 * Exception raised when a requested query name is absent from the loaded XML file; the message
 * names both.
 */
package com.cyvovel.common.util.xml;

import java.io.File;

public class QueryNotFoundException extends Exception {
	public QueryNotFoundException(String queryName, File xmlFile) {
		super("Query '" + queryName + "' not found in " + xmlFile.getName());
	}
}
