package fr.m2m.acquire.captureapi.model;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

/**
 * Helper class for {@link IM2kData} data binding
 */
public final class M2kDataBuilder {

	private M2kDataBuilder() {
		// Forbid instanciation
	}

	/**
	 * 
	 * @param m2kPath m2kPath
	 * @return instance of {@link IM2kData} object
	 */
	public static IM2kData build(String m2kPath) {
		SAXBuilder saxBuilder = new SAXBuilder();

		File m2kFile = new File(m2kPath);
		Document m2kDocument;
		try {
			// The parser neither expands entities nor loads an external DTD while reading the
			// file.
			saxBuilder.setExpandEntities(false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			m2kDocument = saxBuilder.build(m2kFile);

			return M2kData.build(m2kPath, m2kDocument.getRootElement());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
