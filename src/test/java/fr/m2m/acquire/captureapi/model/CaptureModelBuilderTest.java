/*
 * Builds capture models from M2k configuration folders copied out of test resources into a
 * temporary folder, so each test can edit its copy's XML with JDOM and rebuild. A build parses the
 * root M2kConfig.xml through M2kDataBuilder, then hands the folder and that data to
 * CaptureModelBuilder, which also reads files under M2kConfig_files. The helpers rafale and config
 * parse one of the two XML files, and save writes it back; an edit is seen only after it is saved.
 */
package fr.m2m.acquire.captureapi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.m2m.acquire.capturemodel.CaptureModel;
import fr.m2m.acquire.capturemodel.Cylinder;
import fr.m2m.acquire.capturemodel.LinearSweep;
import fr.m2m.acquire.capturemodel.Probe;
import fr.m2m.acquire.capturemodel.SalvoSweep;
import fr.m2m.acquire.capturemodel.SectorialSweep;
import fr.m2m.acquire.capturemodel.Specimen;
import fr.m2m.acquire.capturemodel.Transducer;
import fr.m2m.acquire.capturemodel.WeldChamfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaptureModelBuilderTest {

	/**
	 * Gives each test an empty folder of its own, so edits to copied resources never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsCaptureModelOfM2kFolders() throws Exception {
		// Each scenario is copied under its resource name. plane-linear yields one transducer and
		// at least one salvo sweep, of which only the first is checked.
		CaptureModel model = build(copy("plane-linear"));
		Specimen specimen = model.getSpecimen();
		assertEquals("Block 25", specimen.getName());
		assertEquals(0, specimen.getGeometry().getType());
		assertEquals(25.0, specimen.getGeometry().getPlane().getThickness(), 0);
		assertEquals(300.0, specimen.getGeometry().getPlane().getLength(), 0);
		assertEquals(3230.0, specimen.getMaterial().getSwSpeed(), 0);
		assertNull(specimen.getWeld());
		assertEquals(1, model.getTransducers().length);
		Transducer transducer = model.getTransducers()[0];
		assertEquals("LA-5M-8", transducer.getName());
		assertEquals(0, transducer.getReference());
		assertEquals(1, transducer.getWedge().getType());
		assertEquals(50.0, transducer.getWedge().getLength(), 0);
		assertEquals(2330.0, transducer.getWedge().getLwSpeed(), 0);
		assertEquals(1, transducer.getWedge().getAngledWedge().getWaveType());
		Probe probe = transducer.getProbes(0);
		assertEquals(8, probe.getVoies().length);
		assertEquals(0.6, probe.getElementDicing().getRectangularDicing().getLongiPitch(), 1e-9);
		// Across these tests, sweep type 1 goes with a linear sweep, 0 with a sectorial one, 2
		// with a compound one and 3 with a custom one.
		SalvoSweep sweep = model.getSalvoSweeps()[0];
		assertEquals(1, sweep.getType());
		assertEquals(1, sweep.getWaveType());
		assertLinear(sweep.getLinearSweep(), 0, 7, 4, 2.0);

		// weld-mono goes into a second folder, leaving the first copy as it was. It holds a
		// cylinder, a V-chamfer weld and two transducers.
		model = build(copy("weld-mono"));
		specimen = model.getSpecimen();
		assertEquals(1, specimen.getGeometry().getType());
		Cylinder cylinder = specimen.getGeometry().getCylinder();
		assertEquals(150.0, cylinder.getInternalRadius(), 0);
		assertEquals(170.0, cylinder.getExternalRadius(), 0);
		assertEquals(0, specimen.getWeld().getType());
		WeldChamfer chamfer = specimen.getWeld().getBasicWeld().getWeldChamfers()[0];
		assertEquals(0, specimen.getWeld().getBasicWeld().getSymmetryInt());
		assertEquals(1, chamfer.getTypeInt());
		assertEquals(30.0, chamfer.getWeldVChamfer().getAngle(), 0);
		assertEquals(2, model.getTransducers().length);
		transducer = model.getTransducers()[0];
		assertEquals(1, transducer.getReference());
		assertEquals(6.35, transducer.getProbes(0).getElementDicing().getCircularDicing().getDiameter(), 1e-9);
		assertEquals(2, transducer.getProbes(0).getVoies()[0].getIndiceElem());
		// Rafale 1: a dual-element probe in immersion, its second probe shifted by one element
		transducer = model.getTransducers()[1];
		assertEquals("SE-5M", transducer.getName());
		assertEquals(2, transducer.getReference());
		assertEquals(0, transducer.getWedge().getType());
		assertEquals(20.0, transducer.getWedge().getHeight(), 0);
		assertEquals(1480.0, transducer.getWedge().getLwSpeed(), 0);
		assertEquals(2, transducer.getProbes().length);
		// The expected pairs are element 3 on channel 0 and element 4 on channel 1.
		assertProbe(transducer.getProbes(0), 3, 0);
		assertProbe(transducer.getProbes(1), 4, 1);
		assertEquals(2, model.getSalvoSweeps().length);
		// Both salvoes have type -1, outside the four kinds above. Each still holds a linear sweep
		// with first and last element 0, count 0 and step 1.
		for (SalvoSweep salvo : model.getSalvoSweeps()) {
			assertEquals(-1, salvo.getType());
			assertEquals(0, salvo.getWaveType());
			assertLinear(salvo.getLinearSweep(), 0, 0, 0, 1.0);
		}
		// Only salvo 1 carries a TOFD setting; salvo 0 has none.
		assertNull(model.getSalvoSweeps()[0].getTofdSetting());
		assertEquals(60.0, model.getSalvoSweeps()[1].getTofdSetting().getPcs(), 0);
		assertEquals(2.5, model.getSalvoSweeps()[1].getTofdSetting().getTimeDelay(), 0);
	}

	/** Sweep kind from the rafale: one multi-element sequence, or a first sequence of several tirs. */
	@Test
	public void sweepKindFollowsRafaleSequences() throws Exception {
		File dir = copy("plane-linear");
		Element rafale = rafale(dir);
		// All sequences are replaced by a single sequence of one tir, emitting on channels 1 to 4
		// and receiving on 2 to 5. The build then expects a sectorial sweep from -30 to 30 in
		// steps of 1, over elements 2 to 5.
		rafale.removeChildren("Sequence");
		rafale.addContent(sequence("1;2;3;4", "2;3;4;5"));
		// Saving writes the whole parsed M2kConfig.xml, with the edited rafale inside it, back
		// over the copy.
		save(rafale, new File(dir, "M2kConfig.xml"));
		SalvoSweep sweep = build(dir).getSalvoSweeps()[0];
		assertEquals(0, sweep.getType());
		assertSectorial(sweep.getSectorialSweep(), -30, 30, 1.0, 2, 5);

		// A second tir is moved into the first sequence. It is detached from a throwaway helper
		// sequence first, because a JDOM element may have only one parent. A second sequence is
		// then added. With a first sequence of several tirs, the kind becomes 3.
		rafale.getChild("Sequence").addContent(sequence("1;2;3;4", "1;2;3;4").getChild("Tir").detach());
		rafale.addContent(sequence("3;4;5;6", "3;4;5;6"));
		// The rafale still belongs to the same document, so this save keeps the first edit too.
		save(rafale, new File(dir, "M2kConfig.xml"));
		sweep = build(dir).getSalvoSweeps()[0];
		assertEquals(3, sweep.getType());
		assertNotNull(sweep.getCustomSweep());

		// With the rafale left as last saved, setting bijectionSeqFocal to true in the other file
		// makes the kind 2. That is a compound sweep over elements 0 to 7 with step 2 and angle
		// step 1.
		Element config = config(dir);
		config.getChild("ModeleReglage").getChild("Comportement").getChild("FocalisationBalayageAng").setAttribute("bijectionSeqFocal", "true");
		save(config, new File(dir, "M2kConfig_files/M2kConfig.xml"));
		sweep = build(dir).getSalvoSweeps()[0];
		assertEquals(2, sweep.getType());
		assertEquals(0, sweep.getCompoundSweep().getFirstElement());
		assertEquals(7, sweep.getCompoundSweep().getLastElement());
		assertEquals(2.0, sweep.getCompoundSweep().getStep(), 0);
		assertEquals(1.0, sweep.getCompoundSweep().getAngleStep(), 0);
	}

	/** TFM and FMA functions recompute the sweep from the Etat sequences, whatever the rafale gave. */
	@Test
	public void tfmSweepFollowsEtatSequences() throws Exception {
		File dir = copy("plane-linear");
		// FK with two Etat sequences, on channels 1 to 4 and 3 to 6, expects TFM mode 1 and a
		// linear sweep over elements 0 to 5, with count 4 and step 2.
		SalvoSweep sweep = buildTfm(dir, "FK", "focalisationBalayageAng", "1;2;3;4", "3;4;5;6");
		assertEquals(1, sweep.getType());
		assertEquals(1, sweep.getModeTFM());
		assertLinear(sweep.getLinearSweep(), 0, 5, 4, 2.0);

		// A single sequence switches FK to a sectorial sweep over elements 0 to 3 and leaves no
		// linear sweep.
		sweep = buildTfm(dir, "FK", "focalisationBalayageAng", "1;2;3;4");
		assertEquals(0, sweep.getType());
		assertNull(sweep.getLinearSweep());
		assertSectorial(sweep.getSectorialSweep(), -30, 30, 1.0, 0, 3);

		// focalisationSimple gives kind 3, even under FK.
		sweep = buildTfm(dir, "FK", "focalisationSimple", "1;2;3;4");
		assertEquals(3, sweep.getType());
		assertNotNull(sweep.getCustomSweep());

		// FMA with the same two lists expects elements 1 to 6, where FK expected 0 to 5.
		sweep = buildTfm(dir, "FMA", "focalisationBalayageAng", "1;2;3;4", "3;4;5;6");
		assertEquals(1, sweep.getType());
		assertLinear(sweep.getLinearSweep(), 1, 6, 4, 2.0);

		sweep = buildTfm(dir, "FTP", "focalisationBalayageAng", "1;2;3;4", "3;4;5;6");
		assertEquals(3, sweep.getModeTFM());
	}

	/** A tee weld with back strips and no chamfers still gets its TeeWeld. */
	@Test
	public void teeWeldBackStripsNeedNoChamfers() throws Exception {
		File dir = copy("weld-mono");
		Element config = config(dir);
		Element piece = config.getChild("Piece");
		// The weld is replaced by a TeeWeld holding its configuration and back strips with one
		// strip. There is no chamfer element anywhere.
		piece.removeChild("Soudure");
		piece.addContent(new Element("Soudure").setAttribute("typeSoudure", "TeeWeld").addContent(new Element("TeeWeld")
				.addContent(new Element("TeeWeldConfiguration").setAttribute("length1", "200").setAttribute("thickness1", "10")
						.setAttribute("length2", "100").setAttribute("thickness2", "8").setAttribute("width", "50")
						.setAttribute("angle", "90").setAttribute("length3", "20"))
				.addContent(new Element("TeeWeldBackStrips").setAttribute("gap", "1").addContent(new Element("TeeWeldBackStrip")
						.setAttribute("withBackStrip", "true").setAttribute("height", "3").setAttribute("length", "3")))));
		save(config, new File(dir, "M2kConfig_files/M2kConfig.xml"));
		Specimen specimen = build(dir).getSpecimen();
		// weld-mono's basic weld was type 0; the tee weld expects type 1.
		assertEquals(1, specimen.getWeld().getType());
		assertNotNull(specimen.getWeld().getTeeWeld());
	}

	/** Without a ReperePiece the piece frame comes from the config's geometry. */
	@Test
	public void pieceFrameFollowsConfigGeometry() throws Exception {
		File dir = copy("plane-linear");
		// getDocument reaches the root of M2kConfig.xml from the rafale. The root gets device type
		// and number attributes, and Acquisition gets a Scenario.
		Element root = rafale(dir).getDocument().getRootElement().setAttribute("typeAppareil", "19").setAttribute("numAppareil", "1001");
		// Carto offsets and the probe position are all set to 0 before the frame is built.
		Element controle = root.getChild("ConfigurationDeControle").getChild("ReglagesUs").getChild("Controle").setAttribute("offsetCartoColonne", "0").setAttribute("offsetCartoLigne", "0");
		controle.removeChild("ReperePiece");
		controle.getChild("ControleZone").getChild("Rafale").setAttribute("probePositionX", "0").setAttribute("probePositionY", "0");
		root.getChild("Acquisition").addContent(new Element("Scenario").setAttribute("trajPrimaire", "0"));
		save(root, new File(dir, "M2kConfig.xml"));
		Element config = config(dir);
		config.getChild("ModeleControle").addContent(new Element("Configuration").setAttribute("typeConfiguration", "piecePlane")
				.setAttribute("typeSensOrientation", "positif").addContent(new Element("ConfigurationsPiecePlane").setAttribute("typePlanControle", "suivantX")));
		Element positionnement = config.getChild("ModeleControle").getChild("Positionnement");
		// Adds two identical contact points at (10, 4, 0) and a control point at (7, 8, 9), all in
		// plane coordinates.
		for (int i = 0; i < 2; i++) {
			positionnement.getChild("PosContact").addContent(point(10, 4, 0));
		}
		positionnement.addContent(new Element("PosControle").addContent(point(7, 8, 9)));

		// A plan butt weld keeps plane coordinates and takes the plane offsets of its origin 0
		Element piece = config.getChild("Piece").setAttribute("typeGeom", "Soudure");
		piece.addContent(new Element("Soudure").setAttribute("typeSoudure", "SoudureBAB").addContent(new Element("SoudureBAB")
				.addContent(new Element("ConfigurationSoudure").setAttribute("typeGeometrie", "plan")
						.addContent(new Element("GeometriePlan").setAttribute("lengthLeft", "200").setAttribute("largeur", "80")))));
		save(config, new File(dir, "M2kConfig_files/M2kConfig.xml"));
		// The frame is read from the M2kDataBuilder data, not from the capture model, and reaching
		// getReperePiece needs the cast to M2kData.Controle.
		IM2kData.IControle.IReperePiece frame = ((M2kData.Controle) M2kDataBuilder.build(new File(dir, "M2kConfig.xml").getPath()).getControle()).getReperePiece();
		assertEquals(0, frame.getTypeCoord());
		assertEquals(0, frame.getOffsetTheta(), 0);

		// A cao2d extrusion takes its offsets from the control point
		piece.setAttribute("typeGeom", "cao2d").removeChild("Soudure");
		piece.addContent(new Element("Cao2d").setAttribute("typeExtrusion", "lineaire"));
		save(config, new File(dir, "M2kConfig_files/M2kConfig.xml"));
		frame = ((M2kData.Controle) M2kDataBuilder.build(new File(dir, "M2kConfig.xml").getPath()).getControle()).getReperePiece();
		// From the control point (7, 8, 9), x gives offset x 7 and z gives offset z 9; y is not
		// checked.
		assertEquals(7, frame.getOffsetX(), 0);
		assertEquals(9, frame.getOffsetZ(), 0);
	}

	/**
	 * Coordinates are concatenated to text from doubles, so 10 is written as 10.0.
	 */
	private static Element point(double x, double y, double z) {
		return new Element("PointCoord").setAttribute("typeCoord", "plan").addContent(new Element("CoordPlanes")
				.setAttribute("x", "" + x).setAttribute("y", "" + y).setAttribute("z", "" + z));
	}

	@Test
	public void missingConfigFileEndsInRuntimeExceptionNamingIt() throws Exception {
		File dir = copy("weld-mono");
		// assertTrue on delete stops the test before any build if the copy lacks the file.
		assertTrue(new File(dir, "M2kConfig_files/M2kConfig_Reg0_Raf1.xml").delete());
		assertMissing(dir, "M2kConfig_Reg0_Raf1.xml");
		assertTrue(new File(dir, "M2kConfig_files/M2kConfig.xml").delete());
		// The main config is named with its folder and the platform separator, while the rafale
		// file is named alone.
		assertMissing(dir, "M2kConfig_files" + File.separator + "M2kConfig.xml");
	}

	/**
	 * M2kDataBuilder reads only the root M2kConfig.xml and sits outside the try, so it must still
	 * succeed. The build must then throw a RuntimeException whose message contains the name
	 * followed by ' does not exist'. fail() throws an AssertionError, which the catch does not
	 * take.
	 */
	private void assertMissing(File dir, String name) {
		IM2kData m2kData = M2kDataBuilder.build(new File(dir, "M2kConfig.xml").getPath());
		try {
			CaptureModelBuilder.buildCaptureModel(dir, m2kData);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(name + " does not exist"));
		}
	}

	/**
	 * Each call rereads the config as last saved and overwrites the function choice, OptionsFTP,
	 * focalisation type and Etat sequences, so calls on the same folder do not depend on one
	 * another. Each emission list becomes one sequence that also receives on the same channels.
	 */
	private SalvoSweep buildTfm(File dir, String choixFonction, String typeFocalisation, String... emissions) throws Exception {
		Element config = config(dir);
		Element modeleReglage = config.getChild("ModeleReglage");
		Element initialisation = modeleReglage.getChild("Initialisation").setAttribute("choixFonction", choixFonction);
		// removeChild drops only the first OptionsFTP before the new direct-mode one is added.
		initialisation.removeChild("OptionsFTP");
		initialisation.addContent(new Element("OptionsFTP").addContent(new Element("Ftp").addContent(new Element("OptionsFtpReconstruction")
				.addContent(new Element("Mode").setAttribute("typeMode", "Direct").setAttribute("aller", "L").setAttribute("retour", "T")))));
		modeleReglage.getChild("Comportement").setAttribute("typeFocalisation", typeFocalisation);
		Element quelconque = modeleReglage.getChild("Etat").getChild("BalayageElectronique").getChild("BalayageQuelconque");
		quelconque.removeChildren("Sequence");
		for (String emission : emissions) {
			quelconque.addContent(new Element("Sequence").setAttribute("listVoiesEmission", emission).setAttribute("listVoiesReception", emission));
		}
		save(config, new File(dir, "M2kConfig_files/M2kConfig.xml"));
		return build(dir).getSalvoSweeps()[0];
	}

	/**
	 * Arguments in order are first element, last element, element count and step; the step is
	 * compared exactly.
	 */
	private static void assertLinear(LinearSweep sweep, int first, int last, int count, double step) {
		assertEquals(first, sweep.getFirstElement());
		assertEquals(last, sweep.getLastElement());
		assertEquals(count, sweep.getElementCount());
		assertEquals(step, sweep.getStep(), 0);
	}

	/**
	 * Arguments are the initial angle, final angle and angle step, then the first and last
	 * element.
	 */
	private static void assertSectorial(SectorialSweep sweep, double initial, double last, double step, int first, int lastElement) {
		assertEquals(initial, sweep.getInitialAngle(), 0);
		assertEquals(last, sweep.getFinalAngle(), 0);
		assertEquals(step, sweep.getAngleStep(), 0);
		assertEquals(first, sweep.getFirstElement());
		assertEquals(lastElement, sweep.getLastElement());
	}

	/**
	 * Checks the first channel's element and channel index, and that the rectangular dicing's
	 * first element equals that channel index.
	 */
	private static void assertProbe(Probe probe, int indiceElem, int indiceVoie) {
		assertEquals(indiceElem, probe.getVoies()[0].getIndiceElem());
		assertEquals(indiceVoie, probe.getVoies()[0].getIndiceVoie());
		assertEquals(indiceVoie, probe.getElementDicing().getRectangularDicing().getElements()[0]);
	}

	/**
	 * Rebuilds both the M2k data and the capture model from disk, so only saved edits are seen.
	 */
	private static CaptureModel build(File dir) {
		return CaptureModelBuilder.buildCaptureModel(dir, M2kDataBuilder.build(new File(dir, "M2kConfig.xml").getPath()));
	}

	/**
	 * One Sequence with one Tir. nbVoiesReception is always 4, whatever the reception list holds.
	 */
	private static Element sequence(String emission, String reception) {
		return new Element("Sequence").addContent(new Element("Tir")
				.addContent(new Element("Emission").setAttribute("voieEmission", emission))
				.addContent(new Element("Reception").setAttribute("voieReception", reception).setAttribute("nbVoiesReception", "4")));
	}

	/**
	 * Parses M2kConfig.xml anew and follows the first child of each name down to the Rafale. The
	 * returned element stays attached to its document, which save relies on.
	 */
	private static Element rafale(File dir) throws Exception {
		return new SAXBuilder().build(new File(dir, "M2kConfig.xml")).getRootElement().getChild("ConfigurationDeControle")
				.getChild("ReglagesUs").getChild("Controle").getChild("ControleZone").getChild("Rafale");
	}

	/**
	 * Freshly parsed root of the second file, M2kConfig_files/M2kConfig.xml.
	 */
	private static Element config(File dir) throws Exception {
		return new SAXBuilder().build(new File(dir, "M2kConfig_files/M2kConfig.xml")).getRootElement();
	}

	private static void save(Element element, File file) throws Exception {
		// The element's whole document is written, so passing any element of it saves the full
		// file and overwrites it.
		Document document = element.getDocument();
		try (OutputStream out = new FileOutputStream(file)) {
			new XMLOutputter().output(document, out);
		}
	}

	private File copy(String name) throws Exception {
		Path source = new File(getClass().getResource("/capturemodel/" + name).toURI()).toPath();
		// newFolder refuses an existing name, so each scenario can be copied only once per test.
		Path target = tmp.newFolder(name).toPath();
		// Files.walk lists a folder before its contents, so every folder exists before its files
		// are copied. The try closes the stream.
		try (Stream<Path> paths = Files.walk(source)) {
			// Iterating through the iterator keeps Files.copy's checked IOException inside the
			// method, which a forEach lambda could not throw.
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The source root maps onto the target folder itself, which already exists, so the
				// copy needs REPLACE_EXISTING.
				Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return target.toFile();
	}
}
