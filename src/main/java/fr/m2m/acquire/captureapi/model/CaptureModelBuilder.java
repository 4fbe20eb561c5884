/*
 * Builds a CaptureModel from the M2kConfig XML files in a capture folder, read with JDOM, together
 * with acquisition data from an IM2kData. buildCaptureModel parses M2kConfig.xml once to build the
 * specimen (weld, geometry, material). fillRafales then parses one XML file per rafale and adds a
 * transducer and a salvo sweep for each. The static field voieMinTraducteur is shared state: each
 * rafale resets it, createTransducer overwrites it for linear and matrix probes, and the sweep
 * builders subtract it afterwards, so the transducer must be built before the salvo of the same
 * rafale. Failures inside the build come out as a RuntimeException.
 */
package fr.m2m.acquire.captureapi.model;

import fr.m2m.acquire.captureapi.model.IM2kData.IRafale;
import fr.m2m.acquire.capturemodel.AngledWedge;
import fr.m2m.acquire.capturemodel.Assembly;
import fr.m2m.acquire.capturemodel.BasicWeld;
import fr.m2m.acquire.capturemodel.CaptureModel;
import fr.m2m.acquire.capturemodel.CapturemodelFactory;
import fr.m2m.acquire.capturemodel.CircularDicing;
import fr.m2m.acquire.capturemodel.CompoundSweep;
import fr.m2m.acquire.capturemodel.CustomSweep;
import fr.m2m.acquire.capturemodel.Cylinder;
import fr.m2m.acquire.capturemodel.ElementBalancing;
import fr.m2m.acquire.capturemodel.ElementDicing;
import fr.m2m.acquire.capturemodel.Geometry;
import fr.m2m.acquire.capturemodel.Haz;
import fr.m2m.acquire.capturemodel.LinearSweep;
import fr.m2m.acquire.capturemodel.Material;
import fr.m2m.acquire.capturemodel.NozzleWeld;
import fr.m2m.acquire.capturemodel.Plane;
import fr.m2m.acquire.capturemodel.Probe;
import fr.m2m.acquire.capturemodel.RectangularDicing;
import fr.m2m.acquire.capturemodel.SalvoSweep;
import fr.m2m.acquire.capturemodel.SectorialSweep;
import fr.m2m.acquire.capturemodel.Specimen;
import fr.m2m.acquire.capturemodel.TeeWeld;
import fr.m2m.acquire.capturemodel.TofdSetting;
import fr.m2m.acquire.capturemodel.Transducer;
import fr.m2m.acquire.capturemodel.Voie;
import fr.m2m.acquire.capturemodel.Wedge;
import fr.m2m.acquire.capturemodel.Weld;
import fr.m2m.acquire.capturemodel.WeldBead;
import fr.m2m.acquire.capturemodel.WeldChamfer;
import fr.m2m.acquire.capturemodel.WeldMultiChamfer;
import fr.m2m.acquire.capturemodel.WeldUChamfer;
import fr.m2m.acquire.capturemodel.WeldVChamfer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Has only static members, so callers use it through buildCaptureModel; the one piece of mutable
 * state is voieMinTraducteur, which each rafale resets before use.
 */
public final class CaptureModelBuilder {
	
	/**
	 * Private so no instance can be created; every entry point is static.
	 */
	private CaptureModelBuilder() {
	}
	
	/**
	 * Subfolder of the capture folder that holds every XML file read here; paths are built as
	 * captureFolder/M2kConfig_files/<name>.
	 */
	private static final String DIR_M2kConfig_files = "M2kConfig_files";
	private static final String FILE_M2kConfig = "M2kConfig.xml";
	/**
	 * Prefix of the per-rafale file names: createNameCivaFile appends the rafale index and .xml,
	 * so rafale 2 reads M2kConfig_Reg0_Raf2.xml, while rafale 0 uses FILE_M2kConfig instead.
	 */
	private static final String PREFIX_M2kConfig = "M2kConfig_Reg0_Raf";
	
	/**
	 * Offset subtracted from channel or element numbers when sweeps are filled. fillRafales sets
	 * it to 1 before each rafale, createTransducer replaces it with the smallest voie id for
	 * linear and matrix probes, and createSalvo and its helpers read it afterwards, so the call
	 * order inside the loop matters.
	 */
	private static int voieMinTraducteur = 0;

