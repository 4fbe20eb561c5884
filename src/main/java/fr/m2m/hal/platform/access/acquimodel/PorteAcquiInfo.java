package fr.m2m.hal.platform.access.acquimodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour porteAcquiInfo complex type.
 *
 * <p>Le fragment de sch√©ma suivant indique le contenu attendu figurant dans cette classe.
 *
 * <pre>
 * &lt;complexType name="porteAcquiInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="gateId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="distanceHR" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="saveAscan" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="saveAD" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="saveTFM" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="saveAscanElem" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="synchroStart" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="nbEcho" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="compressionFactor" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "porteAcquiInfo", propOrder = {
    "gateId",
    "distanceHR",
    "saveAscan",
    "saveAD",
    "saveTFM",
    "saveAscanElem",
    "synchroStart",
    "nbEcho",
    "compressionFactor"
})
public class PorteAcquiInfo {

    // When an element is missing from the XML, the field keeps its Java default: 0 for the ints
    // and false for the booleans. Field names must stay in step with propOrder, because field
    // access maps them directly to element names.
    public int gateId;
    public boolean distanceHR;
    public boolean saveAscan;
    public boolean saveAD;
    public boolean saveTFM;
    public boolean saveAscanElem;
    public int synchroStart;
    public int nbEcho;
    // This is last in propOrder, so it is written last. Reordering propOrder changes the element
    // order, which must follow the schema sequence.
    public int  compressionFactor;
    
    /**
     * Obtient la valeur de la propri‚t‚ gateId.
     * 
     */
    public int getGateId() {
        return gateId;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ gateId.
     * 
     */
    public void setGateId(int value) {
        this.gateId = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ distanceHR.
     * 
     */
    public boolean isDistanceHR() {
        return distanceHR;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ distanceHR.
     * 
     */
    public void setDistanceHR(boolean value) {
        this.distanceHR = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ saveAscan.
     * 
     */
    public boolean isSaveAscan() {
        return saveAscan;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ saveAscan.
     * 
     */
    public void setSaveAscan(boolean value) {
        this.saveAscan = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ saveAD.
     * 
     */
    public boolean isSaveAD() {
        return saveAD;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ saveAD.
     * 
     */
    public void setSaveAD(boolean value) {
        this.saveAD = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ saveTFM.
     * 
     */
    public boolean isSaveTFM() {
        return saveTFM;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ saveTFM.
     * 
     */
    public void setSaveTFM(boolean value) {
        this.saveTFM = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ saveAscanElem.
     * 
     */
    public boolean isSaveAscanElem() {
        return saveAscanElem;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ saveAscanElem.
     * 
     */
    public void setSaveAscanElem(boolean value) {
        this.saveAscanElem = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ synchroStart.
     * 
     */
    public int getSynchroStart() {
        return synchroStart;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ synchroStart.
     * 
     */
    public void setSynchroStart(int value) {
        this.synchroStart = value;
    }

    /**
     * Obtient la valeur de la propri‚t‚ nbEcho.
     * 
     */
    public int getNbEcho() {
        return nbEcho;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ nbEcho.
     * 
     */
    public void setNbEcho(int value) {
        this.nbEcho = value;
    }
    public int  getCompressionFactor() {
        return compressionFactor;
    }

    /**
     * D‚finit la valeur de la propri‚t‚ compressionFactor.
     * 
     */
    public void setCompressionFactor(int value) {
        this.compressionFactor = value;
    }

    
	// A fixed literal, independent of the real class name.
	public String getClassName() {
		return "PorteAcquiInfo";
	}
}
