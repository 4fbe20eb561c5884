package fr.m2m.hal.platform.access.acquimodel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the fr.m2m.hal.platform.access.acquimodel package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: fr.m2m.hal.platform.access.acquimodel
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RafaleAcquiInfo }
     * 
     */
    public RafaleAcquiInfo createRafaleAcquiInfo() {
        // Each factory method returns a new, empty instance. Numeric and boolean properties start
        // at 0 and false, and list properties stay null until their getter is first called.
        return new RafaleAcquiInfo();
    }
    
    /**
     * Create an instance of {@link AcquiInfo }
     * 
     */
    public AcquiInfo createAcquiInfo() {
        return new AcquiInfo();
    }

    /**
     * Create an instance of {@link PorteAcquiInfo }
     * 
     */
    public PorteAcquiInfo createPorteAcquiInfo() {
        return new PorteAcquiInfo();
    }

	/**
	 * A fixed literal, independent of the real class name.
	 */
	public String getClassName() {
		return "ObjectFactory";
	}
	
}
