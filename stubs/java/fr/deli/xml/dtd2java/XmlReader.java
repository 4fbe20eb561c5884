/*
 * Stand-in for the XML binding library's reader (fr.deli library, not available here): it reads
 * an XML file into an object. The root element names the object's class in its "class"
 * attribute; each child element sets the field of its name, from its text for numbers, booleans
 * and strings, and from its own children for an object of the field's type.
 */
package fr.deli.xml.dtd2java;

import fr.deli.application.errtrace.AppliException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlReader {

	private final XmlClassLoader loader;

	public XmlReader(XmlClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * @return the object the file describes
	 * @throws AppliException when the file cannot be read or does not match its class
	 */
	public Object read(File file) throws AppliException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			return build(loader.loadClass(root.getAttribute("class")), root);
		} catch (IOException | SAXException | ParserConfigurationException | ReflectiveOperationException | IllegalArgumentException e) {
			throw new AppliException("Cannot read " + file, e);
		}
	}

	private Object build(Class<?> type, Element element) throws ReflectiveOperationException {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object object = constructor.newInstance();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element child) {
				Field field = type.getDeclaredField(child.getTagName());
				field.setAccessible(true);
				field.set(object, value(field.getType(), child));
			}
		}
		return object;
	}

	private Object value(Class<?> type, Element element) throws ReflectiveOperationException {
		String text = element.getTextContent().trim();
		if (type == int.class) {
			return Integer.valueOf(text);
		} else if (type == double.class) {
			return Double.valueOf(text);
		} else if (type == boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == String.class) {
			return text;
		}
		return build(type, element);
	}
}
