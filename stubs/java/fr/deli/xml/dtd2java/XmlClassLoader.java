/*
 * Stand-in for the XML binding library's class loader (fr.deli library, not available here): it
 * loads the classes that XML files name.
 */
package fr.deli.xml.dtd2java;

public class XmlClassLoader extends ClassLoader {

	public XmlClassLoader() {
		super(XmlClassLoader.class.getClassLoader());
	}
}
