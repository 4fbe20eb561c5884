package fr.m2m.hal.platform.access.acquimodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour acquiInfo complex type.
 *
 * <p>Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 *
 * <pre>
 * &lt;complexType name="acquiInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="acquiTemps" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="hasTrajSecondaire" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="codeurResolution" type="{http://www.w3.org/2001/XMLSchema}double" maxOccurs="unbounded"/>
 *         &lt;element name="acquiOffsets" type="{http://www.w3.org/2001/XMLSchema}double" maxOccurs="unbounded"/>
 *         &lt;element name="rafale" type="{}rafaleAcquiInfo" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "acquiInfo", propOrder = {
    "acquiTemps",
    "hasTrajSecondaire",
    "codeurResolution",
    "acquiOffsets",
    "rafale"
})
public class AcquiInfo {

    // With field access, JAXB reads and writes these fields directly and ignores the getters. Each
    // field name must match an entry in propOrder, and it also becomes the XML element name.
    public boolean acquiTemps;
    public boolean hasTrajSecondaire;
    // Each list item becomes its own xs:double element, written in list order. An empty or null
    // list writes no element.
    @XmlElement(type = Double.class)
    public List<Double> codeurResolution;
    @XmlElement(type = Double.class)
    public List<Double> acquiOffsets;
    // required only marks the element in the schema. An empty list still marshals with no rafale
    // element at all.
    @XmlElement(required = true)
    public List<RafaleAcquiInfo> rafale;

    /**
     * Obtient la valeur de la propri‚t‚ acquiTemps.
     * 
     */
    public boolean isAcquiTemps() {
        return acquiTemps;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ acquiTemps.
     * 
     */
    public void setAcquiTemps(boolean value) {
        this.acquiTemps = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ hasTrajSecondaire.
     * 
     */
    public boolean isHasTrajSecondaire() {
        return hasTrajSecondaire;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ hasTrajSecondaire.
     * 
     */
    public void setHasTrajSecondaire(boolean value) {
        this.hasTrajSecondaire = value;
    }

    /**
     * Gets the value of the codeurResolution property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the codeurResolution property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCodeurResolution().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Double }
     * 
     * 
     */
    public List<Double> getCodeurResolution() {
        // The list is created on first access, so callers never get null. After unmarshalling XML
        // with no matching elements, the field stays null until this getter runs. The same holds
        // for the other list getters.
        if (codeurResolution == null) {
            codeurResolution = new ArrayList<Double>();
        }
        return this.codeurResolution;
    }

    /**
     * Gets the value of the acquiOffsets property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the acquiOffsets property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAcquiOffsets().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Double }
     * 
     * 
     */
    public List<Double> getAcquiOffsets() {
        if (acquiOffsets == null) {
            acquiOffsets = new ArrayList<Double>();
        }
        return this.acquiOffsets;
    }

    /**
     * Gets the value of the rafale property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rafale property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRafale().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RafaleAcquiInfo }
     * 
     * 
     */
    public List<RafaleAcquiInfo> getRafale() {
        if (rafale == null) {
            rafale = new ArrayList<RafaleAcquiInfo>();
        }
        return this.rafale;
    }

	// Returns a fixed literal, so renaming the class does not change this value.
	public String getClassName() {
		return "AcquiInfo";
	}
	
}
