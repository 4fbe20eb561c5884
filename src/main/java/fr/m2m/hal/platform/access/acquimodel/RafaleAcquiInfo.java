package fr.m2m.hal.platform.access.acquimodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour rafaleAcquiInfo complex type.
 *
 * <p>Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 *
 * <pre>
 * &lt;complexType name="rafaleAcquiInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="nbVoiesReception" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="nbTirTotal" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="tfmWidth" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="tfmHeight" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="atfmProfileWidth" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="atfmProfileHeight" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="typeReglage" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="porte" type="{}porteAcquiInfo" maxOccurs="unbounded"/>
 *         &lt;element name="waterHeight" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="TFMAmplitudeMinValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="TFMAmplitudeMaxValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="TFMAmplitudeRefValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="ATFMProfileAmplitudeMinValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="ATFMProfileAmplitudeMaxValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *         &lt;element name="ATFMProfileAmplitudeRefValue" type="{http://www.w3.org/2001/XMLSchema}double"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rafaleAcquiInfo", propOrder = {
    "nbVoiesReception",
    "nbTirTotal",
    "tfmWidth",
    "tfmHeight",
    "atfmProfileWidth",
    "atfmProfileHeight",
    "typeReglage",
    "porte",
    "waterHeight",
    "tfmAmplitudeMinValue",
    "tfmAmplitudeMaxValue",
    "tfmAmplitudeRefValue",
    "atfmProfileAmplitudeMinValue",
    "atfmProfileAmplitudeMaxValue",
    "atfmProfileAmplitudeRefValue"
})
public class RafaleAcquiInfo {

    // Ints and doubles not present in the XML keep 0 and 0.0. Field names double as element names,
    // except where an XmlElement name overrides them below.
    public int nbVoiesReception;
    public int nbTirTotal;
    public int tfmWidth;
    public int tfmHeight;
    public int atfmProfileWidth;
    public int atfmProfileHeight;
    public int typeReglage;
    // Nested porte entries are written in list order. An empty list writes no porte element even
    // though it is marked required.
    @XmlElement(required = true)
    public List<PorteAcquiInfo> porte;
    // No unit or range is checked. Any double, including a negative one, is accepted as read.
    public double waterHeight;
    // The XML element name (TFMAmplitudeMinValue) differs from the Java field name. propOrder
    // lists the Java field names, so renaming a field means updating propOrder but not the XML,
    // and renaming the XML element means editing only this annotation.
    @XmlElement(name = "TFMAmplitudeMinValue")
    public double tfmAmplitudeMinValue;
    @XmlElement(name = "TFMAmplitudeMaxValue")
    public double tfmAmplitudeMaxValue;
    @XmlElement(name = "TFMAmplitudeRefValue")
    public double tfmAmplitudeRefValue;
    // The same naming split applies to the ATFM profile values: upper-case XML names map onto
    // lower-case fields.
    @XmlElement(name = "ATFMProfileAmplitudeMinValue")
    public double atfmProfileAmplitudeMinValue;
    @XmlElement(name = "ATFMProfileAmplitudeMaxValue")
    public double atfmProfileAmplitudeMaxValue;
    @XmlElement(name = "ATFMProfileAmplitudeRefValue")
    public double atfmProfileAmplitudeRefValue;

    

    public int getNbVoiesReception() {
        return nbVoiesReception;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ nbVoiesReception.
     * 
     */
    public void setNbVoiesReception(int value) {
        this.nbVoiesReception = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ nbTirTotal.
     * 
     */
    public int getNbTirTotal() {
        return nbTirTotal;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ nbTirTotal.
     * 
     */
    public void setNbTirTotal(int value) {
        this.nbTirTotal = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ tfmWidth.
     * 
     */
    public int getTfmWidth() {
        return tfmWidth;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ tfmWidth.
     * 
     */
    public void setTfmWidth(int value) {
        this.tfmWidth = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ tfmHeight.
     * 
     */
    public int getTfmHeight() {
        return tfmHeight;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ tfmHeight.
     * 
     */
    public void setTfmHeight(int value) {
        this.tfmHeight = value;
    }

    
    public int getAtfmProfileWidth() {
        return atfmProfileWidth;
    }

   
    public void setAtfmProfileWidth(int value) {
        this.atfmProfileWidth = value;
    }

   
    public int getAtfmProfileHeight() {
        return atfmProfileHeight;
    }

    
    public void setAtfmProfileHeight(int value) {
        this.atfmProfileHeight = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ typeReglage.
     * 
     */
    public int getTypeReglage() {
        return typeReglage;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ typeReglage.
     * 
     */
    public void setTypeReglage(int value) {
        this.typeReglage = value;
    }

    /**
     * Gets the value of the porte property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the porte property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPorte().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PorteAcquiInfo }
     * 
     * 
     */
    public List<PorteAcquiInfo> getPorte() {
        // The list is created lazily so callers never get null. Items added to the returned list
        // go straight into this object.
        if (porte == null) {
            porte = new ArrayList<PorteAcquiInfo>();
        }
        return this.porte;
    }

    /**
     * Obtient la valeur de la propri‚t‚ waterHeight.
     * 
     */
    public double getWaterHeight() {
        return waterHeight;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ waterHeight.
     * 
     */
    public void setWaterHeight(double value) {
        this.waterHeight = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ tfmAmplitudeMinValue.
     * 
     */
    public double getTFMAmplitudeMinValue() {
        // This getter's capitalisation differs from the field name. Because access is by field,
        // the getter names have no effect on the XML.
        return tfmAmplitudeMinValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ tfmAmplitudeMinValue.
     * 
     */
    public void setTFMAmplitudeMinValue(double value) {
        this.tfmAmplitudeMinValue = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ tfmAmplitudeMaxValue.
     * 
     */
    public double getTFMAmplitudeMaxValue() {
        return tfmAmplitudeMaxValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ tfmAmplitudeMaxValue.
     * 
     */
    public void setTFMAmplitudeMaxValue(double value) {
        this.tfmAmplitudeMaxValue = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ tfmAmplitudeRefValue.
     * 
     */
    public double getTFMAmplitudeRefValue() {
        return tfmAmplitudeRefValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ tfmAmplitudeRefValue.
     * 
     */
    public void setTFMAmplitudeRefValue(double value) {
        this.tfmAmplitudeRefValue = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ atfmProfileAmplitudeMinValue.
     * 
     */
    public double getATFMProfileAmplitudeMinValue() {
        return atfmProfileAmplitudeMinValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ atfmProfileAmplitudeMinValue.
     * 
     */
    public void setATFMProfileAmplitudeMinValue(double value) {
        this.atfmProfileAmplitudeMinValue = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ atfmProfileAmplitudeMaxValue.
     * 
     */
    public double getATFMProfileAmplitudeMaxValue() {
        return atfmProfileAmplitudeMaxValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ atfmProfileAmplitudeMaxValue.
     * 
     */
    public void setATFMProfileAmplitudeMaxValue(double value) {
        this.atfmProfileAmplitudeMaxValue = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ atfmProfileAmplitudeRefValue.
     * 
     */
    public double getATFMProfileAmplitudeRefValue() {
        return atfmProfileAmplitudeRefValue;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ atfmProfileAmplitudeRefValue.
     * 
     */
    public void setATFMProfileAmplitudeRefValue(double value) {
        this.atfmProfileAmplitudeRefValue = value;
    }

	// A fixed literal, independent of the real class name.
	public String getClassName() {
		return "RafaleAcquiInfo";
	}

	
}
