/*
 * Wraps the JAXB AcquiInfo model and adapts it to IAcquiInfo. The getters read the model live and
 * wrap each rafale, and in turn each gate, in new adapter objects on every call. The static read
 * and save methods move the model between acquiInfo.xml and memory through a JAXBContext built
 * from ObjectFactory. On reading, any JAXB failure is turned into an IOException, so callers
 * handle a single exception type for both a missing file and a malformed one.
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.AcquiInfo;
import fr.m2m.hal.platform.access.acquimodel.ObjectFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * Acquisition info of a Panther recording: the acquiInfo.xml file saved beside the acquisition
 * files, read and written with JAXB over the acquimodel classes, and served as an
 * {@link IAcquiInfo}.
 */
public class PantherAcquiInfo implements IAcquiInfo {

	/** Root element of acquiInfo.xml, of type acquiInfo */
	private static final QName ROOT_ELEMENT = new QName("acquiInfo");

	private final AcquiInfo acquiInfo;

	public PantherAcquiInfo(AcquiInfo acquiInfo) {
		this.acquiInfo = acquiInfo;
	}

	/**
	 * Reads an acquisition info file. A missing or unreadable file throws IOException.
	 */
	public static PantherAcquiInfo read(String path) throws IOException {
		File file = new File(path);
		// This gives a clear IOException for a missing path or a directory before JAXB is
		// involved.
		if (!file.isFile()) {
			throw new IOException(path + " does not exist");
		}
		try {
			// A new JAXBContext is built on every read and save. Nothing is cached between calls.
			JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
			// Unmarshalling with the declared type AcquiInfo maps the root by type, and getValue
			// unwraps the JAXBElement.
			return new PantherAcquiInfo(context.createUnmarshaller().unmarshal(new StreamSource(file), AcquiInfo.class).getValue());
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the acquisition info to the given file, replacing it.
	 */
	public static void save(AcquiInfo acquiInfo, String path) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(ObjectFactory.class).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// The JAXBElement gives the written root the name acquiInfo, whatever annotations the
		// class carries. A JAXBException reaches the caller as is.
		marshaller.marshal(new JAXBElement<AcquiInfo>(ROOT_ELEMENT, AcquiInfo.class, acquiInfo), new File(path));
	}

	@Override
	public IRafaleAcquiInfo[] getRafales() {
		// New PantherRafaleAcquiInfo wrappers are made on each call. They share the model's rafale
		// objects, so changes to the model show through them.
		IRafaleAcquiInfo[] rafales = new IRafaleAcquiInfo[acquiInfo.getRafale().size()];
		for (int i = 0; i < rafales.length; i++) {
			rafales[i] = new PantherRafaleAcquiInfo(acquiInfo.getRafale().get(i));
		}
		return rafales;
	}

	@Override
	public boolean isAcquiTime() {
		return acquiInfo.isAcquiTemps();
	}

	@Override
	public boolean hasTrajSecondaire() {
		return acquiInfo.isHasTrajSecondaire();
	}

	@Override
	public double[] getCodeurResolution() {
		return toArray(acquiInfo.getCodeurResolution());
	}

	@Override
	public double[] getAcquiOffsets() {
		return toArray(acquiInfo.getAcquiOffsets());
	}

	/**
	 * Copies a boxed list into a primitive array of the same length. An empty list gives an empty
	 * array, and a null element throws NullPointerException on unboxing.
	 */
	private static double[] toArray(List<Double> list) {
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}
}