	/**
	 * Checks that M2kConfig.xml exists, parses it for the specimen, then reads one file per rafale
	 * of m2kData. A missing main file throws before the try block, so that RuntimeException
	 * carries the path directly. Every later failure is wrapped in a new RuntimeException,
	 * including parse errors, missing per-rafale files and NullPointerException from absent XML
	 * elements or attributes.
	 */
	public static CaptureModel buildCaptureModel(File captureFolder, IM2kData m2kData) {
		
		File M2kConfigFile = new File(captureFolder, DIR_M2kConfig_files + "/" + FILE_M2kConfig);

		if (!M2kConfigFile.exists()) {
			throw new RuntimeException(M2kConfigFile + " does not exist");
		}

		SAXBuilder saxBuilder = new SAXBuilder();
		Element M2kConfig = null;

		try {
			
			// Entity expansion and external DTD loading are switched off before the first build.
			// The same SAXBuilder is passed to fillRafales, so the per-rafale files are parsed
			// with these settings too.
			saxBuilder.setExpandEntities(false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			Document xmlCapture = saxBuilder.build(M2kConfigFile);
			
			M2kConfig = xmlCapture.getRootElement();
			
			CaptureModel captureModel = new CaptureModel();
			
			Specimen specimen = createSpecimen(M2kConfig);
			captureModel.setSpecimen(specimen);
			
			// The rafale count comes from the acquisition data, not from the XML folder; each
			// index from 0 to count-1 needs a matching config file or fillRafales throws.
			int numberOfRafales = m2kData.getRafales().length;
			
			fillRafales(captureFolder, m2kData, captureModel, saxBuilder, M2kConfig, numberOfRafales);
			
			return captureModel;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Loops over rafale indices in order, parsing each rafale's config file and adding its
	 * transducer and then its salvo sweep to captureModel. The m2kConfig argument is replaced by
	 * each parsed root before it is used.
	 */
	private static void fillRafales(File captureFolder, IM2kData m2kData, CaptureModel captureModel,
			SAXBuilder saxBuilder, Element m2kConfig, int numberOfRafales) throws JDOMException, IOException {

		for (int i = 0; i < numberOfRafales; i++) {
			
			// Reset before createTransducer runs, so a mono-element probe or an unrecognised
			// decoupage, neither of which writes this field, works with offset 1 rather than the
			// previous rafale's value.
			voieMinTraducteur = 1;

			String fileNameRafale = createNameCivaFile(i);
			
			File M2kConfigFile = new File(captureFolder, DIR_M2kConfig_files + "/" + fileNameRafale);
			
			// Checked before parsing so that a missing rafale file reports its own path;
			// buildCaptureModel then wraps this exception in another RuntimeException.
			if (!M2kConfigFile.exists()) {
				throw new RuntimeException(M2kConfigFile + " does not exist");
			}
			
			Document xmlCapture = saxBuilder.build(M2kConfigFile);
			
			m2kConfig = xmlCapture.getRootElement();

			// createTransducer must run first: for linear and matrix probes it sets
			// voieMinTraducteur, which createSalvo then subtracts from channel numbers.
			captureModel.addTransducers(createTransducer(m2kData, i, m2kConfig));
			captureModel.addSalvoSweeps(createSalvo(m2kData, i, m2kConfig));
		}
	}

	/**
	 * Maps a rafale index to its file name: 0 gives M2kConfig.xml, the same file buildCaptureModel
	 * reads for the specimen, and 3 gives M2kConfig_Reg0_Raf3.xml.
	 */
	private static String createNameCivaFile(int i) {
		if (i == 0) {
			return FILE_M2kConfig;
		}

		return PREFIX_M2kConfig + i + ".xml";
	}

	/**
	 * Decides whether the rafale's probe is mono-element (decoupage equal to monoelement) and
	 * delegates to the overload with the matching IRafale. Throws NullPointerException if
	 * ReseauTraducteur, DecoupagePastille or the decoupage attribute is absent.
	 */
	private static SalvoSweep createSalvo(IM2kData m2kData, int indexRafale, Element m2kConfig) {

		boolean monoElement;

		Element reseauTraducteur = m2kConfig.getChild("ReseauTraducteur");
		@SuppressWarnings("unchecked")
		List<Element> probeModelsList = reseauTraducteur.getChildren("Traducteur");
		// Only the first Traducteur of the network is inspected, here and in createTransducer and
		// createWedge.
		Element probeModelTraducteur = probeModelsList.get(0);
		Element decoupagePastille = probeModelTraducteur.getChild("DecoupagePastille");
		String decoupage = decoupagePastille.getAttributeValue("decoupage");
		if(decoupage.equals("monoelement")) {
			monoElement = true;
		}else{
			monoElement = false;
		}
		
		return createSalvo(m2kData.getRafales(indexRafale), m2kConfig, monoElement);
	}
	
	/**
	 * Builds the SalvoSweep in two stages. First a type is guessed from the acquisition shape. At
	 * most one sequence and no mono probe gives 0. Otherwise, one shot in the first sequence gives
	 * 1 and several shots give 3, changed to 2 when the active focalisation block has
	 * bijectionSeqFocal true. The type is then refined by probe kind and by Initialisation's
	 * choixFonction. The paths are mono-element, TFM functions (FK, FTP, FTPAdaptative), FMA, or a
	 * default path that fills the sweep matching the guess.
	 */
	private static SalvoSweep createSalvo(IRafale rafaleM2k, Element m2kConfig, boolean monoElement) {
		
		SalvoSweep salvoSweep = CapturemodelFactory.createSalvoSweep();
		
		int sweepType;
		
		// Set the wave type
		salvoSweep.setWaveType(rafaleM2k.getParametresGeneraux().getWaveSelectedL() ? 0 : 1);
		
		// Pre-setting values
		Element modeleReglage = m2kConfig.getChild("ModeleReglage");
		// These elements are read on every path, so a file lacking ModeleReglage, Etat, its
		// BalayageElectronique child or Initialisation fails here, even for mono-element probes
		// that never use them.
		Element etat = modeleReglage.getChild("Etat");
		Element balayageElectroniqueSalvoETat = etat.getChild("BalayageElectronique");
		Element balayageQuelconqueETat = balayageElectroniqueSalvoETat.getChild("BalayageQuelconque");
		Element initialisationParameters = modeleReglage.getChild("Initialisation");
		String choixFonction = initialisationParameters.getAttributeValue("choixFonction");
		
		// First test if there is only one shot
		if(rafaleM2k.getSequencesLength() > 1 || monoElement) {
			
			// Then if the first sequence has more than one shot
			if(rafaleM2k.getSequences(0).getTirsLength() > 1){
				
				// Several shots in the first sequence default to custom type 3. The four checks
				// below switch it to compound type 2 when the block named by typeFocalisation has
				// bijectionSeqFocal="true". Boolean.parseBoolean returns false for a missing
				// attribute, so an absent attribute keeps 3.
				sweepType = 3;

				// Check if sweepType should be 2
				Element comportement = modeleReglage.getChild("Comportement");
				String typeFocalisation = comportement.getAttributeValue("typeFocalisation");
				
				if (typeFocalisation.equals("focalisationBalayageAng")) {
					Element focalisationBalayageAngulaire = comportement.getChild("FocalisationBalayageAng");
					String sbijectionSeqFocal = focalisationBalayageAngulaire.getAttributeValue("bijectionSeqFocal");
					boolean bijectionSeqFocal = Boolean.parseBoolean(sbijectionSeqFocal);
					if(bijectionSeqFocal) {
						sweepType = 2;
					}
				}
				if (typeFocalisation.equals("focalisationBalayageAngleDistance")) {
					Element focalisationBalayageAngleDistance = comportement.getChild("FocalisationBalayageAngleDistance");
					String sbijectionSeqFocal = focalisationBalayageAngleDistance.getAttributeValue("bijectionSeqFocal");
					boolean bijectionSeqFocal = Boolean.parseBoolean(sbijectionSeqFocal);
					if(bijectionSeqFocal) {
						sweepType = 2;
					}
				}
				if (typeFocalisation.equals("focalisationBalayageAngProf")) {
					Element focBalAngProf = comportement.getChild("FocBalAngProf");
					String sbijectionSeqFocal = focBalAngProf.getAttributeValue("bijectionSeqFocal");
					boolean bijectionSeqFocal = Boolean.parseBoolean(sbijectionSeqFocal);
					if(bijectionSeqFocal) {
						sweepType = 2;
					}
				}
				if (typeFocalisation.equals("focalisationBalAngProfRepCapteur")) {
					Element focBalAngProfRepCapteur = comportement.getChild("FocBalAngProfRepCapteur");
					String sbijectionSeqFocal = focBalAngProfRepCapteur.getAttributeValue("bijectionSeqFocal");
					boolean bijectionSeqFocal = Boolean.parseBoolean(sbijectionSeqFocal);
					if(bijectionSeqFocal) {
						sweepType = 2;
					}
				}
				
			}else{
				// Several sequences, or a mono probe, with a single shot in the first sequence is
				// guessed as linear (1).
				sweepType = 1;
			}
		}else{
			// At most one sequence and no mono probe is guessed as sectorial (0).
			sweepType = 0;
		}
		
		// Fill salvoSweep
		if(monoElement) {
			// Mono-element probes override any guessed type with -1 and get a single-element
			// linear sweep from createLinearSweep.
			sweepType = -1;
			salvoSweep.setLinearSweep(createLinearSweep(rafaleM2k, m2kConfig, true));
			
			//Add Tofd Setting if Tofd set
			if (rafaleM2k.getTofdProbesSpacingTheorical() != 0) {
				// Only a non-zero theoretical probe spacing adds a TofdSetting. Its time delay
				// comes from getTofdTofw, while the lateral-wave and back-wall times are fixed at
				// 0.0.
				TofdSetting tofdSetting = CapturemodelFactory.createTofdSetting();
				tofdSetting.setPcs(rafaleM2k.getTofdProbesSpacingTheorical());
				tofdSetting.setTimeDelay(rafaleM2k.getTofdTofw());
				tofdSetting.setLateralWaveTime(0.0);
				tofdSetting.setBackWallEchoTime(0.0);
				salvoSweep.setTofdSetting(tofdSetting);
			}
			salvoSweep.setType(sweepType);
		}else{
			// For TFM-style functions, fillModeTFM sets the mode first. The sweep is then rebuilt
			// from the emission and reception channel lists of the first, second and last Sequence
			// under BalayageQuelconque, overriding the guessed type wherever a shape is found.
			if (choixFonction.equals("FK") || choixFonction.equals("FTP") || choixFonction.equals("FTPAdaptative")) {
				fillModeTFM(salvoSweep, initialisationParameters);
				@SuppressWarnings("unchecked")
				List<Element> sequenceTotaleETat = balayageQuelconqueETat.getChildren("Sequence");
				// With a single Sequence the first and last entries are the same element; an empty
				// Sequence list throws IndexOutOfBoundsException on get(0).
				String sEmissionFirstSeq = sequenceTotaleETat.get(0).getAttributeValue("listVoiesEmission");
				int[] emissionFirstSeq = parseTabI(sEmissionFirstSeq);
				String sReceptionFirstSeq = sequenceTotaleETat.get(0).getAttributeValue("listVoiesReception");
				int[] receptionFirstSeq = parseTabI(sReceptionFirstSeq);
				String sEmissionLastSeq = sequenceTotaleETat.get(sequenceTotaleETat.size() - 1).getAttributeValue("listVoiesEmission");
				int[] emissionLastSeq = parseTabI(sEmissionLastSeq);
				String sReceptionLastSeq = sequenceTotaleETat.get(sequenceTotaleETat.size() - 1).getAttributeValue("listVoiesReception");
				int[] receptionLastSeq = parseTabI(sReceptionLastSeq);
				// Several sequences give a linear sweep. Example: first emission 1 and reception
				// 1;2;...;16, second emission 2, last reception 49;...;64, voieMinTraducteur 1.
				// Result: first element 0, last 63, element count 16, step 2-1=1.
				if(sequenceTotaleETat.size() > 1) {
					String sEmissionSecondSeq = sequenceTotaleETat.get(1).getAttributeValue("listVoiesEmission");
					int[] emissionSecondSeq = parseTabI(sEmissionSecondSeq);
					sweepType = 1;
					LinearSweep linearSweep = CapturemodelFactory.createLinearSweep();
					linearSweep.setAngle(0);
					linearSweep.setFirstElement(receptionFirstSeq[0] - voieMinTraducteur);
					linearSweep.setLastElement(receptionLastSeq[receptionLastSeq.length - 1] - voieMinTraducteur);
					linearSweep.setElementCount(receptionLastSeq.length);
					linearSweep.setStep(emissionSecondSeq[0] - emissionFirstSeq[0]);
					salvoSweep.setLinearSweep(linearSweep);	
				}else {
					// A single sequence firing several emitters is sectorial when typeFocalisation
					// is focalisationBalayageAng, otherwise an empty custom sweep. A single
					// sequence with one emitter keeps the type guessed above and gets no sweep.
					if(emissionFirstSeq.length > 1){
						Element comportement = modeleReglage.getChild("Comportement");
						String typeFocalisation  = comportement.getAttributeValue("typeFocalisation");
						if(typeFocalisation.equals("focalisationBalayageAng")) {
							sweepType = 0;
							SectorialSweep sectorialSweep = CapturemodelFactory.createSectorialSweep();
							Element focalisationBalayageAngulaire = comportement.getChild("FocalisationBalayageAng");
							int nbAngle = Integer.parseInt(focalisationBalayageAngulaire.getAttributeValue("nbPas"));
							sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAngulaire.getAttributeValue("angleDepart")));
							sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAngulaire.getAttributeValue("angleArrivee")));
							// The step divides the angle span by nbPas: angleDepart 40,
							// angleArrivee 70 and nbPas 30 give 1.0. This is double division, so
							// nbPas 0 yields an infinite or NaN step rather than an exception.
							sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
							// Here the element range comes from the emission list of the single
							// sequence, shifted by the offset: emitters 1;...;32 with offset 1
							// give elements 0 to 31.
							sectorialSweep.setFirstElement(emissionFirstSeq[0] - voieMinTraducteur);
							sectorialSweep.setLastElement(emissionFirstSeq[emissionFirstSeq.length - 1] - voieMinTraducteur);
							salvoSweep.setSectorialSweep(sectorialSweep);	
						}else{
							sweepType = 3;
							salvoSweep.setCustomSweep(CapturemodelFactory.createCustomSweep());
						}
						
					}
				}
				salvoSweep.setType(sweepType);
			}else if (choixFonction.equals("FMA")) {
				@SuppressWarnings("unchecked")
				List<Element> sequenceTotaleETat = balayageQuelconqueETat.getChildren("Sequence");
				
				String sEmissionFirstSeq = sequenceTotaleETat.get(0).getAttributeValue("listVoiesEmission");
				int[] emissionFirstSeq = parseTabI(sEmissionFirstSeq);
				String sReceptionFirstSeq = sequenceTotaleETat.get(0).getAttributeValue("listVoiesReception");
				int[] receptionFirstSeq = parseTabI(sReceptionFirstSeq);
				
				String sEmissionLastSeq = sequenceTotaleETat.get(sequenceTotaleETat.size() - 1).getAttributeValue("listVoiesEmission");
				int[] emissionLastSeq = parseTabI(sEmissionLastSeq);
				String sReceptionLastSeq = sequenceTotaleETat.get(sequenceTotaleETat.size() - 1).getAttributeValue("listVoiesReception");
				int[] receptionLastSeq = parseTabI(sReceptionLastSeq);
				
				String sEmissionSecondSeq = sequenceTotaleETat.get(1).getAttributeValue("listVoiesEmission");
				int[] emissionSecondSeq = parseTabI(sEmissionSecondSeq);
				
				sweepType = 1;
				LinearSweep linearSweep = CapturemodelFactory.createLinearSweep();
				linearSweep.setAngle(0);
				linearSweep.setFirstElement(receptionFirstSeq[0]);
				linearSweep.setLastElement(receptionLastSeq[receptionLastSeq.length - 1]);
				linearSweep.setElementCount(receptionLastSeq.length);
				linearSweep.setStep(emissionSecondSeq[0] - emissionFirstSeq[0]);
				salvoSweep.setLinearSweep(linearSweep);	
				
				salvoSweep.setType(sweepType);
			}else {
				// On the default path the guessed type is final and is always 0 to 3, since -1
				// only arises in the mono branch, so exactly one case fills the sweep.
				salvoSweep.setType(sweepType);
				switch(sweepType) {
					case 0:
						salvoSweep.setSectorialSweep(createSectorialSweep(rafaleM2k, m2kConfig));
					break;
					case 1:
						salvoSweep.setLinearSweep(createLinearSweep(rafaleM2k, m2kConfig, false));
					break;
					case 2:
						salvoSweep.setCompoundSweep(createCompoundSweep(rafaleM2k, m2kConfig));
					break;
					case 3:
						salvoSweep.setCustomSweep(createCustomSweep(rafaleM2k, m2kConfig));
					break;
				} 
			}
		}
		
