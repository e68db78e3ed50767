// Stand-in for the host program's Common: the one call SAMLSSO makes.
package com.crushftp.client;

import javax.xml.parsers.DocumentBuilderFactory;

public class Common {

	/**
	 * Creates a factory for parsing XML
	 * 
	 * @return a new DocumentBuilderFactory
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}
}
