/*
 * Loads named query strings from an XML file once, at construction, and serves them by name. The
 * constructor turns the URL into a File and calls loadQueries, which uses Digester to build a
 * HashMap from a "queries" root element. getQuery only reads that map and throws
 * QueryNotFoundException for unknown names. Read and parse failures are rethrown as
 * RuntimeException, so construction fails instead of leaving an empty loader.
 */
package com.cyvovel.common.util.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class XmlQueryLoader {
	
	private File xmlFile;
	private HashMap queryMap;
	
	/**
	 * Parsing happens here, so a missing or malformed file makes the constructor itself throw.
	 */
	public XmlQueryLoader(URL fileURL) {
		// getFile() keeps URL escaping, such as "%20" for a space; the URI decodes it. A path that
		// is not escaped is used as it is.
		String path = fileURL.getFile();
		try {
			path = new URI(path).getPath();
		} catch (URISyntaxException use) {
		}
		xmlFile = new File(path);
		loadQueries();
	}

	/**
	 * Lookup is by exact name, and an absent name raises QueryNotFoundException instead of
	 * returning null.
	 */
	public String getQuery(String queryName) throws QueryNotFoundException {
		if (queryMap == null || !queryMap.containsKey(queryName)) {
			throw new QueryNotFoundException(queryName, xmlFile);
		}

		return (String) queryMap.get(queryName);
	}

	private void loadQueries() throws RuntimeException {
		BufferedReader buffedFileReader = null;
		try {
			// This check runs first so that a missing or unreadable file fails with a message
			// naming the path.
			if (!xmlFile.exists() || !xmlFile.canRead()) {
				throw new FileNotFoundException(": " + xmlFile + " not found");
			}

			String fileName = xmlFile.getAbsolutePath();
			FileReader fileReader = new FileReader(fileName);
			buffedFileReader = new BufferedReader(fileReader);
			Digester digester = new Digester();
			digester.setValidating(false);
			// External entities and DTDs are not resolved
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Each <query name="..."> element becomes a map entry: name -> element body
			digester.addObjectCreate("queries", HashMap.class);
			// put runs for each query element, with the name attribute as the key and the element
			// text as the value, so a later duplicate name replaces an earlier one.
			digester.addCallMethod("queries/query", "put", 2);
			digester.addCallParam("queries/query", 0, "name");
			digester.addCallParam("queries/query", 1);

			queryMap = (HashMap) digester.parse(buffedFileReader);

			// parse returns the root object, which stays null when the document has no queries
			// root element.
			if(queryMap == null) {
				throw new RuntimeException("XmlQueryLoader could not be properly instanciated");
			}
		} catch (FileNotFoundException fnfe) {
			throw new RuntimeException(fnfe);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		} catch (SAXException se) {
			throw new RuntimeException(se);
		} catch (ParserConfigurationException pce) {
			throw new RuntimeException(pce);
		} finally {
			if (buffedFileReader != null) {
				try {
					buffedFileReader.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
	
}