		return salvoSweep;
	}
	
	
	/**
	 * Returns a new CustomSweep from the factory with no fields set here.
	 */
	private static CustomSweep createCustomSweep(IRafale rafaleM2k, Element m2kConfig) {
		return CapturemodelFactory.createCustomSweep();
	}

	/**
	 * Takes the element range from the reception channels of the first shot of the first sequence,
	 * and the angles from the focalisation block named by typeFocalisation. The offset is
	 * voieMinTraducteur - 1, so with the reset value 1 the channels pass through unchanged:
	 * channels 3, 7, 5 give first element 3 and last 7. If no typeFocalisation value matches, the
	 * angles keep the factory defaults.
	 */
	private static SectorialSweep createSectorialSweep(IRafale rafaleM2k, Element m2kConfig) {
		SectorialSweep sectorialSweep = CapturemodelFactory.createSectorialSweep();
		
		// Get first emission shot to set the elements range
		int minSectorialSweepReceptionValue = Integer.MAX_VALUE;
		// Min starts at Integer.MAX_VALUE and max at -1 so the first channel sets both; an empty
		// reception array leaves these starting values, which are then written as the range.
		int maxSectorialSweepReceptionValue = -1;
		int[] firstTirReceptionChannelsTab = rafaleM2k.getSequences(0).getTirs(0).getVoieReceptions();
		
		for (int j = 0; j < firstTirReceptionChannelsTab.length; j++) {
			if (minSectorialSweepReceptionValue > firstTirReceptionChannelsTab[j])
				minSectorialSweepReceptionValue = firstTirReceptionChannelsTab[j];
			if (maxSectorialSweepReceptionValue < firstTirReceptionChannelsTab[j])
				maxSectorialSweepReceptionValue = firstTirReceptionChannelsTab[j];
		}
		sectorialSweep.setFirstElement(minSectorialSweepReceptionValue - (voieMinTraducteur - 1));
		sectorialSweep.setLastElement(maxSectorialSweepReceptionValue - (voieMinTraducteur - 1));
		
		Element modeleReglage = m2kConfig.getChild("ModeleReglage");
		Element comportement = modeleReglage.getChild("Comportement");

		String typeFocalisation = comportement.getAttributeValue("typeFocalisation");

		if (typeFocalisation.equals("focalisationBalayageAng")) {
			Element focalisationBalayageAng = comportement.getChild("FocalisationBalayageAng");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			boolean rebond = Boolean.parseBoolean(focalisationBalayageAng.getAttributeValue("rebond"));
			// With rebond set, the bounce angles angleDepartRebond and angleArriveeRebond replace
			// the direct ones. The step is still span over nbPas: 30 to 60 in 15 steps gives 2.0.
			if (rebond) {
				sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepartRebond")));
				sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArriveeRebond")));
				sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
			} else {
				sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
				sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
				sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
			}
		}

		// The other focalisation kinds differ only in the child read (FocBalAngProf,
		// FocalisationBalayageAngleDistance, FocBalAngProfRepCapteur) and have no bounce variant.
		if (typeFocalisation.equals("focalisationBalayageAngProf")) {
			Element focalisationBalayageAng = comportement.getChild("FocBalAngProf");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
			sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
			sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
		} 
		
		if(typeFocalisation.equals("focalisationBalayageAngleDistance")) {
			Element focalisationBalayageAngleDistance = comportement.getChild("FocalisationBalayageAngleDistance");
			int nbAngle = Integer.parseInt(focalisationBalayageAngleDistance.getAttributeValue("nbPas"));
			sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAngleDistance.getAttributeValue("angleDepart")));
			sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAngleDistance.getAttributeValue("angleArrivee")));
			sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
		} 
		
		if (typeFocalisation.equals("focalisationBalAngProfRepCapteur")) {
			Element focalisationBalayageAng = comportement.getChild("FocBalAngProfRepCapteur");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			sectorialSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
			sectorialSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
			sectorialSweep.setAngleStep((sectorialSweep.getFinalAngle() - sectorialSweep.getInitialAngle()) / nbAngle);
		} 
		
		return sectorialSweep;
	}

	/**
	 * Combines a linear element range, read from Initialisation/BalayageElectroniqueLineaire as in
	 * createLinearSweep, with sweep angles read as in createSectorialSweep. An unrecognised
	 * typeBalayageElectroniqueLineaire leaves the range unset but still fills the angles.
	 */
	private static CompoundSweep createCompoundSweep(IRafale rafaleM2k, Element m2kConfig) {
		CompoundSweep compoundSweep = CapturemodelFactory.createCompoundSweep();
		
		// Get the modeleReglage tag to initiate the elements required
		Element modeleReglage = m2kConfig.getChild("ModeleReglage");
		Element initialisation = modeleReglage.getChild("Initialisation");

		Element balayageElectroniqueLineaire = initialisation.getChild("BalayageElectroniqueLineaire");

		String typeBalayageElectroniqueLineaire = balayageElectroniqueLineaire
				.getAttributeValue("typeBalayageElectroniqueLineaire");

		if (typeBalayageElectroniqueLineaire.equals("balayageSimple")) {
			Element balayageSimple = balayageElectroniqueLineaire.getChild("BalayageSimple");

			compoundSweep.setFirstElement(Integer
					.parseInt(balayageSimple.getAttributeValue("numPremiereVoiePorte")) - voieMinTraducteur);
			float pas = Float.parseFloat(balayageSimple.getAttributeValue("pasBE"));
			int lastElementValueOption = 0;
			boolean boolDemiPas = Boolean.parseBoolean(balayageSimple.getAttributeValue("boolDemiPas"));
			// Half-step mode halves the step and pulls the last element back by one. Example:
			// numPremiereVoiePorte 1, offset 1, nbVoiesPorte 16, pasBE 1, nbPasBE 97. Then pas is
			// 0.5 and last = 0 + 15 + (int)(0.5 × 96) - 1 = 62. The int cast truncates, so a
			// fractional shift rounds down.
			if (boolDemiPas) {
				pas /= 2;
				lastElementValueOption = -1;
			}
			// The last element is the first gated element, plus the gate width minus one, plus the
			// shift over nbPasBE-1 steps. A gate of 16 starting at element 0 moving 48 steps of 1
			// ends at 0 + 15 + 48 = 63.
			compoundSweep.setLastElement(Integer.parseInt(
					balayageSimple.getAttributeValue("numPremiereVoiePorte")) - voieMinTraducteur
					+ (Integer.parseInt(balayageSimple.getAttributeValue("nbVoiesPorte")) - 1)
					+ (int) (pas * (Integer.parseInt(balayageSimple.getAttributeValue("nbPasBE")) - 1))
					+ lastElementValueOption);
			compoundSweep.setElementCount(Integer.parseInt(balayageSimple.getAttributeValue("nbVoiesPorte")));
			compoundSweep.setStep(pas);
		} else if (typeBalayageElectroniqueLineaire.equals("balayageEmiRec")) {
			// The emission-reception variant reads the reception gate attributes
			// numPremiereVoiePorteRec, nNbVoiesPorteRec, pasBEPorteRec and nbPasBalayUnique, with
			// the same formula and half-step rule.
			Element balayageEmiRec = balayageElectroniqueLineaire.getChild("BalayageEmiRec");

			compoundSweep.setFirstElement(Integer
					.parseInt(balayageEmiRec.getAttributeValue("numPremiereVoiePorteRec")) - voieMinTraducteur);
			float pas = Float.parseFloat(balayageEmiRec.getAttributeValue("pasBEPorteRec"));
			int lastElementValueOption = 0;
			boolean boolDemiPas = Boolean.parseBoolean(balayageEmiRec.getAttributeValue("boolDemiPasRec"));
			if (boolDemiPas) {
				pas /= 2;
				lastElementValueOption = -1;
			}
			compoundSweep.setLastElement(Integer.parseInt(
					balayageEmiRec.getAttributeValue("numPremiereVoiePorteRec")) - voieMinTraducteur
					+ (Integer.parseInt(balayageEmiRec.getAttributeValue("nNbVoiesPorteRec")) - 1)
					+ (int) (pas * (Integer.parseInt(balayageEmiRec.getAttributeValue("nbPasBalayUnique")) - 1))
					+ lastElementValueOption);
			compoundSweep.setElementCount(Integer.parseInt(balayageEmiRec.getAttributeValue("nNbVoiesPorteRec")));
			compoundSweep.setStep(pas);
		}

		// A missing Comportement or typeFocalisation makes this line or the first equals below
		// throw NullPointerException.
		String typeFocalisation = modeleReglage.getChild("Comportement").getAttributeValue("typeFocalisation");

		if (typeFocalisation.equals("focalisationBalayageAng")) {
			Element focalisationBalayageAng = modeleReglage.getChild("Comportement").getChild("FocalisationBalayageAng");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			boolean rebond = Boolean.parseBoolean(focalisationBalayageAng.getAttributeValue("rebond"));
			if (rebond) {
				compoundSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepartRebond")));
				compoundSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArriveeRebond")));
				compoundSweep.setAngleStep((compoundSweep.getFinalAngle() - compoundSweep.getInitialAngle()) / nbAngle);
			} else {
				compoundSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
				compoundSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
				compoundSweep.setAngleStep((compoundSweep.getFinalAngle() - compoundSweep.getInitialAngle()) / nbAngle);
			}
		}

		if (typeFocalisation.equals("focalisationBalayageAngProf")) {
			Element focalisationBalayageAng = modeleReglage.getChild("Comportement").getChild("FocBalAngProf");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			compoundSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
			compoundSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
			compoundSweep.setAngleStep((compoundSweep.getFinalAngle() - compoundSweep.getInitialAngle()) / nbAngle);
		} 
		
		if(typeFocalisation.equals("focalisationBalayageAngleDistance")) {
			Element focalisationBalayageAngleDistance = modeleReglage.getChild("Comportement").getChild("FocalisationBalayageAngleDistance");
			int nbAngle = Integer.parseInt(focalisationBalayageAngleDistance.getAttributeValue("nbPas"));
			compoundSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAngleDistance.getAttributeValue("angleDepart")));
			compoundSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAngleDistance.getAttributeValue("angleArrivee")));
			compoundSweep.setAngleStep((compoundSweep.getFinalAngle() - compoundSweep.getInitialAngle()) / nbAngle);
		} 
		
		if (typeFocalisation.equals("focalisationBalAngProfRepCapteur")) {
			Element focalisationBalayageAng = modeleReglage.getChild("Comportement").getChild("FocBalAngProfRepCapteur");
			int nbAngle = Integer.parseInt(focalisationBalayageAng.getAttributeValue("nbPas"));
			compoundSweep.setInitialAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleDepart")));
			compoundSweep.setFinalAngle(Double.parseDouble(focalisationBalayageAng.getAttributeValue("angleArrivee")));
			compoundSweep.setAngleStep((compoundSweep.getFinalAngle() - compoundSweep.getInitialAngle()) / nbAngle);
		} 
		
		return compoundSweep;
	}

	/**
	 * Sets the TFM mode code from the Initialisation element; called only for choixFonction FK,
	 * FTP or FTPAdaptative. FK maps straight to 1. The FTP variants read their reconstruction
	 * options under OptionsFTP or OptionsFTPAdaptative. A Mode child wins over ModeSettings, and
	 * when neither exists modeSettingsList.get(0) throws IndexOutOfBoundsException.
	 */
	private static void fillModeTFM(SalvoSweep sweep, Element initialisationParameters) {
		String choixFonction = initialisationParameters.getAttributeValue("choixFonction");
		if (choixFonction.equals("FK")) {
			sweep.setModeTFM(1);
		} else {
			Element mode = null;
			Element modeSettings = null;
			if (choixFonction.equals("FTP")) {
				Element optionsFTPReconstruction = initialisationParameters.getChild("OptionsFTP").getChild("Ftp").getChild("OptionsFtpReconstruction");
				@SuppressWarnings("unchecked")
				List<Element> modeList = optionsFTPReconstruction.getChildren("Mode");
				Element modesSettings = optionsFTPReconstruction.getChild("ModesSettings");
				// A missing ModesSettings gives an empty list, so the fallback get(0) below throws
				// IndexOutOfBoundsException rather than dereferencing null.
				List<Element> modeSettingsList = null;
				if (modesSettings != null) {
					modeSettingsList = modesSettings.getChildren("ModeSettings");
				} else {
					modeSettingsList = new ArrayList<>();
				}
				if (modeList.size() > 0) {
					mode = modeList.get(0);
				} else {
					modeSettings = modeSettingsList.get(0);
				}
			}
			if (choixFonction.equals("FTPAdaptative")) {
				Element optionsFTPReconstruction = initialisationParameters.getChild("OptionsFTPAdaptative").getChild("Ftp").getChild("OptionsFtpReconstruction");
				@SuppressWarnings("unchecked")
				List<Element> modeList = optionsFTPReconstruction.getChildren("Mode");
				Element modesSettings = optionsFTPReconstruction.getChild("ModesSettings");
				List<Element> modeSettingsList = null;
				if (modesSettings != null) {
					modeSettingsList = modesSettings.getChildren("ModeSettings");
				} else {
					modeSettingsList = new ArrayList<>();
				}
				if (modeList.size() > 0) {
					mode = modeList.get(0);
				} else {
					modeSettings = modeSettingsList.get(0);
				}
			}

			// A Mode is decoded from typeMode and its aller, retour and bondAller attributes.
			// Direct: L/L 1, L/T 3, T/L 4, T/T 2. Coin with aller L: retour L gives 5, else 11.
			// Coin with aller not L: bondAller L gives 10 or 9 by retour, and any other bondAller
			// gives 6 whatever retour is. Any other typeMode leaves modeTFM untouched.
			if(mode != null) {
				String typeMode = mode.getAttributeValue("typeMode");
				if(typeMode.equals("Direct")) {
					if(mode.getAttributeValue("aller").equals("L")) {
						if(mode.getAttributeValue("retour").equals("L")) {
							sweep.setModeTFM(1);//FTP LdL, FTPAdaptatif LdL
						}else {
							sweep.setModeTFM(3);//FTP LdT, FTPAdaptatif LdT
						}
					}else {
						if(mode.getAttributeValue("retour").equals("L")) {
							sweep.setModeTFM(4);//FTP TdL, FTPAdaptatif TdL
						}else {
							sweep.setModeTFM(2);//FTP TdT, FTPAdaptatif TdT
						}
					}
				}else if(typeMode.equals("Coin")) {
					if(mode.getAttributeValue("aller").equals("L")) {
						if(mode.getAttributeValue("retour").equals("L")) {
							sweep.setModeTFM(5);//FTP LdLdL, FTPAdaptatif LdLdL
						}else {
							sweep.setModeTFM(11);//FTP LdLdT, FTPAdaptatif LdLdT
						}
					}else {
						if(mode.getAttributeValue("bondAller").equals("L")) {
							if(mode.getAttributeValue("retour").equals("L")) {
								sweep.setModeTFM(10);//FTP LdTdL, FTPAdaptatif LdTdL
							}else {
								sweep.setModeTFM(9);//FTP LdTdT, FTPAdaptatif LdTdT
							}
						}else {
							sweep.setModeTFM(6);//FTP TdTdT, FTPAdaptatif TdTdT
						}
					}
				}
			}else if(modeSettings.getAttributeValue("mode").equals("LdL")){
				// Without a Mode element, the mode attribute of the first ModeSettings picks the
				// code. TrbTdTrbT and TrbTdTrsTrbT both give 8, and an unlisted name sets nothing.
				sweep.setModeTFM(1);//FTP LdL
			}else if(modeSettings.getAttributeValue("mode").equals("TdT")) {
				sweep.setModeTFM(2);//FTP TdT
			}else if(modeSettings.getAttributeValue("mode").equals("TrbLdT")) {
				sweep.setModeTFM(9);//FTP LdTdT
			}else if(modeSettings.getAttributeValue("mode").equals("TrbTdT")) {
				sweep.setModeTFM(6);//FTP TdTdT
			}else if(modeSettings.getAttributeValue("mode").equals("TrbTdTrbT")) {
				sweep.setModeTFM(8);//FTP TrbTdTrbT
			}else if(modeSettings.getAttributeValue("mode").equals("TrbTdTrsTrbT")) {
				sweep.setModeTFM(8);//FTP TrbTdTrbT
			}
		}
	}
	
	/**
	 * Builds a LinearSweep with angle 0. Mono-element probes get element 0 to 0 with step 1 and no
	 * element count. Other probes take the gate from BalayageElectroniqueLineaire, as
	 * balayageSimple or balayageEmiRec, with the last-element formula of createCompoundSweep. Any
	 * other type sets only the angle.
	 */
	private static LinearSweep createLinearSweep(IRafale rafaleM2k, Element m2kConfig, boolean monoElement) {
		LinearSweep linearSweep = CapturemodelFactory.createLinearSweep();
		
		// Get Initialisation balayageElectroniqueLinaire Tag
		Element modeleReglage = m2kConfig.getChild("ModeleReglage");
		Element initialisation = modeleReglage.getChild("Initialisation");
		
		// The linear sweep angle is not read from the configuration
		double angle = Double.NaN;

		if (Double.isNaN(angle)) {
			angle = 0.0;
		}
		linearSweep.setAngle(angle);

		if(monoElement) {
			// No sweep
			linearSweep.setFirstElement(0);
			linearSweep.setLastElement(0);
			linearSweep.setStep(1.0d);
		}else {
			Element balayageElectroniqueLineaire = initialisation.getChild("BalayageElectroniqueLineaire");
			String typeBalayageElectroniqueLineaire  = balayageElectroniqueLineaire.getAttributeValue("typeBalayageElectroniqueLineaire");
			
			if(typeBalayageElectroniqueLineaire.equals("balayageSimple")) {
				Element balayageSimple = balayageElectroniqueLineaire.getChild("BalayageSimple");
	
				linearSweep.setFirstElement(Integer.parseInt(balayageSimple.getAttributeValue("numPremiereVoiePorte")) - voieMinTraducteur);
				float pas = Float.parseFloat(balayageSimple.getAttributeValue("pasBE"));
				
				int lastElementValueOption = 0;
				boolean boolDemiPas = Boolean.parseBoolean(balayageSimple.getAttributeValue("boolDemiPas"));
				if (boolDemiPas) {
					pas /= 2;
					lastElementValueOption = -1;
				}
				linearSweep.setLastElement(Integer.parseInt(balayageSimple.getAttributeValue("numPremiereVoiePorte"))
						- voieMinTraducteur
						+ (Integer.parseInt(balayageSimple.getAttributeValue("nbVoiesPorte")) - 1)
						+ (int) (pas * (Integer.parseInt(balayageSimple.getAttributeValue("nbPasBE")) - 1))
						+ lastElementValueOption);
				linearSweep.setElementCount(Integer.parseInt(balayageSimple.getAttributeValue("nbVoiesPorte")));
				linearSweep.setStep(pas);
	
			}else if(typeBalayageElectroniqueLineaire.equals("balayageEmiRec")) {
				Element balayageEmiRec = balayageElectroniqueLineaire.getChild("BalayageEmiRec");

				float pas = Float.parseFloat(balayageEmiRec.getAttributeValue("pasBEPorteRec"));
				int lastElementValueOption = 0;
				boolean boolDemiPas = Boolean.parseBoolean(balayageEmiRec.getAttributeValue("boolDemiPasRec"));
				if (boolDemiPas) {
					pas /= 2;
					lastElementValueOption = -1;
				}

				// Example: numPremiereVoiePorteRec 5, offset 1, nbVoiesPorteRec 8, pasBEPorteRec
				// 2, nbPasBalayUnique 4, no half step. Result: first 4, last 4 + 7 + 6 = 17, count
				// 8, step 2.
				linearSweep.setFirstElement(Integer.parseInt(balayageEmiRec.getAttributeValue("numPremiereVoiePorteRec")) - voieMinTraducteur);
				linearSweep.setLastElement(Integer.parseInt(balayageEmiRec.getAttributeValue("numPremiereVoiePorteRec")) - voieMinTraducteur
						+ (Integer.parseInt(balayageEmiRec.getAttributeValue("nbVoiesPorteRec")) - 1)
						+ (int) (pas * (Integer.parseInt(balayageEmiRec.getAttributeValue("nbPasBalayUnique")) - 1))
						+ lastElementValueOption);
				linearSweep.setElementCount(Integer.parseInt(balayageEmiRec.getAttributeValue("nbVoiesPorteRec")));
				linearSweep.setStep(pas);
			}
		}

		return linearSweep;
	}

	/**
	 * Builds the transducer of one rafale from the first Traducteur of its file: name and centre
	 * frequency, an immersion or contact wedge, one probe by decoupage kind, and a second probe
	 * for SE types. As a side effect, linear and matrix probes set voieMinTraducteur to the
	 * smallest voie id, which the sweep builders of the same rafale rely on.
	 */
	private static Transducer createTransducer(IM2kData m2kData, int indexRafale, Element m2kConfig) {
		Transducer transducer = CapturemodelFactory.createTransducer();
		
		Element reseauTraducteur = m2kConfig.getChild("ReseauTraducteur");
		@SuppressWarnings("unchecked")
		List<Element> probeModelsList = reseauTraducteur.getChildren("Traducteur");
		Element probeModelTraducteur = probeModelsList.get(0);
		Element signal = probeModelTraducteur.getChild("Signal");
		Element signalReference = signal.getChild("SignalReference");
		Element frequentiel = signalReference.getChild("Frequentiel");

		transducer.setName(probeModelTraducteur.getAttributeValue("serialNumber"));
		transducer.setFrequency(Double.parseDouble(frequentiel.getAttributeValue("frequenceCentrale")));

		String typeTrad = probeModelTraducteur.getAttributeValue("typeTrad");
		// Local flag only: it becomes non-zero for typeTrad SE and triggers the second shifted
		// probe at the end. It is not the value passed to transducer.setReference.
		int reference = 0;
		if (typeTrad.equals("SE")) {
			reference = 1;
		}

		// No SabotContact means immersion: a direct wedge (type 0) with the water height Heau as
		// height and the coupling fluid's P-wave velocity as speed. At least two PointCoord
		// children are required because point2 is fetched. Only point1's typeCoord is inspected,
		// and a value other than plan or cyl leaves the height at 0.
		if (probeModelTraducteur.getChild("SabotContact") == null) {
			Wedge wedge = CapturemodelFactory.createWedge();

			Element modeleControle = m2kConfig.getChild("ModeleControle");
			@SuppressWarnings("unchecked")
			List<Element> positionnementList = modeleControle.getChildren("Positionnement");
			Element positionnement = positionnementList.get(0);
			Element posImmersion = positionnement.getChild("PosImmersion");

			@SuppressWarnings("unchecked")
			List<Element> pointList = posImmersion.getChildren("PointCoord");
			Element point1 = pointList.get(0);
			Element point2 = pointList.get(1);

			String typeCoord = point1.getAttributeValue("typeCoord");

			double height = 0;

			if (typeCoord.equals("plan")) {
				String sWaterHeight = posImmersion.getAttributeValue("Heau");
				height = Double.parseDouble(sWaterHeight);
			} else if (typeCoord.equals("cyl")) {
				String sWaterHeight = posImmersion.getAttributeValue("Heau");
				height = Double.parseDouble(sWaterHeight);
			}

			wedge.setType(0); //IDirect
			wedge.setHeight(height);

			Element milieuCouplant = modeleControle.getChild("MilieuCouplant");
			Element material = milieuCouplant.getChild("Material");
			Element simpleMaterial = material.getChild("SimpleMaterial");
			Element simpleParamED = simpleMaterial.getChild("SimpleParamED");
			Element fluidED = simpleParamED.getChild("FluidED");

			wedge.setLwSpeed(Double.parseDouble(fluidED.getAttributeValue("PWaveVelocity_ms")));

			transducer.setWedge(wedge);

			// Profile positioning uses reference 2, the same value the contact branch gives to
			// impact-point positioning; every other typePos uses 0.
			if (posImmersion.getAttributeValue("typePos").equals("profil")) {
				transducer.setReference(2);
			} else {
				transducer.setReference(0); //Front of probe
			}
		} else {
			// Contact setup: the wedge is built from SabotContact by createWedge, which reads the
			// same first Traducteur.
			transducer.setWedge(createWedge(m2kData, m2kConfig));
			
			Element modeleControle = m2kConfig.getChild("ModeleControle");
			@SuppressWarnings("unchecked")
			List<Element> positionnementList = modeleControle.getChildren("Positionnement");
			Element positionnement = positionnementList.get(0);
			Element posContact = positionnement.getChild("PosContact");

			// ProbeImpactPoint, Default and any unlisted value map to 2, ProbeBack to 1 and
			// ProbeFront to 0. A missing referencePoint throws NullPointerException on equals.
			String referencePoint = posContact.getAttributeValue("referencePoint");
			
			if(referencePoint.equals("ProbeImpactPoint") || referencePoint.equals("Default")) {
				transducer.setReference(2);
			}else if(referencePoint.equals("ProbeBack")) {
				transducer.setReference(1);
			}else if(referencePoint.equals("ProbeFront")) {
				transducer.setReference(0);
			}else {
				transducer.setReference(2);
			}

		}
		
		String decoupage = probeModelTraducteur.getChild("DecoupagePastille").getAttributeValue("decoupage");

		// Linear arrays get one Voie per element. The channel (indiceVoie) is the first number of
		// the liste attribute, the element id comes from id, and the channels also fill the dicing
		// element array. voieMinTraducteur is reset to Integer.MAX_VALUE and lowered to the
		// smallest id, so ids 1..64 give 1 and ids 0..63 give 0.
		if (decoupage.equals("lineaire")) {
			
			Probe probe = CapturemodelFactory.createProbe();
			
			Element decoupagePastille = probeModelTraducteur.getChild("DecoupagePastille");
			Element decoupageMulti = decoupagePastille.getChild("DecoupageMulti");
			Element decoupageLineaire = decoupageMulti.getChild("DecoupageLineaire");
			int nbElements = Integer.parseInt(decoupageLineaire.getAttributeValue("nbElements"));
			
			Voie[] voies = new Voie[nbElements];

			@SuppressWarnings("unchecked")
			List<Element> voieList = decoupageLineaire.getChildren("Voies");

			RectangularDicing rectangularDicing = CapturemodelFactory.createRectangularDicing();
			rectangularDicing.setLongiElementCount(nbElements);
			
			voieMinTraducteur = Integer.MAX_VALUE;
			
			int[] elementArray = new int[nbElements];

			// Reads the first nbElements Voies children in order; fewer children than nbElements
			// throws IndexOutOfBoundsException, and extra ones are ignored.
			for (int i = 0; i < nbElements; i++) {
				voies[i] = CapturemodelFactory.createVoie();

				voies[i].setIndiceVoie(parseTabI(voieList.get(i).getAttributeValue("liste"))[0]);
				voies[i].setIndiceElem(Integer.parseInt(voieList.get(i).getAttributeValue("id")));
				
				elementArray[i] = voies[i].getIndiceVoie();
				
				if(voies[i].getIndiceElem() < voieMinTraducteur) {
					voieMinTraducteur = voies[i].getIndiceElem();
				}
			}

			probe.setVoies(voies);
			
			rectangularDicing.setElements(elementArray);
			
			ElementBalancing elementBalancing = CapturemodelFactory.createElementBalancing();
			elementBalancing.setDefectivedElements(null);
			elementBalancing.setDisabledElements(null);
			elementBalancing.setGains(null);
			probe.setElementBalancing(elementBalancing);

			ElementDicing elementDicing = CapturemodelFactory.createElementDicing();
			probe.setElementDicing(elementDicing);
			elementDicing.setType(0);
			elementDicing.setElementCount(nbElements);
			
			rectangularDicing.setTransElementCount(1);
			
			// Longitudinal pitch is gap plus element width: spaceInterIncid 0.1 and widthIncid 0.5
			// give 0.6. With one element across the array, the transverse pitch is just widthOrtho
			// and the gap is 0.
			rectangularDicing.setLongiGap(Double.parseDouble(decoupageLineaire.getAttributeValue("spaceInterIncid")));
			rectangularDicing.setLongiPitch(rectangularDicing.getLongiGap()
					+ Double.parseDouble(decoupageLineaire.getAttributeValue("widthIncid")));
			
			rectangularDicing.setTransPitch(Double.parseDouble(decoupageLineaire.getAttributeValue("widthOrtho")));
			rectangularDicing.setTransGap(0.0);

			elementDicing.setRectangularDicing(rectangularDicing);
			
			transducer.addProbes(probe);
		} else if (decoupage.equals("matriciel")) {
			// Matrix arrays follow the same Voie and offset rules but read Voie children. nbLignes
			// and nbColonnes give the longitudinal and transverse counts. The transverse pitch
			// adds spaceInterOrtho to widthOrtho, so 0.2 + 1.0 gives 1.2.
			Probe probe = CapturemodelFactory.createProbe();
			
			Element decoupagePastille = probeModelTraducteur.getChild("DecoupagePastille");
			Element decoupageMulti = decoupagePastille.getChild("DecoupageMulti");
			Element decoupageMatriciel = decoupageMulti.getChild("DecoupageMatriciel");
			int nbElements = Integer.parseInt(decoupageMatriciel.getAttributeValue("nbElements"));
			
			Voie[] voies = new Voie[nbElements];

			@SuppressWarnings("unchecked")
			List<Element> voieList = decoupageMatriciel.getChildren("Voie");

			RectangularDicing rectangularDicing = CapturemodelFactory.createRectangularDicing();
			rectangularDicing.setLongiElementCount(Integer.parseInt(decoupageMatriciel.getAttributeValue("nbLignes")));
			
			voieMinTraducteur = Integer.MAX_VALUE;
			
			int[] elementArray = new int[nbElements];
			for (int i = 0; i < nbElements; i++) {
				voies[i] = CapturemodelFactory.createVoie();
				voies[i].setIndiceVoie(parseTabI(voieList.get(i).getAttributeValue("liste"))[0]);
				voies[i].setIndiceElem(Integer.parseInt(voieList.get(i).getAttributeValue("id")));
				
				elementArray[i] = voies[i].getIndiceVoie();
				
				if(voies[i].getIndiceElem() < voieMinTraducteur) {
					voieMinTraducteur = voies[i].getIndiceElem();
				}
			}
			
			probe.setVoies(voies);
			
			rectangularDicing.setElements(elementArray);
			
			ElementBalancing elementBalancing = CapturemodelFactory.createElementBalancing();
			elementBalancing.setDefectivedElements(null);
			elementBalancing.setDisabledElements(null);
			elementBalancing.setGains(null);
			probe.setElementBalancing(elementBalancing);
			
			ElementDicing elementDicing = CapturemodelFactory.createElementDicing();
			probe.setElementDicing(elementDicing);
			elementDicing.setType(0);
			elementDicing.setElementCount(nbElements);
			
			rectangularDicing.setTransElementCount(Integer.parseInt(decoupageMatriciel.getAttributeValue("nbColonnes")));
			
			rectangularDicing.setLongiGap(Double.parseDouble(decoupageMatriciel.getAttributeValue("spaceInterIncid")));
			rectangularDicing.setLongiPitch(rectangularDicing.getLongiGap()
					+ Double.parseDouble(decoupageMatriciel.getAttributeValue("widthIncid")));
			
			rectangularDicing.setTransPitch(Double.parseDouble(decoupageMatriciel.getAttributeValue("spaceInterOrtho"))
					+ Double.parseDouble(decoupageMatriciel.getAttributeValue("widthOrtho")));
			rectangularDicing.setTransGap(Double.parseDouble(decoupageMatriciel.getAttributeValue("spaceInterOrtho")));
			
			elementDicing.setRectangularDicing(rectangularDicing);
			transducer.addProbes(probe);
		}else if(decoupage.equals("monoelement")) {
			// Mono-element probes leave voieMinTraducteur at the value set by fillRafales. A
			// rectangular pastille gives type 0 with one element at index 0; a circular one gives
			// type 1 with diameter twice rayon, so rayon 3.175 gives 6.35. Any other formePastille
			// gives a dicing with neither shape.
			Probe probe = CapturemodelFactory.createProbe();
			
			ElementDicing elementDicing = CapturemodelFactory.createElementDicing();
			
			Element decoupagePastille = probeModelTraducteur.getChild("DecoupagePastille");
			Element decoupageMono = decoupagePastille.getChild("DecoupageMono");
			String formePastille = decoupageMono.getAttributeValue("formePastille");
			
			if(formePastille.equals("rectangulaire")) {
				Element pastilleRectangulaire = decoupageMono.getChild("PastilleRectangulaire");
				
				RectangularDicing rectangularDicing = CapturemodelFactory.createRectangularDicing();
				
				// longueur goes to the transverse pitch and largeur to the longitudinal pitch of
				// the single element.
				rectangularDicing.setTransPitch(Double.parseDouble(pastilleRectangulaire.getAttributeValue("longueur")));
				rectangularDicing.setLongiPitch(Double.parseDouble(pastilleRectangulaire.getAttributeValue("largeur")));
				rectangularDicing.setLongiElementCount(1);
				rectangularDicing.setTransElementCount(1);
				rectangularDicing.setTransGap(0.0);
				
				int[] elementArray = new int[1];
				elementArray[0] = 0;
				rectangularDicing.setElements(elementArray);
				elementDicing.setRectangularDicing(rectangularDicing);
				elementDicing.setType(0);
				elementDicing.setElementCount(1);
				
			}else if(formePastille.equals("circulaire")) {
				Element pastilleCirculaire = decoupageMono.getChild("PastilleCirculaire");
				
				CircularDicing circularDicing = CapturemodelFactory.createCircularDicing();
				
				circularDicing.setDiameter(Double.parseDouble(pastilleCirculaire.getAttributeValue("rayon")) * 2);
				elementDicing.setCircularDicing(circularDicing);
				elementDicing.setType(1);
				elementDicing.setElementCount(1);
			}
			
			ElementBalancing elementBalancing = CapturemodelFactory.createElementBalancing();
			elementBalancing.setDefectivedElements(null);
			elementBalancing.setDisabledElements(null);
			elementBalancing.setGains(null);
			probe.setElementBalancing(elementBalancing);
			
			probe.setElementDicing(elementDicing);
			
			Voie[] voies = new Voie[1];
			voies[0] = CapturemodelFactory.createVoie();
			
			IRafale rafale = m2kData.getRafales(indexRafale);
			// The single Voie's element index is the first reception channel of the first shot
			// plus one, so channel 0 becomes element 1; its channel index is fixed at 0.
			voies[0].setIndiceElem(rafale.getSequences(0).getTirs(0).getVoieReceptions()[0] + 1);
			voies[0].setIndiceVoie(0);
			
			probe.setVoies(voies);
			
			transducer.addProbes(probe);
		}
		

		// Dual-element probes get a second probe shifted by the element count
		if (reference != 0) {
			Probe probe = CapturemodelFactory.createProbe();
			Probe firstProbe = transducer.getProbes(0);
			// setEqualTo takes the first probe's settings. The loop then raises each voie's
			// element and channel indices, and the rectangular element array if there is one, by
			// the first probe's element count: with 32 elements, channel 5 becomes 37. Circular
			// dicing has no element array to shift.
			probe.setEqualTo(firstProbe);
			int elementCount = firstProbe.getElementDicing().getElementCount();
			for (Voie voie : probe.getVoies()) {
				voie.setIndiceElem(voie.getIndiceElem() + elementCount);
				voie.setIndiceVoie(voie.getIndiceVoie() + elementCount);
			}
			if (probe.getElementDicing().getRectangularDicing() != null) {
				int[] array = probe.getElementDicing().getRectangularDicing().getElements();
				for (int i = 0; i < array.length; i++) {
					array[i] += elementCount;
				}
			}
			transducer.addProbes(probe);
		}
		return transducer;
	}

	/**
	 * Builds a contact wedge from the SabotContact of the first Traducteur. Its material supplies
	 * name, density and both wave speeds. Length is front plus rear length: longueurAvant 20 and
	 * longueurArriere 15 give 35, with beam exit offset 20. Only a present, non-zero
	 * angleIncidenceSnell makes the wedge angled; otherwise the type keeps the factory default and
	 * no AngledWedge is attached.
	 */
	private static Wedge createWedge(IM2kData m2kData, Element m2kConfig) {

		Wedge wedge = CapturemodelFactory.createWedge();
		Material sabotMaterial = CapturemodelFactory.createMaterial();

		Element reseauTraducteur = m2kConfig.getChild("ReseauTraducteur");
		@SuppressWarnings("unchecked")
		List<Element> probeModelsList = reseauTraducteur.getChildren("Traducteur");
		Element probeModelTraducteur = probeModelsList.get(0);

		Element sabotContact = probeModelTraducteur.getChild("SabotContact");

		Element material = sabotContact.getChild("Material");
		Element simpleMaterial = material.getChild("SimpleMaterial");
		Element simpleParamED = simpleMaterial.getChild("SimpleParamED");
		Element simpleIsotropicED = simpleParamED.getChild("SimpleIsotropicED");

		sabotMaterial.setName(material.getAttributeValue("name"));
		sabotMaterial.setDensity(Double.parseDouble(simpleMaterial.getAttributeValue("density_gcm3")));
		sabotMaterial.setLwSpeed(Double.parseDouble(simpleIsotropicED.getAttributeValue("LWaveVelocity_ms")));
		sabotMaterial.setSwSpeed(Double.parseDouble(simpleIsotropicED.getAttributeValue("TWaveVelocity_ms")));

		wedge.setLwSpeed(sabotMaterial.getLwSpeed());
		wedge.setWidth(Double.parseDouble(sabotContact.getAttributeValue("largeur")));
		wedge.setHeight(Double.parseDouble(sabotContact.getAttributeValue("hauteur")));
		wedge.setBeamExitOffset(Double.parseDouble(sabotContact.getAttributeValue("longueurAvant")));
		wedge.setLength(wedge.getBeamExitOffset() + Double.parseDouble(sabotContact.getAttributeValue("longueurArriere")));
		
		String sIncidentAngle = sabotContact.getAttributeValue("angleIncidenceSnell");
		if (sIncidentAngle == null) {
			sIncidentAngle = "0";
		}
		double incidentAngle = Double.parseDouble(sIncidentAngle);
		
		// Angled wedges record the refraction and incidence angles and the wave type, which is 1
		// when typeOnde is ondeT and 0 for any other value; orthoHeight repeats the wedge height.
		if (incidentAngle != 0) {
			AngledWedge angledWedge = CapturemodelFactory.createAngledWedge();
			wedge.setType(1);
			wedge.setAngledWedge(angledWedge);

			angledWedge.setMaterial(sabotMaterial);
			angledWedge.setWaveType(sabotContact.getAttributeValue("typeOnde").equals("ondeT") ? 1 : 0); //0 for LW, 1 for SW
			angledWedge.setOrthoHeight(Double.parseDouble(sabotContact.getAttributeValue("hauteur")));
			angledWedge.setRefractedAngle(Double.parseDouble(sabotContact.getAttributeValue("angleRefraction")));
			angledWedge.setIncidentAngle(Double.parseDouble(sIncidentAngle));
		}	

		return wedge;
	}

	/**
	 * Reads the Piece element of the main file; without it a RuntimeException with no message is
	 * thrown, which buildCaptureModel wraps. The weld is built before geometry and material and
	 * may be null for pieces without a weld.
	 */
	private static Specimen createSpecimen(Element m2kConfig) {
		Specimen specimen = new Specimen();

		Element piece = m2kConfig.getChild("Piece");

		if (piece == null) {
			throw new RuntimeException();
		}

		specimen.setName(piece.getAttributeValue("nom"));
		specimen.setWeld(createWeld(piece));
		specimen.setGeometry(createGeometry(piece));
		specimen.setMaterial(createMaterial(piece));

		return specimen;
	}

	/**
	 * Reads the isotropic material of Piece/Volume. A longitudinal speed of 0 is replaced by
	 * 6350.0 and a transverse speed of 0 by 3100.0, so both stored speeds are non-zero. A missing
	 * attribute makes Double.parseDouble throw NullPointerException instead.
	 */
	private static Material createMaterial(Element piece) {
		Material pieceMaterial = CapturemodelFactory.createMaterial();

		Element volume = piece.getChild("Volume");
		Element material = volume.getChild("Material");
		Element simpleMaterial = material.getChild("SimpleMaterial");
		Element simpleParamED = simpleMaterial.getChild("SimpleParamED");
		Element simpleIsotropicED = simpleParamED.getChild("SimpleIsotropicED");

		pieceMaterial.setName(material.getAttributeValue("name"));
		
		double dlwSpeed = Double.parseDouble(simpleIsotropicED.getAttributeValue("LWaveVelocity_ms"));

		if (dlwSpeed == 0) {
			dlwSpeed = 6350.0;
		}

		pieceMaterial.setLwSpeed(dlwSpeed);
		
		double dswSpeed = Double.parseDouble(simpleIsotropicED.getAttributeValue("TWaveVelocity_ms"));

		if (dswSpeed == 0) {
			dswSpeed = 3100.0;
		}

		pieceMaterial.setSwSpeed(dswSpeed);
		pieceMaterial.setDensity(Double.parseDouble(simpleMaterial.getAttributeValue("density_gcm3")));

		return pieceMaterial;
	}

	/**
	 * Dispatches on typeGeom: plane (type 0), cylindre (type 1), Soudure (tee or butt weld
	 * helpers), piquage (nozzle assembly, type 2), cao3d (type 3 with no shape). Any other value
	 * gives a default 1000 × 1000 × 25 plane. A Soudure whose typeSoudure is neither TeeWeld nor
	 * SoudureBAB leaves the geometry as the factory made it.
	 */
	private static Geometry createGeometry(Element piece) {
		Geometry geometry = CapturemodelFactory.createGeometry();
		
		String typeGeom = piece.getAttributeValue("typeGeom");
		if (typeGeom.equals("plane")) {
			geometry.setType(0); // plane
			
			Plane plane = CapturemodelFactory.createPlane();
			geometry.setPlane(plane);
			
			plane.setWidth(Double.parseDouble(piece.getChild("Plane").getAttributeValue("largeur")));
			plane.setLength(Double.parseDouble(piece.getChild("Plane").getAttributeValue("longueur")));
			plane.setThickness(Double.parseDouble(piece.getChild("Plane").getAttributeValue("epaisseur")));
		} else if (typeGeom.equals("cylindre")) {
			geometry.setType(1); // longi cylinder
			
			Cylinder cylinder = CapturemodelFactory.createCylinder();
			geometry.setCylinder(cylinder);
			
			// rayon is taken as the inner radius and the outer radius adds the thickness: rayon
			// 100 and epaisseur 10 give 100 and 110.
			double radius = Double.parseDouble(piece.getChild("Cylindre").getAttributeValue("rayon"));
			cylinder.setLength(Double.parseDouble(piece.getChild("Cylindre").getAttributeValue("longueur")));
			cylinder.setThickness(Double.parseDouble(piece.getChild("Cylindre").getAttributeValue("epaisseur")));
			cylinder.setOpeningAngle(Double.parseDouble(piece.getChild("Cylindre").getAttributeValue("secteurAngulaire")));
			cylinder.setExternalRadius(radius + cylinder.getThickness());
			cylinder.setInternalRadius(radius);
		} else if (typeGeom.equals("Soudure")) {
			String typeSoudure = piece.getChild("Soudure").getAttributeValue("typeSoudure");
			if (typeSoudure.equals("TeeWeld")) {
				createSoudureTee(piece, geometry);
			} else if (typeSoudure.equals("SoudureBAB")) {
				createSoudureBaB(piece, geometry);
			}
		} else if (typeGeom.equals("piquage")) {
			createSoudurePiquage(piece, geometry);
		} else if (typeGeom.equals("cao3d")) {
			geometry.setType(3); // Cao3D
		}else{
			// Default plane for any other geometry type
			geometry.setType(0);
			
			Plane plane = CapturemodelFactory.createPlane();
			geometry.setPlane(plane);
			
			plane.setWidth(1000);
			plane.setLength(1000);
			plane.setThickness(25);
		}
		return geometry;
	}
	
	/**
	 * Builds a two-cylinder assembly (type 2) from the first PiquageParam. geometry1 uses the Cyl2
	 * attributes with hauteurCyl as length, and geometry2 the Cyl1 attributes with longueurCyl;
	 * each outer radius is inner radius plus thickness. The weld offset is half of geometry2's
	 * length, so longueurCyl 400 gives 200.
	 */
	private static void createSoudurePiquage(Element piece, Geometry geometry) {
		
		geometry.setType(2);

		Assembly assembly = CapturemodelFactory.createAssembly();

		Element piquage = piece.getChild("Piquage");
		@SuppressWarnings("unchecked")
		List<Element> cylindresList = piquage.getChildren("PiquageParam");
		Element cylindres = cylindresList.get(0);
		
		Geometry geometry1 = CapturemodelFactory.createGeometry();
		geometry1.setType(1);
		Cylinder cylinder1 = CapturemodelFactory.createCylinder();
		geometry1.setCylinder(cylinder1);
		
		cylinder1.setLength(Double.parseDouble(cylindres.getAttributeValue("hauteurCyl")));
		cylinder1.setThickness(Double.parseDouble(cylindres.getAttributeValue("epaisseurCyl2")));
		cylinder1.setInternalRadius(Double.parseDouble(cylindres.getAttributeValue("rayonIntCyl2")));
		cylinder1.setExternalRadius(cylinder1.getInternalRadius() + cylinder1.getThickness());

		Geometry geometry2 = CapturemodelFactory.createGeometry();
		geometry2.setType(1);
		Cylinder cylinder2 = CapturemodelFactory.createCylinder();
		geometry2.setCylinder(cylinder2);
		
		cylinder2.setLength(Double.parseDouble(cylindres.getAttributeValue("longueurCyl")));
		cylinder2.setThickness(Double.parseDouble(cylindres.getAttributeValue("epaisseurCyl1")));
		cylinder2.setInternalRadius(Double.parseDouble(cylindres.getAttributeValue("rayonIntCyl1")));
		cylinder2.setExternalRadius(cylinder2.getInternalRadius() + cylinder2.getThickness());

		assembly.setWeldAngle(Double.parseDouble(cylindres.getAttributeValue("anglePiquage")));
		assembly.setWeldOffset(cylinder2.getLength() / 2);

		assembly.setGeometrys(new Geometry[] { geometry1, geometry2 });
		
		geometry.setAssembly(assembly);
	}
	
	/**
	 * Fills a butt-weld geometry from ConfigurationSoudure/typeGeometrie: plan gives a plane,
	 * courbe and longitudinal give cylinders (type 1). Thickness comes from
	 * EpaisseursIdentiques/epaisseur when present, else from EpaisseurNonIdentiques/epaisseurA, so
	 * with unequal sides only side A is used. Any other typeGeometrie leaves the geometry type
	 * unset.
	 */
	private static void createSoudureBaB(Element piece, Geometry geometry) {
		double thickness = 0;
		
		Element soudure = piece.getChild("Soudure");
		Element soudureBAB = soudure.getChild("SoudureBAB");
		Element configurationSoudure = soudureBAB.getChild("ConfigurationSoudure");
		
		//Get thickness
		Element epaisseurDelardage = soudureBAB.getChild("EpaisseurDelardage");
		Element epaisseursIdentiques = epaisseurDelardage.getChild("EpaisseursIdentiques");
		Element epaisseurNonIdentiques = epaisseurDelardage.getChild("EpaisseurNonIdentiques");
	
		String typeGeometrie = configurationSoudure.getAttributeValue("typeGeometrie");

		if (typeGeometrie.equals("plan")) {//plan
			geometry.setType(0);
			
			Plane plane = CapturemodelFactory.createPlane();
			geometry.setPlane(plane);
			
			Element geometriePlan = configurationSoudure.getChild("GeometriePlan");
			
			plane.setWidth(Double.parseDouble(geometriePlan.getAttributeValue("largeur")));
			// Plane length is the sum of both sides: lengthLeft 150 and lengthRight 150 give 300.
			plane.setLength(Double.parseDouble(geometriePlan.getAttributeValue("lengthLeft")) + Double.parseDouble(geometriePlan.getAttributeValue("lengthRight")));
			
			if(epaisseursIdentiques != null) {
				thickness = Double.parseDouble(epaisseursIdentiques.getAttributeValue("epaisseur"));
				plane.setThickness(thickness);
			}else {
				thickness = Double.parseDouble(epaisseurNonIdentiques.getAttributeValue("epaisseurA"));
				plane.setThickness(thickness);
			}
			
		}else if(typeGeometrie.equals("courbe")) {// longi pipe
			geometry.setType(1);
			
			Cylinder cylinder = CapturemodelFactory.createCylinder();
			geometry.setCylinder(cylinder);
			
			Element geometrieCourbe = configurationSoudure.getChild("GeometrieCourbe");
			
			// The curved case uses only lengthLeft as cylinder length; the outer radius is
			// rayonInt plus thickness, so 50 + 8 gives 58.
			cylinder.setLength(Double.parseDouble(geometrieCourbe.getAttributeValue("lengthLeft")));
			cylinder.setInternalRadius(Double.parseDouble(geometrieCourbe.getAttributeValue("rayonInt")));
			cylinder.setOpeningAngle(Double.parseDouble(geometrieCourbe.getAttributeValue("angleSolide")));
			
			if(epaisseursIdentiques != null) {
				thickness = Double.parseDouble(epaisseursIdentiques.getAttributeValue("epaisseur"));
				cylinder.setThickness(thickness);
			}else {
				thickness = Double.parseDouble(epaisseurNonIdentiques.getAttributeValue("epaisseurA"));
				cylinder.setThickness(thickness);
			}
			
			cylinder.setExternalRadius(Double.parseDouble(geometrieCourbe.getAttributeValue("rayonInt")) + thickness);
			
		}else if(typeGeometrie.equals("longitudinal")) {// longi shell

			geometry.setType(1);
			Cylinder cylinder = CapturemodelFactory.createCylinder();
			geometry.setCylinder(cylinder);
			
			Element geometrieLongitudinal = configurationSoudure.getChild("GeometrieLongitudinal");
			
			cylinder.setLength(Double.parseDouble(geometrieLongitudinal.getAttributeValue("longueur")));
			cylinder.setInternalRadius(Double.parseDouble(geometrieLongitudinal.getAttributeValue("rayonInt")));
			cylinder.setOpeningAngle(Double.parseDouble(geometrieLongitudinal.getAttributeValue("angleSolide")));
			
			if(epaisseursIdentiques != null) {
				thickness = Double.parseDouble(epaisseursIdentiques.getAttributeValue("epaisseur"));
				cylinder.setThickness(thickness);
			}else {
				thickness = Double.parseDouble(epaisseurNonIdentiques.getAttributeValue("epaisseurA"));
				cylinder.setThickness(thickness);
			}

			cylinder.setExternalRadius(Double.parseDouble(geometrieLongitudinal.getAttributeValue("rayonInt")) + thickness);
		}
	}
	
	/**
	 * Builds a two-plane assembly (type 2) from TeeWeldConfiguration. Both planes share width,
	 * each has its own length and thickness, and angle and length3 become the weld angle and
	 * offset.
	 */
	private static void createSoudureTee(Element piece, Geometry geometry) {
		
		geometry.setType(2);

		Assembly assembly = CapturemodelFactory.createAssembly();

		Geometry geometry1 = CapturemodelFactory.createGeometry();
		Geometry geometry2 = CapturemodelFactory.createGeometry();

		Element soudure = piece.getChild("Soudure");
		Element teeWeld = soudure.getChild("TeeWeld");
		Element teeWeldConfiguration = teeWeld.getChild("TeeWeldConfiguration");

		Plane plane1 = CapturemodelFactory.createPlane();
		geometry1.setType(0);
		geometry1.setPlane(plane1);
		
		Plane plane2 = CapturemodelFactory.createPlane();
		geometry2.setType(0);
		geometry2.setPlane(plane2);

		plane1.setLength(Double.parseDouble(teeWeldConfiguration.getAttributeValue("length1")));
		plane1.setThickness(Double.parseDouble(teeWeldConfiguration.getAttributeValue("thickness1")));
		plane1.setWidth(Double.parseDouble(teeWeldConfiguration.getAttributeValue("width")));
		
		plane2.setLength(Double.parseDouble(teeWeldConfiguration.getAttributeValue("length2")));
		plane2.setThickness(Double.parseDouble(teeWeldConfiguration.getAttributeValue("thickness2")));
		plane2.setWidth(Double.parseDouble(teeWeldConfiguration.getAttributeValue("width")));

		assembly.setWeldAngle(Double.parseDouble(teeWeldConfiguration.getAttributeValue("angle")));
		assembly.setWeldOffset(Double.parseDouble(teeWeldConfiguration.getAttributeValue("length3")));

		assembly.setGeometrys(new Geometry[] { geometry1, geometry2 });

		geometry.setAssembly(assembly);
	}

	/**
	 * Returns the weld model for the piece: butt weld for SoudureBAB, tee weld for TeeWeld, nozzle
	 * weld for piquage. Any other geometry, plane and cylindre included, or an unknown typeSoudure
	 * returns null, so the specimen's weld may be null.
	 */
	private static Weld createWeld(Element piece) {
		// Set the type of Weld
		String typeGeometrie = piece.getAttributeValue("typeGeom");
		if (typeGeometrie.equals("Soudure")) {
			Element soudure = piece.getChild("Soudure");
			String typeSoudure = soudure.getAttributeValue("typeSoudure");
			if (typeSoudure.equals("TeeWeld")) {
				return createTeeWeld(soudure);
			} else if (typeSoudure.equals("SoudureBAB")) {
				return createBasicWeld(soudure);
			}
		} else if (typeGeometrie.equals("piquage")) {
			Element piquage = piece.getChild("Piquage");
			return createNozzleWeld(piquage);
		}
		return null;
		
	}

	/**
	 * Nozzle weld, type 2. With a Piquage element, the fillet radii come from the first
	 * PiquageParam; a null argument yields a typed Weld with no NozzleWeld.
	 */
	private static Weld createNozzleWeld( Element piquage) {
		Weld weld = CapturemodelFactory.createWeld();
		
		//Type
		weld.setType(2);
		
		if(piquage != null) {
			NozzleWeld nozzleWeld = CapturemodelFactory.createNozzleWeld();
			weld.setNozzleWeld(nozzleWeld);
			
			@SuppressWarnings("unchecked")
			List<Element> cylindresList = piquage.getChildren("PiquageParam");
			nozzleWeld.setInnerRadius(Double.parseDouble(cylindresList.get(0).getAttributeValue("rayonCongeInt")));
			nozzleWeld.setOuterRadius(Double.parseDouble(cylindresList.get(0).getAttributeValue("rayonCongeExt")));
		}
		return weld;
	}

	/**
	 * Tee weld, type 1. The chamfer and back-strip arrays are sized by the number of children, but
	 * only slots 0 and 1 are filled, and a face whose withChamfer or withBackStrip is not true
	 * leaves its slot null. Both steps use one TeeWeld, created by whichever step runs first.
	 */
	private static Weld createTeeWeld(Element soudure) {
		Weld weld = CapturemodelFactory.createWeld();

		//Type
		weld.setType(1);

		//Chamfers
		Element teeWeld = soudure.getChild("TeeWeld");
		Element teeWeldChamfers = teeWeld.getChild("TeeWeldChamfers");
		@SuppressWarnings("unchecked")
		List<Element> teeWeldChamferList = null;
		
		if (teeWeldChamfers != null) {
			
			TeeWeld tWeld = CapturemodelFactory.createTeeWeld();
			weld.setTeeWeld(tWeld);
			
			teeWeldChamferList = teeWeldChamfers.getChildren("TeeWeldChamfer");
			int chamferSize = teeWeldChamferList.size();

			if (chamferSize > 0) {
				tWeld.setWeldChamfers(new WeldChamfer[chamferSize]);

				Element chamferFace1 = teeWeldChamferList.get(0);

				if (Boolean.parseBoolean(chamferFace1.getAttributeValue("withChamfer"))) {
					

					WeldChamfer weldChamfer1 = CapturemodelFactory.createWeldChamfer();
					tWeld.setWeldChamfersAt(weldChamfer1, 0);

					WeldVChamfer weldVChamfer1 = CapturemodelFactory.createWeldVChamfer();
					weldChamfer1.setTypeInt(1);
					weldChamfer1.setWeldVChamfer(weldVChamfer1);
					weldVChamfer1.setAngle(Double.parseDouble(chamferFace1.getAttributeValue("angle")));

					weldChamfer1.setHeight(Double.parseDouble(chamferFace1.getAttributeValue("length")));
					// Chamfer width comes from its angle and height: angle 45 and length 10 give
					// tan(45°) × 10, about 10.
					weldChamfer1.setWidth(
							Math.tan(Math.toRadians(weldVChamfer1.getAngle())) * weldChamfer1.getHeight());

				}

				if (chamferSize > 1) {
					
					Element chamferFace2 = teeWeldChamferList.get(1);

					if (Boolean.parseBoolean(chamferFace2.getAttributeValue("withChamfer"))) {
						
						WeldChamfer weldChamfer2 = CapturemodelFactory.createWeldChamfer();
						tWeld.setWeldChamfersAt(weldChamfer2, 1);
						
						WeldVChamfer weldVChamfer2 = CapturemodelFactory.createWeldVChamfer();
						weldChamfer2.setTypeInt(1);
						weldChamfer2.setWeldVChamfer(weldVChamfer2);
						weldVChamfer2.setAngle(Double.parseDouble(chamferFace2.getAttributeValue("angle")));

						weldChamfer2.setHeight(Double.parseDouble(chamferFace2.getAttributeValue("length")));
						weldChamfer2.setWidth(
								Math.tan(Math.toRadians(weldVChamfer2.getAngle())) * weldChamfer2.getHeight());
						
						}
				}
			}
		}

		//BackStrips
		Element teeWeldBackStrips = teeWeld.getChild("TeeWeldBackStrips");
		if (teeWeldBackStrips != null) {
			
			// The gap is set whenever TeeWeldBackStrips exists, even if it has no TeeWeldBackStrip
			// children.
			weld.setGap(Double.parseDouble(teeWeldBackStrips.getAttributeValue("gap")));

			@SuppressWarnings("unchecked")
			List<Element> teeWeldBackStripList = teeWeldBackStrips.getChildren("TeeWeldBackStrip");
			
			int backStripSize = teeWeldBackStripList.size();
			
			if (backStripSize > 0) {
				// The TeeWeld of the chamfer step, or a new one when TeeWeldChamfers is absent.
				TeeWeld tWeld = weld.getTeeWeld();
				if (tWeld == null) {
					tWeld = CapturemodelFactory.createTeeWeld();
					weld.setTeeWeld(tWeld);
				}
				tWeld.setWeldBeads(new WeldBead[backStripSize]);

				Element backStripFace1 = teeWeldBackStripList.get(0);
				
				if (Boolean.parseBoolean(backStripFace1.getAttributeValue("withBackStrip"))) {
					
					WeldBead weldBead = CapturemodelFactory.createWeldBead();
					tWeld.setWeldBeadsAt(weldBead, 0);

					weldBead.setHeight(Double.parseDouble(backStripFace1.getAttributeValue("height")));
					weldBead.setLength(Double.parseDouble(backStripFace1.getAttributeValue("length")));
					// The bead angle in degrees is atan(height/length): height 5 and length 5 give
					// 45. A length of 0 with a positive height divides to Infinity and gives 90.
					weldBead.setAngle(
							Math.toDegrees(Math.atan(weldBead.getHeight() / weldBead.getLength())));

				}

				if (backStripSize > 1) {
					Element backStripFace2 = teeWeldBackStripList.get(1);

					if (Boolean.parseBoolean(backStripFace2.getAttributeValue("withBackStrip"))) {
						
						WeldBead weldBead = CapturemodelFactory.createWeldBead();
						tWeld.setWeldBeadsAt(weldBead, 1);
						
						weldBead.setHeight(Double.parseDouble(backStripFace2.getAttributeValue("height")));
						weldBead.setLength(Double.parseDouble(backStripFace2.getAttributeValue("length")));
						weldBead.setAngle(
								Math.toDegrees(Math.atan(weldBead.getHeight() / weldBead.getLength())));

					}
				}
			}
		}
		
		return weld;
	}

	/**
	 * Butt weld, type 0. Orientation is 0 for plan and longitudinal, 1 for courbe, and unset
	 * otherwise. An optional HeatAffectedArea adds a Haz when its type is straight (0) or
	 * alongBevel (1). An optional Chanfrein supplies the gap, the symmetry and the top and bottom
	 * chamfers.
	 */
	private static Weld createBasicWeld(Element soudure) {
		double gap = -1;

		Weld weld = CapturemodelFactory.createWeld();

		//Type
		weld.setType(0);

		BasicWeld basicWeld = CapturemodelFactory.createBasicWeld();
		weld.setBasicWeld(basicWeld);
		
		Element soudureBAB = soudure.getChild("SoudureBAB");
		Element configurationSoudure = soudureBAB.getChild("ConfigurationSoudure");
		Element chanfrein = soudureBAB.getChild("Chanfrein");
		Element heatAffectedArea = soudureBAB.getChild("HeatAffectedArea");

		String typeGeometrie = configurationSoudure.getAttributeValue("typeGeometrie");
		switch (typeGeometrie) {
			case "plan": //plan
			case "longitudinal": //longi shell
				basicWeld.setOrientationInt(0);//Plane
				break;
			case "courbe": //longi pipe
				basicWeld.setOrientationInt(1);// Cylindrical
				break;
		}
		
		
		//HeatAffectedArea
		if(heatAffectedArea != null) {
			int typeInt = -1;
			// A missing type attribute throws NullPointerException on equals; unknown types keep
			// typeInt at -1 and add no Haz.
			String sType = heatAffectedArea.getAttributeValue("type");
			if(sType.equals("straight")) {
				typeInt = 0;
			}
			if(sType.equals("alongBevel")) {
				typeInt = 1;
			}
			
			if(typeInt >= 0) {
				Haz haz = CapturemodelFactory.createHaz();
				haz.setType(typeInt);
				double width = Double.parseDouble(heatAffectedArea.getAttributeValue("width"));
				haz.setWidth(width);
				basicWeld.setHaz(haz);
			}	
		}

		if (chanfrein != null) {
			
			gap = Double.parseDouble(chanfrein.getAttributeValue("ecartement"));
			basicWeld.setGap(gap);
			
			// A missing symetrieChanfrein counts as symmetric. Symmetric bevels get symmetry 0 and
			// halved palier angles, so 60 becomes 30. NonSymetriques gets 1 and full angles. Any
			// other value leaves the symmetry unset and the angles whole.
			String symetrieChanfrein = chanfrein.getAttributeValue("symetrieChanfrein");
			if (symetrieChanfrein == null) {
				symetrieChanfrein = "Symetriques";
			}
			
			// Palier angles are halved only for symmetric bevels
			double angleDivider = 1.0;
			switch (symetrieChanfrein) {
				case "Symetriques":
					basicWeld.setSymmetryInt(0);// Symetrique
					angleDivider = 2.0;
					break;
				case "NonSymetriques":
					basicWeld.setSymmetryInt(1);// NonSymetrique
					break;
			}
			
			Element paliersBottom = chanfrein.getChild("PaliersBottom");
			Element paliersTop = chanfrein.getChild("PaliersTop");

			if (paliersTop != null || paliersBottom != null) {
				@SuppressWarnings("unchecked")
				List<Element> paliersList = null;
				
				WeldChamfer weldChamferTopElement = null;
				WeldChamfer weldChamferBottomElement = null;
				
				if (paliersTop != null) {
					weldChamferTopElement = CapturemodelFactory.createWeldChamfer();
					
					
					// A U description takes precedence over V. With several paliers the top
					// becomes a multi-chamfer (type 2) holding one U (0) or V (1) chamfer per
					// palier, each as wide as ecartement and as high as its palier. A single
					// palier fills the top chamfer directly. An empty list makes get(0) throw, and
					// with neither child the top chamfer keeps no shape.
					Element paliersTopU = paliersTop.getChild("PaliersTopU");
					Element paliersTopV = paliersTop.getChild("PaliersTopV");
					
					if (paliersTopU != null) {
						
						paliersList = paliersTopU.getChildren("PalierU");
						int chamferSize = paliersList.size();
						
						if (chamferSize > 1) {
							
							WeldMultiChamfer weldMultiChamfer = CapturemodelFactory.createWeldMultiChamfer();
							weldMultiChamfer.setWeldChamfers(new WeldChamfer[chamferSize]);
							
							for (int index = 0; index < chamferSize; index++) {
								Element palierElement = paliersList.get(index);
								
								WeldUChamfer weldUChamfer = CapturemodelFactory.createWeldUChamfer();
								WeldChamfer weldChamfer = CapturemodelFactory.createWeldChamfer();
								
								weldUChamfer.setRadius(Double.parseDouble(palierElement.getAttributeValue("rayon")));
								
								weldUChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
								weldChamfer.setWeldUChamfer(weldUChamfer);
								weldChamfer.setTypeInt(0);
								weldChamfer.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
								weldChamfer.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));

								weldMultiChamfer.setWeldChamfersAt(weldChamfer, index);
							}
							
							weldChamferTopElement.setWeldMultiChamfer(weldMultiChamfer);
							weldChamferTopElement.setTypeInt(2);
												
						} else {
							
							Element palierElement = paliersList.get(0);
							
							WeldUChamfer weldUChamfer = CapturemodelFactory.createWeldUChamfer();
							
							weldUChamfer.setRadius(Double.parseDouble(palierElement.getAttributeValue("rayon")));
							weldUChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
							weldChamferTopElement.setWeldUChamfer(weldUChamfer);
							weldChamferTopElement.setTypeInt(0);
							weldChamferTopElement.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
							weldChamferTopElement.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));
							
						}
						
					} else if (paliersTopV != null) {
						paliersList = paliersTopV.getChildren("PalierV");
						int chamferSize = paliersList.size();
						
						if (chamferSize > 1) {
							
							WeldMultiChamfer weldMultiChamfer = CapturemodelFactory.createWeldMultiChamfer();
							
							weldMultiChamfer.setWeldChamfers(new WeldChamfer[chamferSize]);
							
							for (int index = 0; index < chamferSize; index++) {
								Element palierElement = paliersList.get(index);
								
								WeldVChamfer weldVChamfer = CapturemodelFactory.createWeldVChamfer();
								WeldChamfer weldChamfer = CapturemodelFactory.createWeldChamfer();
								
								weldVChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
								weldChamfer.setWeldVChamfer(weldVChamfer);
								weldChamfer.setTypeInt(1);
								weldChamfer.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
								weldChamfer.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));

								weldMultiChamfer.setWeldChamfersAt(weldChamfer, index);
							}
							
							weldChamferTopElement.setWeldMultiChamfer(weldMultiChamfer);
							weldChamferTopElement.setTypeInt(2);
						} else {
							
							Element palierElement = paliersList.get(0);
							
							WeldVChamfer weldVChamfer = CapturemodelFactory.createWeldVChamfer();
							weldVChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
							weldChamferTopElement.setWeldVChamfer(weldVChamfer);
							weldChamferTopElement.setTypeInt(1);
							weldChamferTopElement.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
							weldChamferTopElement.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));
						}
						
					}
				}

				if (paliersBottom != null) {
					
					// The bottom chamfer follows the single-palier rules of the top one. With more
					// than one palier, or with neither U nor V child, the WeldChamfer created here
					// keeps no shape and is still placed in the array below.
					weldChamferBottomElement = CapturemodelFactory.createWeldChamfer();
					
					Element paliersBottomU = paliersBottom.getChild("PaliersBottomU");
					Element paliersBottomV = paliersBottom.getChild("PaliersBottomV");
					
					if (paliersBottomU != null) {
						
						paliersList = paliersBottomU.getChildren("PalierU");
						int chamferSize = paliersList.size();
						
						// Only a single bottom palier is handled
						if (chamferSize <= 1) {
							
							Element palierElement = paliersList.get(0);
							
							WeldUChamfer weldUChamfer = CapturemodelFactory.createWeldUChamfer();
							weldUChamfer.setRadius(Double.parseDouble(palierElement.getAttributeValue("rayon")));
							weldUChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
							weldChamferBottomElement.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
							weldChamferBottomElement.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));
							weldChamferBottomElement.setWeldUChamfer(weldUChamfer);
							weldChamferBottomElement.setTypeInt(0);
						}
					} else if (paliersBottomV != null) {
						
						paliersList = paliersBottomV.getChildren("PalierV");
						int chamferSize = paliersList.size();
						
						// Only a single bottom palier is handled
						if (chamferSize <= 1) {
							
							Element palierElement = paliersList.get(0);
							
							WeldVChamfer weldVChamfer = CapturemodelFactory.createWeldVChamfer();
							weldVChamfer.setAngle(Double.parseDouble(palierElement.getAttributeValue("angle")) / angleDivider);
							weldChamferBottomElement.setWidth(Double.parseDouble(chanfrein.getAttributeValue("ecartement")));
							weldChamferBottomElement.setHeight(Double.parseDouble(palierElement.getAttributeValue("height")));
							weldChamferBottomElement.setWeldVChamfer(weldVChamfer);
							weldChamferBottomElement.setTypeInt(1);	
						}
					}
				}
				

				// Top always comes before bottom: with both present the array is {top, bottom},
				// otherwise it holds the one that exists.
				WeldChamfer[] basicWeldChamfers = null;
				if (weldChamferTopElement != null && weldChamferBottomElement != null) {
					basicWeldChamfers = new WeldChamfer[] { weldChamferTopElement, weldChamferBottomElement };
				} else if (weldChamferBottomElement != null) {
					basicWeldChamfers = new WeldChamfer[] { weldChamferBottomElement };
				} else if (weldChamferTopElement != null) {
					basicWeldChamfers = new WeldChamfer[] { weldChamferTopElement };
				}
				
				basicWeld.setWeldChamfers(basicWeldChamfers);
			}
		}
		
		return weld;
		
	}
	
	/**
	 * Splits a semicolon-separated list into ints: "1;2;3" gives {1, 2, 3}. A null string gives an
	 * empty array. Any token that is not a plain integer, surrounding spaces included, makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private static int[] parseTabI(String sValues) {
		if(sValues == null) {
			return new int[0];
		}
		
		String[] sTabIValue = sValues.split(";");
		int[] iTabIValue = new int[sTabIValue.length];
		for (int i = 0; i < iTabIValue.length; i++) {
			iTabIValue[i] = Integer.parseInt(sTabIValue[i]);
		}
		return iTabIValue;
	}
	
	/**
	 * Same as parseTabI but for doubles: "0.5;1.25" gives {0.5, 1.25}, null gives an empty array,
	 * and a token that is not a number throws NumberFormatException.
	 */
	private static double[] parseTabD(String sValues) {
		if(sValues == null) {
			return new double[0];
		}
		
		String[] sTabDValue = sValues.split(";");
		double[] dTabDValue = new double[sTabDValue.length];
		for (int i = 0; i < dTabDValue.length; i++) {
			dTabDValue[i] = Double.parseDouble(sTabDValue[i]);
		}
		return dTabDValue;
	}
	
}
