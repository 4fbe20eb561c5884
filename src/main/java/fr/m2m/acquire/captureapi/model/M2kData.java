/*
 * Builds an in-memory model over a JDOM tree of an acquisition file. build splits the root into
 * its ConfigurationDeControle and Acquisition children and wraps each part in a nested type; most
 * getters parse an XML attribute on every call, while gate and ray-path arrays are parsed once
 * when a shot is built. When the Controle element has no ReperePiece child, build also runs a
 * coherency pass. That pass reads M2kConfig XML files from a folder beside the scan file, installs
 * computed piece, platine and probe frames on the shared Controle and Rafale objects, and shifts
 * every shot's ray-path arrays in place. Order matters inside that pass: updateOffsetPiece resets
 * scanningOrientation to 0, the trajectory test or updateOffsetMeca then chooses it, and
 * updateOffsetSonde reads the result.
 */
package fr.m2m.acquire.captureapi.model;

import fr.deli.application.errtrace.AppliRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Header getters parse root attributes on every call, so a missing or non-numeric numAppareil or
 * typeAppareil throws NumberFormatException at read time rather than at construction.
 */
public class M2kData implements IM2kData {

	/**
	 * The folder is resolved against the parent directory of scannerPath: for a scan file at
	 * /data/scan/a.xml the base config is /data/scan/M2kConfig_files/M2kConfig.xml.
	 */
	private static final String DIR_M2kConfig_files = "M2kConfig_files";
	private static final String FILE_M2kConfig = "M2kConfig.xml";
	/**
	 * createNameCivaFile appends the burst position and ".xml" to this prefix, so burst position 2
	 * reads M2kConfig_Reg0_Raf2.xml.
	 */
	private static final String PREFIX_M2kConfig = "M2kConfig_Reg0_Raf";

	/**
	 * Requires root to hold ConfigurationDeControle with ReglagesUs/Controle/ControleZone and
	 * ParametresMecanique below it, plus an Acquisition child; a missing element surfaces as a
	 * NullPointerException from the chained getChild calls. scannerPath is only used when the
	 * coherency pass runs.
	 */
	public static IM2kData build(String scannerPath, Element root) {
		Element configElement = root.getChild("ConfigurationDeControle");
		Element acquisitionElement = root.getChild("Acquisition");

		// Bursts come from the Rafale children of ControleZone in document order; that list
		// position, not the Rafale index attribute, later selects each burst's config file.
		List<IRafale> listRafale = Rafale.buildAll(configElement
				.getChild("ReglagesUs").getChild("Controle")
				.getChild("ControleZone"));

		Controle controle = Controle.build(configElement
				.getChild("ReglagesUs").getChild("Controle"));

		IParametresMecanique parametresMecanique = ParametresMecanique
				.build(configElement.getChild("ParametresMecanique"));

		Acquisition acquisition = Acquisition.build(acquisitionElement);
		M2kData m2kData = new M2kData(root, parametresMecanique, acquisition,
				controle, listRafale);
		// The coherency pass runs only when Controle has no ReperePiece child. It then derives the
		// piece, platine and probe frames from the M2kConfig files beside the scan file. m2kData
		// already holds the same controle, acquisition and rafale objects, so the changes made in
		// place show through the returned object.
		if (controle.getReperePiece() == null) {
			// Runs before the device fields are set, and any failure inside it is rethrown as
			// RuntimeException, so the three setters below are skipped when the config files
			// cannot be read.
			buildModelCoherency(scannerPath, root, controle, acquisition,
					listRafale, parametresMecanique);
			// typeAppareil and numAppareil are read from the file root and replace any deviceType
			// and deviceSerial parsed from the Acquisition element; these calls sit outside the
			// try in buildModelCoherency, so a missing attribute throws NumberFormatException
			// directly.
			acquisition.setDeviceType(m2kData.getTypeAppareil());
			acquisition.setNbVoies(128);
			acquisition.setDeviceSerial(m2kData.getNumAppareil());
		}
		return m2kData;
	}

	/**
	 * Mutates its arguments rather than returning anything: controle receives new ReperePiece and
	 * ReperePlatine objects and possibly a new scanningOrientation, and each burst receives a
	 * probe frame while its shots' path arrays are shifted.
	 */
	private static void buildModelCoherency(String scannerPath, Element root,
			Controle controle, Acquisition acquisition,
			List<IRafale> listRafale, IParametresMecanique parametresMecanique) {
		// When scannerPath has no parent directory, getParent returns null and the File
		// constructor resolves the child path on its own, relative to the working directory.
		File m2kConfigFile = new File(new File(scannerPath).getParent(),
				DIR_M2kConfig_files + "/" + FILE_M2kConfig);
		// This check happens before any state change, so on failure controle still has a null
		// ReperePiece.
		if (!m2kConfigFile.exists())
			throw new RuntimeException(m2kConfigFile + " does not exist");

		// One builder parses the base config and every per-burst file; the features set below stop
		// it from loading external DTDs or resolving external general and parameter entities.
		SAXBuilder sxb = new SAXBuilder();
		try {
			sxb.setExpandEntities(false);
			sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element m2kConfigElement = sxb.build(m2kConfigFile).getRootElement();
			// updateOffsetPiece overwrites typeOrigine and typeCoord for every geometry, so the
			// values set here never survive; the zero X, Y and Z offsets remain only for
			// geometries whose branch does not set them.
			ReperePieceCoherency reperePiece = new ReperePieceCoherency();
			reperePiece.setTypeOrigine(4);
			reperePiece.setOffsetX(0.0);
			reperePiece.setOffsetY(0.0);
			reperePiece.setTypeCoord(0);
			reperePiece.setOffsetZ(0.0);
			// Must be installed before updateOffsetPiece, which fetches the frame back through
			// controle.getReperePiece and casts it to ReperePieceCoherency.
			controle.setReperePiece(reperePiece);
			updateOffsetPiece(controle, m2kConfigElement);
			ReperePlatineCoherency reperePlatine = new ReperePlatineCoherency();
			reperePlatine.setOffsetScanning(controle.getOffsetCartoColonne());
			reperePlatine.setOffsetIncrement(controle.getOffsetCartoLigne());
			controle.setReperePlatine(reperePlatine);
			// Selects how probe frames are computed: a positive trajPrimaire uses the carto
			// offsets and probe positions of each burst, otherwise updateOffsetMeca chooses the
			// orientation and updateOffsetSonde derives the frame from the config positioning
			// data.
			boolean hasTrajectory = false;
			if (acquisition.getTrajPrimaire() > 0) {
				// With indiceMechanicalReferenceColonne 1 the orientation becomes 1 for cartesian
				// pieces and 3 for cylindrical ones, using the typeCoord updateOffsetPiece just
				// set; 2 gives 2, and any other index keeps the 0 set by updateOffsetPiece.
				if (controle.getIndiceMechanicalReferenceColonne() == 1) {
					if (reperePiece.getTypeCoord() == 0)
						controle.setScanningOrientation(1);
					else
						controle.setScanningOrientation(3);
				} 
				if (controle.getIndiceMechanicalReferenceColonne() == 2) {
					controle.setScanningOrientation(2);				
				}
				hasTrajectory = true;
			} else {
				updateOffsetMeca(controle, m2kConfigElement);				
			}
			reperePlatine.setOffsetScanning(controle.getOffsetCartoColonne());
			reperePlatine.setOffsetIncrement(controle.getOffsetCartoLigne());
			reperePlatine.setOffsetScanning(0.0);
			reperePlatine.setOffsetIncrement(0.0);		
			// Counts list positions from 0, so the first burst always reads the base M2kConfig.xml
			// and later ones read their numbered files.
			int rafaleIndex = 0;			
			for (IRafale rafale : listRafale) {
				String civaFilePath = createNameCivaFile(rafaleIndex);
				File civaFile = new File(new File(scannerPath).getParent(),
						DIR_M2kConfig_files + "/" + civaFilePath);
				Element civaElement;
				// A burst without its own file falls back to the already parsed base config
				// element instead of failing.
				if (!civaFile.exists())
					civaElement = m2kConfigElement;
				else
					civaElement = sxb.build(civaFile).getRootElement();				
				
				RepereSondeCoherency repereSonde;
				// updateOffsetSonde reuses the burst's existing frame if it has one and creates
				// one otherwise; the trajectory branch always installs a new frame.
				if (hasTrajectory == false) {
					updateOffsetSonde(controle, rafale, civaElement,
							acquisition, parametresMecanique);
				} else {
					repereSonde = new RepereSondeCoherency();
					// Worked example with index 1: column sum 2, line sum 10, probePositionX 3,
					// probePositionY 1 gives dPosX -1 and dPosY 9; since one is negative, both are
					// recomputed as sum minus the other axis's probe position, giving 1 and 7.
					double dPosX = rafale.getOffsetCartoColonne()
							+ controle.getOffsetCartoColonne(); 
					double dPosY = rafale.getOffsetCartoLigne()
							+ controle.getOffsetCartoLigne();
					// Only the first Configuration under ModeleControle is read; the exact string
					// "positif" gives rotation 90 and any other value gives 270.
					String typeSensOrientation = civaElement
							.getChild("ModeleControle")
							.getChildren("Configuration").get(0)
							.getAttributeValue("typeSensOrientation");
					// Index 1 subtracts X from the column sum and Y from the line sum; any other
					// index subtracts them crosswise, and the negative fallback then swaps them
					// back.
					if (controle.getIndiceMechanicalReferenceColonne() == 1) {
						dPosX = dPosX - rafale.getProbePositionX();
						dPosY = dPosY - rafale.getProbePositionY();
						if (dPosX < 0 || dPosY < 0) {
							dPosX = dPosX + rafale.getProbePositionX()
									- rafale.getProbePositionY();
							dPosY = dPosY + rafale.getProbePositionY()
									- rafale.getProbePositionX();
						}
					} else {
						dPosX = dPosX - rafale.getProbePositionY();
						dPosY = dPosY - rafale.getProbePositionX();
						if (dPosX < 0 || dPosY < 0) {
							dPosX = dPosX + rafale.getProbePositionY()
									- rafale.getProbePositionX();
							dPosY = dPosY + rafale.getProbePositionX()
									- rafale.getProbePositionY();
						}
					}
					repereSonde.setOffsetScanningRef(dPosX);
					repereSonde.setOffsetIncrementRef(dPosY);
					// The Z reference takes probePositionZ unchanged, with no carto offset
					// applied.
					repereSonde.setOffsetZRef(rafale.getProbePositionZ());
					if (typeSensOrientation.equals("positif"))
						repereSonde.setRotation(90);
					else
						repereSonde.setRotation(270);

					rafale.setRepereSonde(repereSonde);
				}
				// Runs for every burst in both branches: the burst probe position is subtracted
				// from the X and Y path arrays; for cylinder pieces Z gets minus the piece radius,
				// so a radius of 50 raises every Z path value by 50.
				double dProbePosX = rafale.getProbePositionX();
				double dProbePosY = rafale.getProbePositionY();
				double dProbePosZ = 0.0;
				if (civaElement.getChild("Piece").getAttributeValue("typeGeom")
						.equals("cylindre"))
					dProbePosZ = -reperePiece.getRayonPiece();
				
				// The arrays are the ones stored in each Tir, so the shift is visible to every
				// later reader of the shots; the LT and TT time arrays and their Rebond forms are
				// left unchanged.
				for (IRafale.ISequence sequence : rafale.getSequences()) {					
					for (IRafale.ISequence.ITir tir : sequence.getTirs()) {
						subtractOffset(dProbePosX, tir.getPathLXs());
						subtractOffset(dProbePosY, tir.getPathLYs());
						subtractOffset(dProbePosZ, tir.getPathLZs());
						subtractOffset(dProbePosX, tir.getPathLXRebonds());
						subtractOffset(dProbePosY, tir.getPathLYRebonds());
						subtractOffset(dProbePosZ, tir.getPathLZRebonds());
						subtractOffset(dProbePosX, tir.getPathTXs());
						subtractOffset(dProbePosY, tir.getPathTYs());
						subtractOffset(dProbePosZ, tir.getPathTZs());
						subtractOffset(dProbePosX, tir.getPathTXRebonds());
						subtractOffset(dProbePosY, tir.getPathTYRebonds());
						subtractOffset(dProbePosZ, tir.getPathTZRebonds());
					}
				}
				rafaleIndex = rafaleIndex + 1;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Position 0 gives M2kConfig.xml and position 3 gives M2kConfig_Reg0_Raf3.xml.
	 */
	private static String createNameCivaFile(int rafaleIndex) {
		if (rafaleIndex == 0)
			return FILE_M2kConfig;
		else
			return PREFIX_M2kConfig + rafaleIndex + ".xml";
	}

	/**
	 * Subtracts in place: value 2 on {5, 7} leaves {3, 5}; a null array, as parseRayPathTabD
	 * returns for an absent attribute, is skipped.
	 */
	private static void subtractOffset(double value, double[] tab) {
		if (tab == null)
			return;
		for (int i = 0; i < tab.length; ++i)
			tab[i] -= value;	
	}

	/**
	 * Relies on buildModelCoherency having installed ReperePieceCoherency and
	 * ReperePlatineCoherency on controle, since both are cast; the burst's existing frame must
	 * also be a RepereSondeCoherency or null for the cast below to succeed.
	 */
	private static void updateOffsetSonde(Controle controle, IRafale rafale,
			Element civaElement, Acquisition acquisition,
			IParametresMecanique parametresMecanique) {
		ReperePieceCoherency reperePiece = (ReperePieceCoherency) controle
				.getReperePiece();

		RepereSondeCoherency repereSonde = (RepereSondeCoherency) rafale
				.getRepereSonde();
		if (repereSonde == null) {
			repereSonde = new RepereSondeCoherency();
			rafale.setRepereSonde(repereSonde);
		}
		ReperePlatineCoherency reperePlatine = (ReperePlatineCoherency) controle
				.getReperePlatine();

		int scanningOrientation = controle.getScanningOrientation();
		// posTrad is read from the first PointCoord of the first Positionnement and refTrad from
		// the second, so that element needs at least two PointCoord children.
		double[] posTrad = { 0.0, 0.0, 0.0 };
		List posModel = civaElement.getChild("ModeleControle").getChildren(
				"Positionnement");
		String typeTrad = civaElement.getChild("ReseauTraducteur")
				.getChild("Traducteur").getAttributeValue("typeTrad");
		// The four listed probe types read PosImmersion and every other type reads PosContact;
		// both helpers parse the same way, so only the element name differs.
		if (typeTrad.equals("immersion")
				|| typeTrad.equals("barretteEncerclante")
				|| typeTrad.equals("barretteEncerclee")
				|| typeTrad.equals("DaisyProbe"))
			posTrad = getPositionTraducteurImmersion(((Element) posModel.get(0))
					.getChild("PosImmersion"), false);
		else
			posTrad = getPositionTraducteurContact(((Element) posModel.get(0))
					.getChild("PosContact"), false);

		double[] refTrad = { 0.0, 0.0, 0.0 };
		if (typeTrad.equals("immersion")
				|| typeTrad.equals("barretteEncerclante")
				|| typeTrad.equals("barretteEncerclee")
				|| typeTrad.equals("DaisyProbe"))
			refTrad = getPositionTraducteurImmersion(((Element) posModel.get(0))
					.getChild("PosImmersion"), true);
		else
			refTrad = getPositionTraducteurContact(((Element) posModel.get(0))
					.getChild("PosContact"), true);

		// Origins 1, 3 and 5 use the default coefficients as they are; any other origin negates a
		// coefficient whose reverse flag is set. A cylinder piece, origin 2 with defaults -1 and 1
		// and reverseY true, gives coeff {-1, -1}.
		boolean planeCoord = reperePiece.getTypeCoord() == 0;
		double[] coeff = new double[2];
		boolean reverse = false;
		if ((reperePiece.getTypeOrigine() == 1)
				|| (reperePiece.getTypeOrigine() == 3)
				|| (reperePiece.getTypeOrigine() == 5)) {
			reverse = false;
			coeff[0] = reperePiece.getCoeffXDefault();
			coeff[1] = reperePiece.getCoeffYDefault();
		} else {
			reverse = true;
			coeff[0] = (reperePiece.getReverseX() ? -reperePiece
					.getCoeffXDefault() : reperePiece.getCoeffXDefault());
			coeff[1] = (reperePiece.getReverseY() ? -reperePiece
					.getCoeffYDefault() : reperePiece.getCoeffYDefault());
		}
		int typePlanControle = getTypePlanControle(civaElement);		
		String typeSensOrientation = civaElement.getChild("ModeleControle").getChildren("Configuration").get(0).getAttributeValue("typeSensOrientation");
		// Scanning counts as negative for cartesian pieces when plan code 0 meets orientation 1 or
		// plan code 1 meets orientation 2, and for other pieces when plan code 0 meets orientation
		// 2, plan code 1 meets orientation 3, or the plan code is 4.
		boolean scanningPositif=true;
		if (planeCoord) {
			if (typePlanControle == 0) {
				if (controle.getScanningOrientation() == 1) {
					scanningPositif = false;
				}
			}
			if (typePlanControle == 1) {
				if (controle.getScanningOrientation() == 2) {
					scanningPositif = false;
				}
			}
		} else {
			if (typePlanControle == 0) {
				if (controle.getScanningOrientation() == 2) {
					scanningPositif = false;
				}
			}
			if (typePlanControle == 1) {
				if (controle.getScanningOrientation() == 3) {
					scanningPositif = false;
				}
			}
			if (typePlanControle == 4) {
				scanningPositif = false;
			}
		}
		// Positive sense: 90 when scanning is positive, otherwise 0, or 180 for orientation 2
		// without reverse. Negative sense: 270 when positive, otherwise 180, or 0 for orientation
		// 2 without reverse when coeff[1] is -1.
		if (typeSensOrientation.equals("positif")) {
			if (reverse) {
				if (scanningPositif)
					repereSonde.setRotation(90);
				else
					repereSonde.setRotation(0);
			} else if (controle.getScanningOrientation() == 2) {
				if (scanningPositif)
					repereSonde.setRotation(90);
				else
					repereSonde.setRotation(180);
			} else {
				if (scanningPositif)
					repereSonde.setRotation(90);
				else
					repereSonde.setRotation(0);
			}
		} else {
			if (reverse) {
				if (scanningPositif)
					repereSonde.setRotation(270);
				else
					repereSonde.setRotation(180);
			} else if (controle.getScanningOrientation() == 2) {
				if (scanningPositif)
					repereSonde.setRotation(270);
				else if (coeff[1] == -1.0)
					repereSonde.setRotation(0);
				else
					repereSonde.setRotation(180);			
			} else {
				if (scanningPositif)
					repereSonde.setRotation(270);
				else
					repereSonde.setRotation(180);			
			}
		}

		// The caller reaches this method only when trajPrimaire is not positive, so for 0 the
		// primary offset stays 0.
		double dPrimaryOffset = 0;
		if (acquisition.getTrajPrimaire() == 0)
			dPrimaryOffset = 0;
		else
			dPrimaryOffset = parametresMecanique.getTrajectoires(
					acquisition.getTrajPrimaire()).getDebut();
		// trajSecondaire is used as a 0-based position in the Trajectoire list, and that
		// trajectory's debut becomes the increment offset.
		double dSecondaryOffset = 0.0;
		if (!acquisition.getHasTrajSecondaire())
			dSecondaryOffset = 0.0;
		else
			dSecondaryOffset = parametresMecanique.getTrajectoires(
					acquisition.getTrajSecondaire()).getDebut();
				
		double dPosY;
		
		// Worked example, orientation 2: posTrad {20, 5, 0}, coeff {1, 1}, both platine offsets 0
		// as the caller leaves them, primary 0, secondary 3 gives posTrad[0] 17 and posTrad[1] 5,
		// stored as scanning ref 5 and increment ref 17.
		if (planeCoord) {
			posTrad[0] = posTrad[0] * coeff[0];
			posTrad[1] = posTrad[1] * coeff[1];
			if (scanningOrientation==1) {
				posTrad[0] = posTrad[0] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
				posTrad[1] = posTrad[1] - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
				repereSonde.setOffsetScanningRef(posTrad[0]);
				repereSonde.setOffsetIncrementRef(posTrad[1]);
				repereSonde.setOffsetZRef(refTrad[2]);
			} else {
				posTrad[0] = posTrad[0] - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
				posTrad[1] = posTrad[1] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
				repereSonde.setOffsetScanningRef(posTrad[1]);
				repereSonde.setOffsetIncrementRef(posTrad[0]);			
				repereSonde.setOffsetZRef(refTrad[2]);
			}
		} else {
			// For cylindrical coordinates posTrad holds r, theta and y, so theta is negated and
			// scaled by coeff[0] and y is scaled by coeff[1]; theta 30 with coeff[0] -1 stays 30.
			if (reperePiece.getTypeCoord()==1) {
				posTrad[1] = - posTrad[1] * coeff[0];
				posTrad[2] = posTrad[2] * coeff[1];			
				if (scanningOrientation==3) {
					// For plan code 4 and origin 4, r is shifted by the increment offset and then
					// mirrored: with offsetR 50, r 10 becomes 40, and r -5 becomes 5.
					if (typePlanControle == 4) {
						if (reperePiece.getTypeOrigine()==4) {
							posTrad[1] = posTrad[1] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
							posTrad[0] = posTrad[0] + (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
							if (posTrad[0] < 0) {
								posTrad[0] = - posTrad[0];
							} else {
								posTrad[0] = reperePiece.getOffsetR() - posTrad[0];			
							}
						}
						repereSonde.setOffsetScanningRef(posTrad[1]);
						repereSonde.setOffsetIncrementRef(posTrad[0]);			
						repereSonde.setOffsetZRef(0);
					} else {
						posTrad[1] = posTrad[1] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
						posTrad[2] = posTrad[2] - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
						repereSonde.setOffsetScanningRef(posTrad[1]);
						repereSonde.setOffsetIncrementRef(posTrad[2]);			
						repereSonde.setOffsetZRef(refTrad[0]);
					}

					double[] O = { 0f, 0f, 0f };
					double M0_y = O[1];
					double M1_x = O[0];
					double M1_y = -O[2];			
					double dTheta = (180 * Math.atan2(M1_y, M1_x) / Math.PI) + 90;
					double dR = Math.sqrt(M1_x * M1_x + M1_y * M1_y);
					dTheta = dTheta - reperePiece.getOffsetTheta();
					dPosY = M0_y - reperePiece.getOffsetY();
					dTheta = dTheta * coeff[0];
					dPosY = dPosY * coeff[1];
					dTheta = dTheta - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
					dPosY = dPosY - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
					if (typePlanControle == 4) {
						dR = reperePiece.getOffsetR() - dR;
					}
					// cao2d pieces get a Z reference of dR minus the piece radius, and every other
					// geometry gets 0, replacing the Z value set earlier in this branch.
					if (civaElement.getChild("Piece").getAttributeValue(
							"typeGeom").equals("cao2d"))
						repereSonde.setOffsetZRef(dR
								- reperePiece.getRayonPiece());
					else
						repereSonde.setOffsetZRef(0.0);			
				} else {
					// Orientations other than 3 map y to scanning, theta to increment and r to Z.
					posTrad[1] = posTrad[1] - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
					posTrad[2] = posTrad[2] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
					repereSonde.setOffsetScanningRef(posTrad[2]);
					repereSonde.setOffsetIncrementRef(posTrad[1]);
					repereSonde.setOffsetZRef(posTrad[0]);
				}				
			} else {
				// typeCoord 2 writes offsets only for orientation 3; r is corrected by the r of
				// the PosControle cylindrical point minus the piece offsetR.
				if (reperePiece.getTypeCoord()==2) {
					posTrad[1] = - posTrad[1] * coeff[0];
					posTrad[2] = posTrad[2] * coeff[1];
					if (scanningOrientation==3) {
						posTrad[1] = posTrad[1] - (reperePlatine.getOffsetScanning() + dPrimaryOffset);
						posTrad[0] = posTrad[0] - (reperePlatine.getOffsetIncrement() + dSecondaryOffset);
						posTrad[0] = posTrad[0]+Double.parseDouble(civaElement.getChild("ModeleControle").getChildren("Positionnement").get(0).getChild("PosControle").getChild("PointCoord").getChild("CoordCylindriques").getAttributeValue("r"))-reperePiece.getOffsetR();
						repereSonde.setOffsetScanningRef(posTrad[1]);
						repereSonde.setOffsetIncrementRef(posTrad[0]);
						repereSonde.setOffsetZRef(0);
					}
				}
			}
		}
	}

	/**
	 * A plan point yields {x, y, z} and a cyl point yields {r, theta, y}; any other typeCoord
	 * leaves {0, 0, 0}. With ref true the second PointCoord is read, so a single point throws
	 * IndexOutOfBoundsException.
	 */
	private static double[] getPositionTraducteurContact(Element element,
			boolean ref) {
		double pos[] = { 0.0, 0.0, 0.0 };

		List posCoord = element.getChildren("PointCoord");
		Element coord = (Element) posCoord.get(0);
		if (ref)
			coord = (Element) posCoord.get(1);
		String typeCoord = coord.getAttributeValue("typeCoord");
		if (typeCoord.equals("plan")) {			
			Element planes = coord.getChild("CoordPlanes");
			pos[0] = Double.parseDouble(planes.getAttributeValue("x"));
			pos[1] = Double.parseDouble(planes.getAttributeValue("y"));
			pos[2] = Double.parseDouble(planes.getAttributeValue("z"));
		}
		if (typeCoord.equals("cyl")) {
			Element cyl = coord.getChild("CoordCylindriques");
			double R = Double.parseDouble(cyl.getAttributeValue("r"));
			double T = Double.parseDouble(cyl.getAttributeValue("theta"));
			double Y = Double.parseDouble(cyl.getAttributeValue("y"));
			pos[0] = R;
			pos[1] = T;
			pos[2] = Y;
		}
		return pos;
	}

	private static double[] getPositionTraducteurImmersion(Element element,
			boolean ref) {
		double pos[] = { 0.0, 0.0, 0.0 };

		List posCoord = element.getChildren("PointCoord");
		Element coord = (Element) posCoord.get(0);
		if (ref)
			coord = (Element) posCoord.get(1);

		String typeCoord = coord.getAttributeValue("typeCoord");
		if (typeCoord.equals("plan")) {
			Element planes = coord.getChild("CoordPlanes");
			pos[0] = Double.parseDouble(planes.getAttributeValue("x"));
			pos[1] = Double.parseDouble(planes.getAttributeValue("y"));
			pos[2] = Double.parseDouble(planes.getAttributeValue("z"));
		}
		if (typeCoord.equals("cyl")) {
			Element cyl = coord.getChild("CoordCylindriques");
			double R = Double.parseDouble(cyl.getAttributeValue("r"));
			double T = Double.parseDouble(cyl.getAttributeValue("theta"));
			double Y = Double.parseDouble(cyl.getAttributeValue("y"));
			pos[0] = R;
			pos[1] = T;
			pos[2] = Y;
		}
		return pos;
	}
	
	/**
	 * Decides whether the piece is planar from its geometry, then sets scanningOrientation. Coming
	 * from buildModelCoherency the orientation is 0, reset by updateOffsetPiece, so the first
	 * branch below decides the result.
	 */
	private static void updateOffsetMeca(Controle controle, Element m2kConfig) {		
		Element pieceElement = m2kConfig.getChild("Piece");
		String typeGeom = pieceElement.getAttributeValue("typeGeom");
		ReperePlatineCoherency reperePlatine = (ReperePlatineCoherency) controle.getReperePlatine();
		boolean planeMeca = true;
		// Cylinders, solid cylinders, nozzles, non-planar BAB welds and cao2d pieces with
		// cylindrical extrusion count as non-planar; everything else, including unknown
		// geometries, stays planar.
		if (typeGeom.equals("cylindre") || typeGeom.equals("CylindriquePlein") || typeGeom.equals("piquage")) {
			planeMeca = false;
		} else if (typeGeom.equals("Soudure")) {
			if (pieceElement.getChild("Soudure").getAttributeValue("typeSoudure")
					.equals("SoudureBAB")) {
				if (!pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie").equals("plan"))
					planeMeca = false;
			}
		} else if (typeGeom.equals("cao2d")
				&& pieceElement
						.getChild("Cao2d")
						.getAttributeValue("typeExtrusion")
						.equals("cylindrique")) {
			planeMeca = false;
		}	
		int typePlanControle = getTypePlanControle(m2kConfig);		
		// A planar piece with plan code 0 gets 2 and any other code, including -1, gets 1; a
		// non-planar piece with code 0 or 4 gets 3, otherwise 2.
		if (controle.getScanningOrientation() == 0) {
			if (planeMeca) {	
				if (typePlanControle == 0) {
					controle.setScanningOrientation(2);
				} else {
					controle.setScanningOrientation(1);
				}
			} else {
				if (typePlanControle == 0 || typePlanControle == 4) {
					controle.setScanningOrientation(3);
				} else {
					controle.setScanningOrientation(2);
				}
			}
		} else {	
			if (planeMeca) {	
				if (controle.getScanningOrientation() == 3) {
					controle.setScanningOrientation(1);
				}
			} else {	
				if (m2kConfig.getChild("Traducteur").getAttributeValue("typeTrad").equals("DaisyProbe")) {
					controle.setScanningOrientation(2);
				} else {		
					if (typePlanControle == 4) {
						controle.setScanningOrientation(3);
					} else {
						if (controle.getScanningOrientation() == 1) {
							controle.setScanningOrientation(3);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Codes depend on the configuration family, so one number can mean different plans: orthoAxial
	 * gives 4 for pieceCylindrique but 5 for pieceRevolution. Only the first Configuration is
	 * read, and unknown families or plans give -1.
	 */
	private static int getTypePlanControle(Element m2kConfig){
		int retour=-1;		
		Element modeleControle = m2kConfig.getChild("ModeleControle");
		List configs = modeleControle.getChildren("Configuration");
		Element config = (Element) configs.get(0);
		String typeConfig=config.getAttributeValue("typeConfiguration");
		// In the planar family suivantY and oblique share code 1, so later checks cannot tell them
		// apart.
		if (typeConfig.equals("piecePlane")) {
			String conf=config.getChild("ConfigurationsPiecePlane").getAttributeValue("typePlanControle");
			if (conf.equals("suivantX")) {
				retour = 0;
			} else if (conf.equals("suivantY")) {
				retour = 1;
			} else if (conf.equals("oblique")) {
				retour = 1;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceCylindrique")) {
			String conf=config.getChild("ConfigurationsPieceCylindrique").getAttributeValue("typePlanControle");
			if (conf.equals("paralleleGen")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireGen")) {
				retour = 1;
			} else if (conf.equals("oblique")) {
				retour = 2;
			} else if (conf.equals("axial")) {
				retour = 3;
			} else if (conf.equals("orthoAxial")) {
				retour = 4;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceExtrusion")) {
		String conf=config.getChild("ConfigurationsPieceExtrusion").getAttributeValue("typePlanControle");
		if (conf.equals("suivantProfil")) {
			retour = 0;
		} else if (conf.equals("perpendiculairePlanProfil")) {
			retour = 1;
		} else if (conf.equals("normalProfil")) {
			retour = 2;
		} else if (conf.equals("oblique")) {
			retour = 3;
		} else {
			retour = -1;
		}
		} else if (typeConfig.equals("pieceRevolution")) {
			String conf=config.getChild("ConfigurationsPieceRevolution").getAttributeValue("typePlanControle");
			if (conf.equals("suivantProfil")) {
				retour = 0;
			} else if (conf.equals("perpendiculairePlanProfil")) {
				retour = 1;
			} else if (conf.equals("normalProfil")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;
			} else if (conf.equals("parLaTranche")) {
				retour = 4;
			} else if (conf.equals("orthoAxial")) {
				retour = 5;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("piquage")) {
			String conf=config.getChild("ConfigurationsPiquage").getAttributeValue("typePlanControle");		
			if (conf.equals("paralleleGen")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireGen")) {
				retour = 1;
			} else if (conf.equals("normalConge")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;			
			} else if (conf.equals("suiviConge")) {
				retour = 4;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("coude")) {
			String conf=config.getChild("ConfigurationsCoude").getAttributeValue("typePlanControle");
			if (conf.equals("suivantProfil")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireProfil")) {
				retour = 1;
			} else if (conf.equals("oblique")) {
				retour = 2;
			} else {				
				retour = -1;
			}
		} else if ( typeConfig.equals("pieceConique")) {
			String conf=config.getChild("ConfigurationsPieceConique").getAttributeValue("typePlanControle");		
			if (conf.equals("paralleleGen")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireGen")) {
				retour = 1;
			} else if (conf.equals("perpendiculaireAxeRevolution")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceSpherique")) {
			retour = -1;
		} else if (typeConfig.equals("pieceCAO3D")) {
			String conf=config.getChild("ConfigurationsPieceCAO3D").getAttributeValue("typePlanControle");
			if (conf.equals("suivantProfil")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireProfil")) {
				retour = 1;
			} else if (conf.equals("normalProfil")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceExtrusionMonotone")) {
			String conf=config.getChild("ConfigurationsPieceExtrusionMonotone").getAttributeValue("typePlanControle");
			if (conf.equals("suivantProfil")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireProfil")) {
				retour = 1;
			} else if (conf.equals("normalProfil")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceRevolutionMonotone")) {		
			String conf=config.getChild("ConfigurationsPieceRevolutionMonotone").getAttributeValue("typePlanControle");
			if (conf.equals("suivantProfil")) {
				retour = 0;
			} else if (conf.equals("perpendiculairePlanProfil")) {
				retour = 1;
			} else if (conf.equals("normalProfil")) {
				retour = 2;
			} else if (conf.equals("oblique")) {
				retour = 3;
			} else if (conf.equals("parLaTranche")) {
				retour = 4;
			} else if (conf.equals("orthoAxial")) {
				retour = 5;
			} else {				
				retour = -1;
			}
		} else if (typeConfig.equals("pieceCoordCylLongitudinal")) {
			String conf=config.getChild("ConfigurationsPieceCoordCylLongitudinal").getAttributeValue("typePlanControle");
			if (conf.equals("paralleleGen")) {
				retour = 0;
			} else if (conf.equals("perpendiculaireGen")) {
				retour = 1;
			} else if (conf.equals("oblique")) {
				retour = 2;
			} else if (conf.equals("orthoAxial")) {
				retour = 3;
			} else {				
				retour = -1;
			}
		} else {
			retour = -1;
		}
		return retour;
	}
	
	/**
	 * Fills the ReperePieceCoherency already on controle: first origin type and coordinate type
	 * from the geometry, then default coefficients, reverse flags, offsets and radius from the
	 * piece dimensions.
	 */
	private static void updateOffsetPiece(Controle controle, Element m2kConfig) {		
		Element pieceElement = m2kConfig.getChild("Piece");
		String typeGeom = pieceElement.getAttributeValue("typeGeom");
		Element modeleControle = m2kConfig
		.getChild("ModeleControle");
		List configs = modeleControle.getChildren("Configuration");
		Element config = (Element) configs.get(0);		
		ReperePieceCoherency reperePiece = (ReperePieceCoherency) controle.getReperePiece();
		reperePiece.setTypeCoord(0);
		// Cylinders become origin 2 with cylindrical coordinates; welds become origin 2 when
		// curved and 0 otherwise, cylindrical unless planar; nozzles are origin 0 and cylindrical;
		// cao2d is origin 4, cylindrical for cylindrical extrusion; any other geometry is origin
		// 4, cartesian.
		if (typeGeom.equals("cylindre") || typeGeom.equals("CylindriquePlein")) {
			reperePiece.setTypeOrigine(2);		
			reperePiece.setTypeCoord(1);
		} else if (typeGeom.equals("Soudure")) {
			if (pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie").equals("courbe")) {				
				reperePiece.setTypeOrigine(2);
			} else {				
				reperePiece.setTypeOrigine(0);
			}
			if (!pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie").equals("plan")) {
				reperePiece.setTypeCoord(1);
			}
		} else if (typeGeom.equals("piquage")) {
			reperePiece.setTypeOrigine(0);
			reperePiece.setTypeCoord(1);
		} else if (typeGeom.equals("cao2d")) {
			if (pieceElement.getChild("Cao2d").getAttributeValue("typeExtrusion").equals("cylindrique"))
				reperePiece.setTypeCoord(1);
			reperePiece.setTypeOrigine(4);
		} else {
			reperePiece.setTypeOrigine(4);
		}			
		// Reset so that the trajectory test or updateOffsetMeca always starts from 0, whatever
		// orientation the Controle element declared.
		controle.setScanningOrientation(0);
	
		// The position string comes from the Piece typeOrigine attribute, not from the int origin
		// set above. Example, CORNER_REVERSE with diametreExt 100, secteurAngulaire 90, longueur
		// 200: theta 225, Y 200, R 50. An unmatched string leaves the offsets at their earlier
		// values.
		if (typeGeom.equals("cylindre")) {
			reperePiece.setCoeffXDefault(-1);
			reperePiece.setCoeffYDefault(1);
			reperePiece.setReverseX(false);
			reperePiece.setReverseY(true);			
			Element pieceGeom = pieceElement.getChild("Cylindre");
			String position = pieceElement.getAttributeValue("typeOrigine");
			double dH = Double.parseDouble(pieceGeom.getAttributeValue("longueur"));
			double dR = Double.parseDouble(pieceGeom.getAttributeValue("diametreExt"))/2;
			double dSecteur = Double.parseDouble(pieceGeom.getAttributeValue("secteurAngulaire"))/2;
			if (position.equals("CORNER")) {
				reperePiece.setOffsetTheta(180+dSecteur);
				reperePiece.setOffsetY(0);
				reperePiece.setOffsetR(dR);
			} if (position.equals("BORDER")) {
				reperePiece.setOffsetTheta(180);
				reperePiece.setOffsetY(0);
				reperePiece.setOffsetR(dR);
			} if (position.equals("CORNER_REVERSE")) {
				reperePiece.setOffsetTheta(180+dSecteur);
				reperePiece.setOffsetY(dH);
				reperePiece.setOffsetR(dR);
			} if (position.equals("BORDER_REVERSE")) {
				reperePiece.setOffsetTheta(180);
				reperePiece.setOffsetY(dH);
				reperePiece.setOffsetR(dR);
			} if (position.equals("CENTER") || position.equals("CENTER_REVERSE")) {
				reperePiece.setOffsetTheta(180);
				reperePiece.setOffsetY(dH/2);
				reperePiece.setOffsetR(dR);
			}				
			reperePiece.setRayonPiece(dR);
		}	
		
		if (typeGeom.equals("CylindriquePlein")) {
		}
	
		// A planar BAB weld yields two dimensions (lengthLeft, largeur); a curved or longitudinal
		// BAB weld yields four, filled below.
		if (typeGeom.equals("Soudure")) {
			String typeSoudure = pieceElement.getChild("Soudure").getAttributeValue("typeSoudure");
			boolean soudureBAB = false;
			double[] dimensions = null;
			if (typeSoudure.equals("SoudureBAB")) {
				if (pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie").equals("plan")) {
					dimensions = new double[2];
					Element soudurePlanElement = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getChild("GeometriePlan");
					dimensions[0] = Double.parseDouble(soudurePlanElement.getAttributeValue("lengthLeft"));			
					dimensions[1] = Double.parseDouble(soudurePlanElement.getAttributeValue("largeur"));			
				} else {
					soudureBAB = true;
				}
			}
			if (soudureBAB && typeSoudure.equals("SoudureBAB")) {
				String typeGeometrie = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie");
				// length, right length, outer radius, solid angle
				dimensions = new double[4];
				// The radius includes the thickness: rayonInt 100 plus an identical epaisseur of
				// 10 gives 110; with non-identical thicknesses epaisseurA is added instead.
				if (typeGeometrie.equals("courbe")) {
					Element soudureCourbeElement = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getChild("GeometrieCourbe");
					dimensions[0] = Double.parseDouble(soudureCourbeElement.getAttributeValue("lengthLeft"));
					dimensions[1] = Double.parseDouble(soudureCourbeElement.getAttributeValue("lengthRight"));
					dimensions[2] = Double.parseDouble(soudureCourbeElement.getAttributeValue("rayonInt"));
					Element soudureEpaisseurElement = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("EpaisseurDelardage");
					if (soudureEpaisseurElement.getAttributeValue("symetrieEpaisseur").equals("Identiques")) {
						double dEpaisseurIdentique = Double.parseDouble(soudureEpaisseurElement.getChild("EpaisseursIdentiques").getAttributeValue("epaisseur"));
						dimensions[2] += dEpaisseurIdentique;
					} else {
						double dEpaisseurA = Double.parseDouble(soudureEpaisseurElement.getChild("EpaisseurNonIdentiques").getAttributeValue("epaisseurA"));
						dimensions[2] += dEpaisseurA;
					}
					dimensions[3] = Double.parseDouble(soudureCourbeElement.getAttributeValue("angleSolide"));
				}
				if (typeGeometrie.equals("longitudinal")) {	
					Element soudureLongitudinalElement = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getChild("GeometrieLongitudinal");
					dimensions[0] = Double.parseDouble(soudureLongitudinalElement.getAttributeValue("longueur"));
					dimensions[2] = Double.parseDouble(soudureLongitudinalElement.getAttributeValue("rayonInt"));
					Element soudureEpaisseurElement = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("EpaisseurDelardage");
					if (soudureEpaisseurElement.getAttributeValue("symetrieEpaisseur").equals("Identiques")) {
						double dEpaisseurIdentique = Double.parseDouble(soudureEpaisseurElement.getChild("EpaisseursIdentiques").getAttributeValue("epaisseur"));
						dimensions[2] += dEpaisseurIdentique;
					} else {
						double dEpaisseurA = Double.parseDouble(soudureEpaisseurElement.getChild("EpaisseurNonIdentiques").getAttributeValue("epaisseurA"));
						dimensions[2] += dEpaisseurA;
					}
					dimensions[3] = Double.parseDouble(soudureLongitudinalElement.getAttributeValue("angleSolide"));
				}
				// A curved weld was given origin 2 above, so case 2 applies: Y 0, theta 180, R
				// equal to the inner radius plus thickness.
				if (typeGeometrie.equals("courbe")) {
					double dLongueur = dimensions[0];
					double dLargeur = dimensions[1];
					double dEpaisseur = dimensions[2];
					double dAlpha = dimensions[3];
					reperePiece.setCoeffXDefault(-1);
					reperePiece.setCoeffYDefault(1);
					reperePiece.setReverseX(true);
					reperePiece.setReverseY(false);
					switch (reperePiece.getTypeOrigine()) {
						case 1 :
							reperePiece.setOffsetY(0.0f);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 + (dAlpha/2));
							break;
						case 5 :
							reperePiece.setOffsetY(dLargeur);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 + (dAlpha/2));
							break;
						case 0 :
							reperePiece.setOffsetY(0.0f);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 - (dAlpha/2));
							break;
						case 4 :
							reperePiece.setOffsetY(-dLongueur);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 - (dAlpha/2));
							break;
						case 2 :
						case 3 :
							reperePiece.setOffsetY(0);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180);
							break;
					}	
					reperePiece.setRayonPiece(dEpaisseur);
				} else {
					reperePiece.setCoeffXDefault(-1);
					reperePiece.setCoeffYDefault(1);
					reperePiece.setReverseX(false);
					reperePiece.setReverseY(true);						
					double dLongueur = dimensions[0];
					double dEpaisseur = dimensions[2];
					double dAlpha = dimensions[3];
					// A longitudinal BAB weld was given origin 0 above, so the BORDER case applies:
					// Y 0, theta 180.
					switch (reperePiece.getTypeOrigine()) {
						case 0 :
							reperePiece.setOffsetY(0.0f);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180);
							break;
						case 2 :
						case 3 :
							reperePiece.setOffsetY(dLongueur/2);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180);
							break;
						case 1 :
							reperePiece.setOffsetY(dLongueur);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180);
							break;
						case 4 :
							reperePiece.setOffsetY(0.0f);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 + (dAlpha/2));
							break;
						case 5 :
							reperePiece.setOffsetY(dLongueur);
							reperePiece.setOffsetR(dEpaisseur);
							reperePiece.setOffsetTheta(180 + (dAlpha/2));
							break;
					}	
					reperePiece.setRayonPiece(dEpaisseur);
				}	
			} else {
				// A planar weld was given origin 0 above, so case 0 applies and both X and Y
				// offsets are 0.
				double dLongueur = dimensions[0];
				double dLargeur = dimensions[1];
				reperePiece.setCoeffXDefault(1);
				reperePiece.setCoeffYDefault(1);
				reperePiece.setReverseX(false);
				reperePiece.setReverseY(true);			
				switch (reperePiece.getTypeOrigine()) {
					case 1 :
						reperePiece.setOffsetX(0);
						reperePiece.setOffsetY(dLargeur);
						break;
					case 0 :
						reperePiece.setOffsetX(0);
						reperePiece.setOffsetY(0);
						break;
					case 2 :
					case 3 :
						reperePiece.setOffsetX(0);
						reperePiece.setOffsetY(dLargeur/2);
						break;
					case 4 :
						reperePiece.setOffsetX(-dLongueur);
						reperePiece.setOffsetY(0);
						break;
					case 5:
						reperePiece.setOffsetX(-dLongueur);
						reperePiece.setOffsetY(dLargeur);
						break;
				}	
			}
		}

		// A plane piece falls into the final else above and gets origin 4, so case 4 applies and
		// both offsets are 0.
		if (typeGeom.equals("plane")) {
			Element pieceGeom = pieceElement.getChild("Plane");			
			double dL = Double.parseDouble(pieceGeom.getAttributeValue("longueur"))/2;
			double dl = Double.parseDouble(pieceGeom.getAttributeValue("largeur"));
			reperePiece.setCoeffXDefault(1);
			reperePiece.setCoeffYDefault(1);
			reperePiece.setReverseX(false);
			reperePiece.setReverseY(true);	
			switch (reperePiece.getTypeOrigine()) {
				case 1 :
					reperePiece.setOffsetX(dL);
					reperePiece.setOffsetY(dl);
					break;
				case 0 :
					reperePiece.setOffsetX(dL);
					reperePiece.setOffsetY(0);
					break;
				case 2 :
				case 3 :
					reperePiece.setOffsetX(dL);
					reperePiece.setOffsetY(dl/2);
					break;
				case 4 :
					reperePiece.setOffsetX(0);
					reperePiece.setOffsetY(0);
					break;
				case 5 :
					reperePiece.setOffsetX(0);
					reperePiece.setOffsetY(dl);
					break;
			}	
		}
	
		// Every origin case sets the same values: Y is longueurCyl, theta 180, and R is
		// rayonIntCyl1 plus epaisseurCyl1, so 40 plus 5 gives 45, which also becomes the piece
		// radius.
		if (typeGeom.equals("piquage")) {
			reperePiece.setCoeffXDefault(1);
			reperePiece.setCoeffYDefault(-1);
			reperePiece.setReverseX(false);
			reperePiece.setReverseY(true);
			Element pieceGeom = pieceElement.getChild("Piquage");
			double dH1 = Double.parseDouble(pieceGeom.getAttributeValue("hauteurCyl"));
			double dR1 = Double
					.parseDouble(pieceGeom.getAttributeValue("rayonIntCyl2"))
					+ Double.parseDouble(pieceGeom.getAttributeValue("epaisseurCyl2"));
			double dH2 = Double.parseDouble(pieceGeom.getAttributeValue("longueurCyl"));
			double dR2 = Double
					.parseDouble(pieceGeom.getAttributeValue("rayonIntCyl1"))
					+ Double.parseDouble(pieceGeom.getAttributeValue("epaisseurCyl1"));
			switch (reperePiece.getTypeOrigine()) {
				case 0 :
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
					reperePiece.setOffsetY(dH2);
					reperePiece.setOffsetR(dR2);
					reperePiece.setOffsetTheta(180);
				break;
			}
			reperePiece.setRayonPiece(dR2);
		}
		
		// Cylindrical cao2d pieces were given origin 4 above, so case 4 applies: Y 0, R is
		// rayonRevol, theta is half of secteurAngulaire, so a 120 sector gives 60.
		if (typeGeom.equals("cao2d")) {		
			if (pieceElement.getChild("Cao2d").getAttributeValue("typeExtrusion").equals("cylindrique")) {
				double[] limitesCyl = getCylindriqueOrigineAndSize(pieceElement);
				double dL = limitesCyl[2] + limitesCyl[3];
				double dMinR = limitesCyl[4];
				double dMinTheta = limitesCyl[5] / 2.0;
				reperePiece.setCoeffXDefault(-1);
				reperePiece.setCoeffYDefault(1);
				reperePiece.setReverseX(false);
				reperePiece.setReverseY(true);
				
				switch (reperePiece.getTypeOrigine()) {
				case 5:
					throw new AppliRuntimeException("Not implemented");
				case 1:
					throw new AppliRuntimeException("Not implemented");
				case 4:
					reperePiece.setOffsetY(0);
					reperePiece.setOffsetR(dMinR);
					reperePiece.setOffsetTheta(dMinTheta);
					break;
				case 0:
					throw new AppliRuntimeException("Not implemented");
				case 2:
				case 3:
					throw new AppliRuntimeException("Not implemented");
				}
				reperePiece.setRayonPiece(dMinR);			
			} else {
				// Planar cao2d pieces take X, Y and Z offsets from the cartesian point under
				// PosControle of the first Positionnement.
				List posModel = m2kConfig.getChild("ModeleControle").getChildren("Positionnement");
				Element posControle = ((Element) posModel.get(0));
				Element coord = posControle.getChild("PosControle").getChild("PointCoord").getChild("CoordPlanes");
				reperePiece.setOffsetX(Double.parseDouble(coord.getAttributeValue("x")));
				reperePiece.setOffsetY(Double.parseDouble(coord.getAttributeValue("y")));
				reperePiece.setOffsetZ(Double.parseDouble(coord.getAttributeValue("z")));
				reperePiece.setCoeffXDefault(1);
				reperePiece.setCoeffYDefault(1);
				reperePiece.setReverseX(false);
				reperePiece.setReverseY(true);				
			}
		}
	}
	
	/**
	 * Returns six zeros for a geometry that none of the branches match, and only the fields of the
	 * matched geometry are set.
	 */
	private static double[] getCylindriqueOrigineAndSize(Element pieceElement) {
		// MINX MINY LengthY OriginY MinR SizeTheta
		double[] limites = new double[6];
		String typeGeom = pieceElement.getAttributeValue("typeGeom");
		if (typeGeom.equals("cao2d")) {
			Element toutDeRevolution = pieceElement.getChild("Cao2d");
			
			//Limites MINX 
			limites[0] = -Double.parseDouble(toutDeRevolution
					.getAttributeValue("secteurAngulaire")) / 2.0;
			
			//MINY
			limites[1] = 0;
			
			//Longueur Y
			limites[2] = 0;
			
			//OriginY
			limites[3] = 0;

			//MinR
			limites[4] = Double.parseDouble(toutDeRevolution
					.getAttributeValue("rayonRevol"));
			
			//Size Theta
			limites[5] = Double.parseDouble(toutDeRevolution
					.getAttributeValue("secteurAngulaire"));
		}
		
		if (typeGeom.equals("cylindre")) {
			Element cylindre = pieceElement.getChild("Cylindre");
			
			//Limites MINX
			limites[0] = -Double.parseDouble(cylindre
					.getAttributeValue("secteurAngulaire")) / 2.0;
			
			//MINY
			limites[1] = 0;
			
			//Longueur Y
			limites[2] = Double.parseDouble(cylindre.getAttributeValue("longueur"));
			
			//OriginY
			limites[3] = 0;

			//MinR
			limites[4] = Double.parseDouble(cylindre
					.getAttributeValue("diametreExt")) / 2.0;
			
			//Size Theta
			limites[5] = Double.parseDouble(cylindre
					.getAttributeValue("secteurAngulaire"));
		}
		
		if (typeGeom.equals("piquage")) {
			Element piquage = pieceElement.getChild("Piquage");
			
			//Limites MINX
			limites[0] = 0;
			
			//MINY
			limites[1] = 0;
			
			//Longueur Y
			limites[2] = Double.parseDouble(piquage.getAttributeValue("longueurCyl"));
			
			//OriginY
			limites[3] = 0;

			//MinR
			limites[4] = Double.parseDouble(piquage
					.getAttributeValue("diametreExt1")) / 2.0;
			
			//Size Theta
			limites[5] = 360;
		}
		
		if (typeGeom.equals("Soudure")) {
			String soudureConf = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getAttributeValue("typeGeometrie");

			if (soudureConf.equals("longitudinal")) {				
				Element epaisseurDelardage = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("EpaisseurDelardage");	
				Element soudureLongitudinalElement =  pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getChild("GeometrieLongitudinal");						
				
				//Limites MINX
				limites[0] = -Double.parseDouble(soudureLongitudinalElement.getAttributeValue("angleSolide")) / 2.0;
				
				//MINY
				limites[1] = 0;
				
				//Longueur Y
				limites[2] = Double.parseDouble(soudureLongitudinalElement
						.getAttributeValue("longueur"));
				
				//OriginY
				limites[3] = 0;

				//MinR
				limites[4] = Double.parseDouble(soudureLongitudinalElement
						.getAttributeValue("rayonInt"));
				
				// As in updateOffsetPiece, the minimum radius is the inner radius plus either the
				// identical thickness or thickness A.
				if (epaisseurDelardage.getAttributeValue(
				"symetrieEpaisseur").equals("Identiques")) {
					Element epaisseurIdentique = epaisseurDelardage
							.getChild("EpaisseursIdentiques");
					limites[4] += Double.parseDouble(
							epaisseurIdentique.getAttributeValue("epaisseur"));
				} else {
					Element epaisseurNonIdentique = epaisseurDelardage.getChild("EpaisseurNonIdentiques");
					limites[4] += Double.parseDouble(
							epaisseurNonIdentique
									.getAttributeValue("epaisseurA"));
				}
				
				//Size Theta
				limites[5] =Double.parseDouble(soudureLongitudinalElement.getAttributeValue("angleSolide"));
			}
			
			if (soudureConf.equals("courbe")) {
				Element epaisseurDelardage = pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("EpaisseurDelardage");	
				Element soudureCourbeElement =  pieceElement.getChild("Soudure").getChild("SoudureBAB").getChild("ConfigurationSoudure").getChild("GeometrieCourbe");						
				
				//Limites MINX
				limites[0] = -Double.parseDouble(soudureCourbeElement.getAttributeValue("angleSolide")) / 2.0;
				
				//MINY
				limites[1] = -Double.parseDouble(soudureCourbeElement
						.getAttributeValue("lengthLeft"));
				
				//Longueur Y
				limites[2] =Double.parseDouble(soudureCourbeElement.getAttributeValue("lengthLeft"));
				
				//OriginY
				limites[3] = Double.parseDouble(soudureCourbeElement.getAttributeValue("lengthRight"));

				//MinR
				limites[4] = Double.parseDouble(soudureCourbeElement
						.getAttributeValue("rayonInt"));
				
				if (epaisseurDelardage.getAttributeValue(
				"symetrieEpaisseur").equals("Identiques")) {
					Element epaisseurIdentique = epaisseurDelardage
							.getChild("EpaisseursIdentiques");
					limites[4] += 
						Double.parseDouble(
								epaisseurIdentique.getAttributeValue("epaisseur"));
				} else {
					Element epaisseurNonIdentique = epaisseurDelardage.getChild("EpaisseurNonIdentiques");
					limites[4] += 
						Double.parseDouble(
								epaisseurNonIdentique
										.getAttributeValue("epaisseurA"));
				}
				
				//Size Theta
				limites[5] =Double.parseDouble(soudureCourbeElement.getAttributeValue("angleSolide"));
			}
		}
		return limites;
	}
	
	
	/**
	 * Mutable probe frame held in memory; it replaces or stands in for the XML-backed RepereSonde
	 * on a burst, and updateOffsetSonde casts a burst's frame to this type.
	 */
	public static class RepereSondeCoherency implements
			IM2kData.IRafale.IRepereSonde {

		private double rotation;
		private double offsetScanningRef;
		private double offsetIncrementRef;
		private double offsetZRef;

		public void setRotation(double rotation) {
			this.rotation = rotation;
		}
	
		public void setOffsetScanningRef(double offsetScanningRef) {
			this.offsetScanningRef = offsetScanningRef;
		}
	
		public void setOffsetIncrementRef(double offsetIncrementRef) {
			this.offsetIncrementRef = offsetIncrementRef;
		}
		public void setOffsetZRef(double offsetZRef) {
			this.offsetZRef = offsetZRef;
		}
		
		@Override
		public double getRotation() {
			return this.rotation;		
		}
		@Override
		public double getOffsetScanningRef() {
			return this.offsetScanningRef;		
		}
		@Override
		public double getOffsetIncrementRef() {
			return this.offsetIncrementRef;		
		}
		@Override
		public double getOffsetZRef() {
			return this.offsetZRef;		
		}

	}
	
	/**
	 * Platine frame with public fields as well as setters, so values can also be written directly
	 * without the setters.
	 */
	public static class ReperePlatineCoherency
	implements
		IM2kData.IControle.IReperePlatine {
		
		public double offsetScanning;
		public double offsetIncrement;
		
		@Override
		public double getOffsetScanning() {
			return offsetScanning;
		}

		public void setOffsetIncrement(double offsetIncrement) {
			this.offsetIncrement = offsetIncrement;
		}

		@Override
		public double getOffsetIncrement() {
			return offsetIncrement;
		}

		public void setOffsetScanning(double offsetScanning) {
			this.offsetScanning = offsetScanning;
		}
		
	}
	
	/**
	 * Piece frame computed by updateOffsetPiece; typeOrigine and typeCoord use the same ordinals
	 * as the TypeOrigine and TypeCoord enums of the XML-backed ReperePiece, and coeffXDefault and
	 * coeffYDefault are set to 1 or -1 in every branch that sets them.
	 */
	public static class ReperePieceCoherency
	implements
		IM2kData.IControle.IReperePiece {

		private int typeOrigine;
		private int typeCoord;
		private double offsetX;
		private double offsetY;
		private double offsetZ;
		private double rayonPiece;
		private double offsetR;
		private double offsetTheta;
		private boolean reverseX;
		private boolean reverseY;
		private int coeffXDefault;
		private int coeffYDefault;
		
	@Override
	public double getOffsetR() {
		return offsetR;
	}

	public void setOffsetTheta(double offsetTheta) {
		this.offsetTheta = offsetTheta;
	}

	@Override
	public double getOffsetTheta() {
		return offsetTheta;
	}

	public void setOffsetR(double offsetR) {
		this.offsetR = offsetR;
	}
	public void setTypeOrigine(int typeOrigine) {
		this.typeOrigine = typeOrigine;
	}

	@Override
	public int getCoeffXDefault() {
		return coeffXDefault;
	}

	@Override
	public int getCoeffYDefault() {
		return coeffYDefault;
	}

	@Override
	public boolean getReverseX() {
		return reverseX;
	}

	@Override
	public boolean getReverseY() {
		return reverseY;
	}

	public void setReverseY(boolean reverseY) {
		this.reverseY = reverseY;
	}

	public void setReverseX(boolean reverseX) {
		this.reverseX = reverseX;
	}

	public void setCoeffYDefault(int coeffYDefault) {
		this.coeffYDefault = coeffYDefault;
	}
	public void setCoeffXDefault(int coeffXDefault) {
		this.coeffXDefault = coeffXDefault;
	}
	
	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}
	
	public void setOffsetZ(double offsetZ) {
		this.offsetZ = offsetZ;
	}

	@Override
	public int getTypeOrigine() {
		return typeOrigine;
	}

	@Override
	public double getOffsetX() {
		return offsetX;
	}

	@Override
	public double getOffsetY() {
		return offsetY;
	}

	@Override
	public double getOffsetZ() {
		return offsetZ;
	}

	@Override
	public double getRayonPiece() {
		return rayonPiece;
	}

	public void setRayonPiece(double rayonPiece) {
		this.rayonPiece = rayonPiece;
	}
	@Override
	public int getTypeCoord() {
		return this.typeCoord;
	}

	public void setTypeCoord(int typeCoord) {
		this.typeCoord = typeCoord;
	}
	}

	// -- Fields ---------------------
	private final Element root;
	/**
	 * These four parts are the same objects build passes to the coherency pass, so its changes
	 * show through the getters.
	 */
	private final IParametresMecanique parametresMecanique;
	private final IAcquisition acquisition;
	private final IControle controle;
	private final List<IRafale> rafales;

	// -- Constructors
	// ---------------------------------------
	public M2kData(Element root, IParametresMecanique parametresMecanique,
			IAcquisition acquisition, IControle controle,
			List<IRafale> listRafale) {
		// The root is kept so header attributes such as versionAcquire and numAppareil are read
		// lazily from it.
		this.root = root;
		this.parametresMecanique = parametresMecanique;
		this.acquisition = acquisition;
		this.controle = controle;
		this.rafales = listRafale;
	}

	// -- Getters ---------------------
	public String getVersionAcquire() {
		return this.root.getAttributeValue("versionAcquire");
	}

	public String getDateAcquis() {
		return this.root.getAttributeValue("dateAcquis");

	}

	public int getNumAppareil() {
		return Integer.parseInt(this.root.getAttributeValue("numAppareil"));
	}

	public int getTypeAppareil() {
		return Integer.parseInt(this.root.getAttributeValue("typeAppareil"));

	}

	public String getVersionStr() {
		return this.root.getAttributeValue("versionStr");
	}
	
	/**
	 * Each call builds a new array, but its elements are the shared burst objects, so changes to a
	 * burst are visible everywhere.
	 */
	public IRafale[] getRafales() {
		return rafales.toArray(new IRafale[rafales.size()]);
	}	
	
	public IRafale getRafales(int index) {
		return rafales.get(index);
	}

	public IAcquisition getAcquisition() {
		return this.acquisition;
	}

	public IParametresMecanique getParametresMecanique() {
		return this.parametresMecanique;
	}

	public IControle getControle() {
		return this.controle;
	}

	/**
	 * Most getters parse an attribute of the Rafale element on every call; only the probe frame
	 * can be replaced, through setRepereSonde.
	 */
	public static class Rafale implements IRafale {

		private final Element root;
		private final IParametresGeneraux parametresGeneraux;
		private IRepereSonde repereSonde;
		private final List<ISequence> sequences;
		private ITFMParam tfmParam;
		private IATFMParam atfmParam;

		// -- Constructors
		// ---------------------------------------
		public static List<IRafale> buildAll(Element rafalesElement) {
			// Handle Rafale
			List<Element> rafalesList = rafalesElement
					.getChildren("Rafale");
			// An element with no Rafale children yields an empty list, and build then runs the
			// coherency loop zero times.
			List<IRafale> listRafale = new ArrayList<IRafale>();
			for (Element rafaleElem : rafalesList) {
				listRafale.add(build(rafaleElem));
			}
			return listRafale;
		}

		/**
		 * Requires a ParametresGeneraux child; RepereSonde is optional and gives a null frame,
		 * which updateOffsetSonde later fills.
		 */
		public static IRafale build(Element rafaleElem) {
			// Handle Parametres Generaux
			IParametresGeneraux parametresGeneraux = ParametresGeneraux
					.build(rafaleElem.getChild("ParametresGeneraux"));

			// Handle Repere Sonde
			IRepereSonde repereSonde = RepereSonde.build(rafaleElem
					.getChild("RepereSonde"));

			// Handle sequences
			List<ISequence> listSequences = Sequence.buildAll(rafaleElem);

			// Create Data structure
			IRafale rafale = new Rafale(rafaleElem, parametresGeneraux,
					repereSonde, listSequences);

			return rafale;
		}

		// -- Constructors
		// ---------------------------------------	
		public Rafale(Element root, 
				IParametresGeneraux parametresGeneraux, 
				IRepereSonde repereSonde,
				List<ISequence> sequences) {
			this.root = root;
			this.parametresGeneraux = parametresGeneraux;
			this.repereSonde = repereSonde;
			this.sequences = sequences;
		}

		// -- Getters --------------
		public int getIndex() {
			// getIndex reads the index attribute, which can differ from the list position used to
			// pick config files.
			return Integer.parseInt(this.root.getAttributeValue("index"));
		}

		public IParametresGeneraux getParametresGeneraux() {
			return this.parametresGeneraux;
		}

		public void setRepereSonde(IRepereSonde repereSonde) {
			this.repereSonde = repereSonde;
		}

		public IRepereSonde getRepereSonde() {
			return this.repereSonde;
		}

		public int getIndiceMechanicalElectronicScanning() {
			return Integer.parseInt(this.root
					.getAttributeValue("indiceMechanicalElectronicScanning"));
		}

		public int getSequencesLength() {
			return this.sequences.size();
		}

		public ISequence getSequences(int i) {
			return this.sequences.get(i);
		}
		public ISequence[] getSequences() {
			return this.sequences.toArray(new ISequence[this.sequences.size()]);
		}

		public double getOffsetDisplayAscan() {
			return Double.parseDouble(this.root
					.getAttributeValue("offsetDisplayAscan"));
		}

		public double getProbePositionX() {
			return Double.parseDouble(this.root
					.getAttributeValue("probePositionX"));
		}

		public double getProbePositionY() {
			return Double.parseDouble(this.root
					.getAttributeValue("probePositionY"));
		}

		public double getProbePositionZ() {
			return Double.parseDouble(this.root
					.getAttributeValue("probePositionZ"));
		}

		public double getOffsetCartoColonne() {
			return Double.parseDouble(this.root
					.getAttributeValue("offsetCartoColonne"));
		}

		public double getOffsetCartoLigne() {
			return Double.parseDouble(this.root
					.getAttributeValue("offsetCartoLigne"));
		}

		/**
		 * Parsed on first request and cached; when the element is absent null is returned and the
		 * lookup is repeated on the next call.
		 */
		public ITFMParam getTFMParam() {
			if(this.tfmParam == null){
				Element tfmParamElement = this.root
						.getChild("TFMParam");
				if (tfmParamElement != null) {
					this.tfmParam = new TFMParam(tfmParamElement);				
				} 			
			}
			return this.tfmParam;
		}
		
		public IATFMParam getATFMParam() {
			if(this.atfmParam == null){
				Element aTFMParamElement = this.root.getChild("ATFMParam");
				if (aTFMParamElement != null) {
					this.atfmParam = new ATFMParam(aTFMParamElement);
				}
			}
			return this.atfmParam;
		}
		
		/**
		 * Sums shot counts over all sequences: sequences of 4, 4 and 2 shots give 10.
		 */
		public int getNbTirsTotal() {
			int tirsTotal = 0;		
			for(int i=0; i<getSequencesLength(); i++){
				ISequence currentSequence = getSequences(i);
				tirsTotal += currentSequence.getTirsLength();			
			}
			return tirsTotal;
		}
		
		public double getTofdProbesSpacingTheorical() {
			return Double.parseDouble(this.root
					.getAttributeValue("tofdProbesSpacingTheorical"));
		}
		
		public double getTofdTofw() {
			return Double.parseDouble(this.root
					.getAttributeValue("tofdTofw"));
		}

		public static class TFMParam implements ITFMParam {

			private final Element root;
			
			public TFMParam(Element root) {
				this.root = root;		
			}
			
			@Override
			public double getZoneMaxX() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMaxX"));
			}

			@Override
			public double getZoneMinX() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMinX"));
			}

			@Override
			public double getZoneMaxY() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMaxY"));
			}
			
			@Override
			public double getZoneMinY() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMinY"));
			}
			
			@Override
			public int getZoneWidthPt() {
				return Integer.parseInt(this.root.getAttributeValue("zoneWidthPt"));
			}
			
			@Override
			public int getZoneHeightPt() {
				return Integer.parseInt(this.root.getAttributeValue("zoneHeightPt"));
			}

			@Override
			public float getAmplitudeRangeMin() {
				return Float.parseFloat(this.root.getAttributeValue("amplitudeRangeMin"));
			}

			@Override
			public float getAmplitudeRangeMax() {
				return Float.parseFloat(this.root.getAttributeValue("amplitudeRangeMax"));
			}			
		}
		
		public static class ATFMParam implements IATFMParam {

			private final Element root;
			
			public ATFMParam(Element root) {
				this.root = root;		
			}
			
			@Override
			public double getZoneMaxX() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMaxX"));
			}

			@Override
			public double getZoneMinX() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMinX"));
			}

			@Override
			public double getZoneMaxY() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMaxY"));
			}
			
			@Override
			public double getZoneMinY() {
				return Double.parseDouble(this.root.getAttributeValue("zoneMinY"));
			}
			
			@Override
			public int getZoneWidthPt() {
				return Integer.parseInt(this.root.getAttributeValue("zoneWidthPt"));
			}
			
			@Override
			public int getZoneHeightPt() {
				return Integer.parseInt(this.root.getAttributeValue("zoneHeightPt"));
			}

			@Override
			public float getAmplitudeRangeMin() {
				return Float.parseFloat(this.root.getAttributeValue("amplitudeRangeMin"));
			}

			@Override
			public float getAmplitudeRangeMax() {
				return Float.parseFloat(this.root.getAttributeValue("amplitudeRangeMax"));
			}			
		}
		
		public static class Sequence implements ISequence {

			private final Element root;
			private final List<ITir> tirs;

			// -- Constructors
			// ---------------------------------------
			public static List<ISequence> buildAll(Element rafaleElem) {
				List<Element> sequencesList = rafaleElem
						.getChildren("Sequence");
				List<ISequence> listSequences = new ArrayList<ISequence>();
				for (Element sequenceElement : sequencesList) {
					ISequence sequence = build(sequenceElement);
					listSequences.add(sequence);
				}
				return listSequences;
			}

			public static ISequence build(Element sequenceElement) {
				List<ITir> tirs = Tir.buildAll(sequenceElement);
				ISequence sequence = new Sequence(sequenceElement, tirs);
				return sequence;
			}

			// -- Constructors
			// ---------------------------------------
			public Sequence(Element root, List<ITir> tirs) {
				this.root = root;
				this.tirs = tirs;
			}

			// -- Getters --------------
			public int getTirsLength() {
				return tirs.size();
			}

			public ITir getTirs(int i) {
				return this.tirs.get(i);
			}
			public ITir[] getTirs() {
				return this.tirs.toArray(new ITir[this.tirs.size()]);
			}
			
			/**
			 * Unlike most model types, a shot parses its channel, delay and path arrays once at
			 * build time; the path arrays sit in public fields and are shifted in place by the
			 * coherency pass.
			 */
			public static class Tir implements ITir {

				private final Element root;
				private final int[] voieEmissions;
				private final double[] retardEmissions;
				private final int[] voieReceptions;
				private final int nbVoieReceptions;
				private final double[] retardReceptions;
				public double[] getPathLXRebonds;
				public double[] getPathLXs;
				public double[] getPathLYs;
				public double[] getPathLZs;
				public double[] getPathLTs;
				public double[] getPathLYRebonds;
				public double[] getPathLZRebonds;
				public double[] getPathLTRebonds;
				public double[] getPathTXRebonds;
				public double[] getPathTXs;
				public double[] getPathTYs;
				public double[] getPathTZs;
				public double[] getPathTTs;
				public double[] getPathTYRebonds;
				public double[] getPathTZRebonds;
				public double[] getPathTTRebonds;

				// -- Constructors
				// ---------------------------------------
				public static List<ITir> buildAll(Element sequenceElement) {
					List<Element> tirsList = sequenceElement.getChildren("Tir");
					List<ITir> listTirs = new ArrayList<ITir>();
					for (Element tirElem : tirsList) {
						ITir tir = build(tirElem);
						listTirs.add(tir);
					}
					return listTirs;
				}

				public static ITir build(Element tirElem) {
					// Handle Emission
					Element emissionElement = tirElem.getChild("Emission");
					Element receptionElement = tirElem.getChild("Reception");
			
					// An absent voieEmission or retardEmission attribute gives an empty array
					// rather than null; nbVoiesReception is required and throws
					// NumberFormatException when absent.
					int[] voieEms = parseTabI(emissionElement 
							.getAttributeValue("voieEmission"));
					double[] retardEms = parseTabD(emissionElement 
							.getAttributeValue("retardEmission"));
			
					int[] voieRecep = parseTabI(receptionElement
							.getAttributeValue("voieReception"));
					int nbVoiesRecep = Integer
							.parseInt(receptionElement
									.getAttributeValue("nbVoiesReception"));
					double[] retardRecep = parseTabD(receptionElement 
							.getAttributeValue("retardReception"));						
			
					double[] getPathLXRebond, getPathLX, getPathLY, getPathLZ, getPathLT, getPathLYRebond, getPathLZRebond, getPathLTRebond,
					getPathTXRebond, getPathTX, getPathTY, getPathTZ, getPathTT, getPathTYRebond, getPathTZRebond, getPathTTRebond;
					
					// With a TrajetSonde child the sixteen arrays use pathLX-style names;
					// otherwise they come from Reception attributes, where pathX to pathT fill the
					// L arrays without bounce, AvecRebond_L the L bounce arrays, SansRebond_T and
					// AvecRebond_T the T arrays.
					Element trajetSonde =  receptionElement.getChild("TrajetSonde");					
					if (trajetSonde!=null) {
						getPathLXRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathLXRebond"));
						getPathLX = parseRayPathTabD(trajetSonde .getAttributeValue("pathLX"));
						getPathLY = parseRayPathTabD(trajetSonde .getAttributeValue("pathLY"));
						getPathLZ = parseRayPathTabD(trajetSonde .getAttributeValue("pathLZ"));
						getPathLT = parseRayPathTabD(trajetSonde .getAttributeValue("pathLT"));
						getPathLYRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathLYRebond"));
						getPathLZRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathLZRebond"));
						getPathLTRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathLTRebond"));
						getPathTXRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathTXRebond"));
						getPathTX = parseRayPathTabD(trajetSonde .getAttributeValue("pathTX"));
						getPathTY = parseRayPathTabD(trajetSonde .getAttributeValue("pathTY"));
						getPathTZ = parseRayPathTabD(trajetSonde .getAttributeValue("pathTZ"));
						getPathTT = parseRayPathTabD(trajetSonde .getAttributeValue("pathTT"));
						getPathTYRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathTYRebond"));
						getPathTZRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathTZRebond"));
						getPathTTRebond = parseRayPathTabD(trajetSonde .getAttributeValue("pathTTRebond"));
					} else {
						getPathLX = parseRayPathTabD(receptionElement .getAttributeValue("pathX"));
						getPathLY = parseRayPathTabD(receptionElement .getAttributeValue("pathY"));
						getPathLZ = parseRayPathTabD(receptionElement .getAttributeValue("pathZ"));
						getPathLT = parseRayPathTabD(receptionElement .getAttributeValue("pathT"));
						getPathLXRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathXAvecRebond_L"));
						getPathLYRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathYAvecRebond_L"));
						getPathLZRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathZAvecRebond_L"));
						getPathLTRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathTAvecRebond_L"));
						getPathTX = parseRayPathTabD(receptionElement .getAttributeValue("pathXSansRebond_T"));
						getPathTY = parseRayPathTabD(receptionElement .getAttributeValue("pathYSansRebond_T"));
						getPathTZ = parseRayPathTabD(receptionElement .getAttributeValue("pathZSansRebond_T"));
						getPathTT = parseRayPathTabD(receptionElement .getAttributeValue("pathTSansRebond_T"));
						getPathTXRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathXAvecRebond_T"));
						getPathTYRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathYAvecRebond_T"));
						getPathTZRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathZAvecRebond_T"));
						getPathTTRebond = parseRayPathTabD(receptionElement .getAttributeValue("pathTAvecRebond_T"));
					}
					// Argument order puts each X bounce array before the X, Y, Z and T arrays; the
					// constructor parameters follow the same order, so a swap here would silently
					// mix paths.
					ITir tir = new Tir(tirElem, voieEms, retardEms, voieRecep,
							nbVoiesRecep, retardRecep, 
							getPathLXRebond, getPathLX, getPathLY, getPathLZ, getPathLT, getPathLYRebond, getPathLZRebond, getPathLTRebond,
							getPathTXRebond, getPathTX, getPathTY, getPathTZ, getPathTT, getPathTYRebond, getPathTZRebond, getPathTTRebond);
					return tir;
				}

				// -- Constructors
				// ---------------------------------------
				public Tir(Element root, int[] voieEms, double[] retardEms,
						int[] voieRecep, int nbVoiesRecep, double[] retardRecep,
						double[] getPathLXRebond, double[] getPathLX, double[] getPathLY, double[] getPathLZ, double[] getPathLT, double[] getPathLYRebond, double[] getPathLZRebond, double[] getPathLTRebond,
						double[] getPathTXRebond, double[] getPathTX, double[] getPathTY, double[] getPathTZ, double[] getPathTT, double[] getPathTYRebond, double[] getPathTZRebond, double[] getPathTTRebond) {

					this.root = root;
					voieEmissions = voieEms;
					retardEmissions = retardEms;
					voieReceptions = voieRecep;
					nbVoieReceptions = nbVoiesRecep;
					retardReceptions = retardRecep;
					this.getPathLXRebonds = getPathLXRebond;
					this.getPathLXs = getPathLX;
					this.getPathLYs = getPathLY;
					this.getPathLZs = getPathLZ;
					this.getPathLTs = getPathLT;
					this.getPathLYRebonds = getPathLYRebond;
					this.getPathLZRebonds = getPathLZRebond;
					this.getPathLTRebonds = getPathLTRebond;
					this.getPathTXRebonds = getPathTXRebond;
					this.getPathTXs = getPathTX;
					this.getPathTYs = getPathTY;
					this.getPathTZs = getPathTZ;
					this.getPathTTs = getPathTT;
					this.getPathTYRebonds= getPathTYRebond;
					this.getPathTZRebonds= getPathTZRebond;
					this.getPathTTRebonds= getPathTTRebond;
				}

				// -- Getters --------------
				public int[] getVoieEmissions() {
					return voieEmissions;
				}
				
				public int getVoieEmissions(int i) {
					return voieEmissions[i];
				}

				public int[] getVoieReceptions() {
					return voieReceptions;
				}

				public int getNbVoiesReception() {
					return nbVoieReceptions;
				}

				public double[] getRetardEmissions() {
					return retardEmissions;
				}
				
				public double[] getRetardReceptions() {
					return this.retardReceptions;
				}

				public double[] getPathLXRebonds() {
					return this.getPathLXRebonds;
				}

				public double[] getPathLXs() {
					return this.getPathLXs;
				}

				public double[] getPathLYs() {
					return this.getPathLYs;
				}

				public double[] getPathLZs() {
					return this.getPathLZs;
				}

				public double[] getPathLTs() {
					return this.getPathLTs;
				}

				public double[] getPathLYRebonds() {
					return this.getPathLYRebonds;
				}

				public double[] getPathLZRebonds() {
					return this.getPathLZRebonds;
				}

				public double[] getPathLTRebonds() {
					return this.getPathLTRebonds;
				}

				public double[] getPathTXRebonds() {
					return this.getPathTXRebonds;
				}

				public double[] getPathTXs() {
					return this.getPathTXs;
				}

				public double[] getPathTYs() {
					return this.getPathTYs;
				}

				public double[] getPathTZs() {
					return this.getPathTZs;
				}

				public double[] getPathTTs() {
					return this.getPathTTs;
				}

				public double[] getPathTYRebonds() {
					return this.getPathTYRebonds;
				}

				public double[] getPathTZRebonds() {
					return this.getPathTZRebonds;
				}

				public double[] getPathTTRebonds() {
					return getPathTTRebonds;
				}
			}
		}

		/**
		 * Reads its four values from attributes on every call; build returns null for an absent
		 * element so callers can tell that no frame was stored.
		 */
		public static class RepereSonde implements IRepereSonde {

			public final Element root;

			// -- Constructors
			// ---------------------------------------
			public static IRepereSonde build(Element repereSondeElement) {
				if (repereSondeElement == null)
					return null;
				return new RepereSonde(repereSondeElement);
			}

			// -- Constructors
			// ---------------------------------------
			public RepereSonde(Element root) {
				this.root = root;
			}

			// -- Getters --------------
			public double getRotation() {
				return Double.parseDouble(this.root
						.getAttributeValue("rotation"));
			}

			public double getOffsetScanningRef() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetScanningRef"));
			}

			public double getOffsetIncrementRef() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetIncrementRef"));
			}

			public double getOffsetZRef() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetZRef"));
			}
		}

		public static class ParametresGeneraux implements IParametresGeneraux {

			private final Element root;
			public final List<IPorte> portes;

			// -- Constructors
			// ---------------------------------------
			public static IParametresGeneraux build(
					Element parametresGenerauxElement) {
				// Requires a DefPortes child; gates are kept in document order, and none means an
				// empty gate array.
				List<Element> portesList = parametresGenerauxElement.getChild(
						"DefPortes").getChildren("Porte");
				List<IPorte> listPortes = new ArrayList<IPorte>();
				for (Element porteElement : portesList) {
					IPorte porte = Porte.build(porteElement);
					listPortes.add(porte);
				}
				IParametresGeneraux parametresGeneraux = new ParametresGeneraux(
						parametresGenerauxElement, listPortes);

				return parametresGeneraux;
			}

			// -- Constructors
			// ---------------------------------------
			public ParametresGeneraux(Element root, List<IPorte> listPortes) {
				this.root = root;
				portes = listPortes;
			}

			// -- Getters --------------
			@Override
			public double getGainBalayage() {
				return Double.parseDouble(this.root
						.getAttributeValue("gainBalayage"));
			}

			@Override
			public double getGainNumerique() {
				return Double.parseDouble(this.root
						.getAttributeValue("gainNumerique"));
			}

			@Override
			public int getTypeReglage() {
				return Integer.parseInt(this.root
						.getAttributeValue("typeReglage"));
			}

			@Override
			public double getTensionEmmission() {
				return Double.parseDouble(this.root
						.getAttributeValue("tensionEmmission"));
			}

			@Override
			public double getLargeurPulse() {
				return Double.parseDouble(this.root
						.getAttributeValue("largeurPulse"));
			}

			@Override
			public double getRetardNumerisation() {
				return Double.parseDouble(this.root
						.getAttributeValue("retardNumerisation"));
			}

			@Override
			public double getLongueurNumerisation() {
				return Double.parseDouble(this.root
						.getAttributeValue("longueurNumerisation"));
			}

			@Override
			public double getFrequenceNumReelle() {
				return Double.parseDouble(this.root
						.getAttributeValue("frequenceNumReelle"));
			}

			@Override
			public boolean getModeEnveloppe() {
				return Boolean.parseBoolean(this.root
						.getAttributeValue("modeEnveloppe"));
			}

			@Override
			public boolean getModeRedresse() {
				return Boolean.parseBoolean(this.root
						.getAttributeValue("modeRedresse"));
			}

			@Override
			public IPorte[] getPortes() {
				return this.portes.toArray(new IPorte[this.portes.size()]);
			}
		
			@Override
			public boolean getCompressionActif() {
				return Boolean.parseBoolean(this.root.getAttributeValue("compressionActif"));
			}

			@Override
			public int getTauxRedresse() {
				return Integer.parseInt(this.root.getAttributeValue("tauxRedresse"));
			}

			@Override
			public double getHauteurCouplant() {
				return Double.parseDouble(this.root.getAttributeValue("hauteurCouplant"));
			}

			@Override
			public boolean getWaveSelectedL() {
				return Boolean.parseBoolean(
						this.root
							.getChild("UsSpeed")
							.getAttributeValue("waveSelectedL"));
			}

		}

		/**
		 * Gate arrays are parsed once at build and indexed without a range check, so an id beyond
		 * the parsed count throws ArrayIndexOutOfBoundsException.
		 */
		public static class Porte implements IParametresGeneraux.IPorte {

			public final Element root;
			public final double[] debuts;
			public final double[] largeurs;
			public final double[] hauteurs;
			public final boolean[] distanceModeHRs;

			// -- Constructors
			// ---------------------------------------
			public static IParametresGeneraux.IPorte build(Element porteElement) {
				double[] debuts = parseTabD(porteElement
						.getAttributeValue("debut"));
				double[] largeurs = parseTabD(porteElement
						.getAttributeValue("largeur"));
				double[] hauteurs = parseTabD(porteElement
						.getAttributeValue("hauteur"));
				boolean[] distanceModeHRs = parseTabB(porteElement
						.getAttributeValue("distanceModeHR"));

				IParametresGeneraux.IPorte porte = new Porte(porteElement, debuts, largeurs, hauteurs,
						distanceModeHRs);
				return porte;
			}

			// -- Constructors
			// ---------------------------------------
			public Porte(Element root, double[] debuts, double[] largeurs,
					double[] hauteurs, boolean[] distanceModeHRs ) {
				this.root = root;
				this.debuts = debuts;
				this.largeurs = largeurs;
				this.hauteurs = hauteurs;
				this.distanceModeHRs = distanceModeHRs; 
			}

			// -- Getters --------------
			public int getSynchroStart() {
				return Integer.parseInt(this.root.getAttributeValue("synchroStart"));
			}

			public int getMode() {
				return Integer.parseInt(this.root.getAttributeValue("mode"));
			}

			public String getNom() {
				return this.root.getAttributeValue("nom");
			}

			public double getHauteurs(int id) {
				return this.hauteurs[id];
			}

			public double getDebuts(int id) {
				return this.debuts[id];
			}

			public double getLargeurs(int id) {
				return this.largeurs[id];
			}
			
			public boolean getSaveAD() {
				return Boolean.parseBoolean(this.root.getAttributeValue("saveAD"));
			}
			
			public boolean getSaveAscan() {
				return Boolean.parseBoolean(this.root.getAttributeValue("saveAscan"));
			}
			
			public int getIndex() {
				return Integer.parseInt(this.root.getAttributeValue("index"));
			}
			
			public boolean getSaveVoiesElem() {
				return Boolean.parseBoolean(this.root.getAttributeValue("saveVoiesElem"));
			}
			
			public int getNbEcho() {
				return Integer.parseInt(this.root.getAttributeValue("nbEcho"));
			}
			
			public boolean getSaveTfm() {
				return Boolean.parseBoolean(this.root.getAttributeValue("saveTfm"));
			}

			@Override
			public int getDistanceModeHRsLength() {
				return this.distanceModeHRs.length;
			}

			@Override
			public boolean getDistanceModeHRs(int i) {
				return this.distanceModeHRs[i];
			}
		}
	}

	/**
	 * Trajectories and coders are kept in document order; getTrajectoires takes a 0-based list
	 * position, which updateOffsetSonde feeds from the scenario's trajectory numbers.
	 */
	public static class ParametresMecanique implements IParametresMecanique {

		private final List<ITrajectoire> trajectoires;
		private final List<ICoder> coders;
		private final Element root;

		// -- Constructors
		// ---------------------------------------
		public static IParametresMecanique build(Element mecaniqueElement) {
			List<Element> trajectoiresList = mecaniqueElement
					.getChildren("Trajectoire");
			List<Element> codersList = mecaniqueElement.getChildren("Coder");
			List<ITrajectoire> trajectoires = new ArrayList<IParametresMecanique.ITrajectoire>();
			for (Element element : trajectoiresList) {
				trajectoires .add(new Trajectoire(element));
			}
			List<ICoder> coders = new ArrayList<IParametresMecanique.ICoder>();
			for (Element element : codersList) {
				coders.add(new Coder(element));
			}
			return new ParametresMecanique(mecaniqueElement, trajectoires,
					coders);
		}

		// -- Constructors
		// ---------------------------------------
		public ParametresMecanique(Element root,
				List<ITrajectoire> trajectoires, List<ICoder> coders) {
			this.root = root;
			this.trajectoires = trajectoires;
			this.coders = coders;
		}

		public int getCodersLength() {
			return this.coders.size();
		}

		public ITrajectoire getTrajectoires(int i) {
			return this.trajectoires.get(i);
		}

		public String getRobotDescription() {
			return this.root.getAttributeValue("robotDescription");
		}

		public static class Trajectoire implements ITrajectoire {
			private final Element root;

			// -- Constructors
			// ---------------------------------------
			public Trajectoire(Element root) {
				this.root = root;
			}

			public String getAxe() {
				return this.root.getAttributeValue("axe");
			}

			public double getFin() {
				return Double.parseDouble(this.root
						.getAttributeValue("fin"));
			}

			public double getDebut() {
				return Double.parseDouble(this.root
						.getAttributeValue("debut"));
			}

			public double getPas() {
				return Double.parseDouble(this.root
						.getAttributeValue("pas"));
			}
		}

		public static class Coder implements ICoder {
			private final Element root;

			// -- Constructors
			// ---------------------------------------
			public Coder(Element root) {
				this.root = root;
			}

			// -- Getters --------------
			public String getName() {
				return this.root.getAttributeValue("name");
			}

			public double getResolution() {
				return Double.parseDouble(this.root
						.getAttributeValue("resolution"));
			}
		}

		public ICoder[] getCoders() {
			return this.coders.toArray(new ICoder[this.coders.size()]);
		}
	}

	public static class Acquisition implements IAcquisition {

		private final Element root;
		private final Element eleScenario;
		private final Element eleResAcq;
		private int deviceType;
		private int nbVoies;
		private int deviceSerial;

		/**
		 * Scenario and ResultatAcquisition are looked up once; getTrajPrimaire and the offset
		 * getters dereference them, so a missing child throws NullPointerException only when those
		 * getters are called.
		 */
		public static Acquisition build(Element root) {
			Element eleScenario = root.getChild("Scenario");
			Element eleResAcq = root.getChild("ResultatAcquisition");
			return new Acquisition(root, eleScenario, eleResAcq);
		}

		public Acquisition(Element root, Element eleScenario, Element eleResAcq) {
			this.root = root;
			this.eleScenario = eleScenario;
			this.eleResAcq = eleResAcq;
			// Each device attribute is optional and leaves its field at 0 when absent; build later
			// overwrites all three through the setters when the coherency pass runs.
			String dTypeStr = this.root.getAttributeValue("deviceType");
			if (dTypeStr != null){
				this.deviceType = Integer.parseInt(dTypeStr);
			}
			String dNbVoiesStr = this.root.getAttributeValue("deviceNbVoies");
			if (dNbVoiesStr != null){
				this.nbVoies = Integer.parseInt(dNbVoiesStr);
			}
			String dSerialStr = this.root.getAttributeValue("deviceSerial");
			if (dSerialStr != null){
				this.deviceSerial = Integer.parseInt(dSerialStr);
			}
		}

		public int getTrajPrimaire() {
			return Integer.parseInt(eleScenario.getAttributeValue("trajPrimaire"));
		}

		public int getTrajSecondaire() {
			return Integer.parseInt(eleScenario
					.getAttributeValue("trajSecondaire"));
		}

		public boolean getHasTrajSecondaire() {
			return Boolean.parseBoolean(eleScenario
					.getAttributeValue("hasTrajSecondaire"));
		}

		@Override
		public int getDeviceSerial() {
			return deviceSerial;
		}

		public void setDeviceSerial(int deviceSerial) {
			this.deviceSerial = deviceSerial;
		}

		public void setDeviceType(int deviceType) {
			this.deviceType = deviceType;
		}

		@Override
		public int getDeviceType() {
			return deviceType;
		}

		@Override
		public int getDeviceNbVoies() {
			return nbVoies;
		}

		public void setNbVoies(int nbVoies) {
			this.nbVoies = nbVoies;
		}
		
		@Override
		public double getOffsetColonne() {
			return Double.parseDouble(this.eleResAcq
					.getAttributeValue("offsetColonne"));
		}

		@Override
		public double getOffsetLigne() {
			return Double.parseDouble(this.eleResAcq
					.getAttributeValue("offsetLigne"));
		}

	}

	/**
	 * scanningOrientation holds the ordinal of ScOrientation; a missing attribute becomes
	 * AXE_UNDEF, which is 0.
	 */
	public static class Controle implements IControle {

		private final Element root;
		private IReperePlatine reperePlatine;
		private IReperePiece reperePiece;
		public int scanningOrientation;

		public static Controle build(Element controle) {
			// Handle ReperePlatine - ReperePiece
			Element reperePlatine = controle.getChild("ReperePlatine");
			Element reperePiece = controle.getChild("ReperePiece");

			IReperePlatine reperePlatineObject = ReperePlatine
					.build(reperePlatine);
			IReperePiece reperePieceObject = ReperePiece.build(reperePiece);
			String scOr = controle.getAttributeValue("scanningOrientation");
			if(scOr==null) {
				scOr = "AXE_UNDEF";
			}
			// An attribute value that is not one of the enum names makes Enum.valueOf throw
			// IllegalArgumentException.
			ScOrientation enum_ScOrientation = ScOrientation.valueOf(scOr);
			if (enum_ScOrientation == null)
				throw new UnsupportedOperationException(
						"getScanningOrientation");
			int scanningOrientation = enum_ScOrientation.ordinal();

			// Create Data structure
			Controle controleObject = new Controle(controle,
					scanningOrientation, reperePlatineObject, reperePieceObject);
			return controleObject;
		}

		/**
		 * Matching is by exact string, and getDynamicAmplitude returns the ordinal, so "400" gives
		 * 2; an absent or unknown value makes it throw UnsupportedOperationException.
		 */
		public enum DynamicAmplitude {
			v100("100"), v200("200"), v400("400"), v800("800");

			private final String value;

			private DynamicAmplitude(String value) {
				this.value = value;
			}

			public static DynamicAmplitude findDynamicAmplitude(String value) {
				if (value == null)
					return null;

				for (DynamicAmplitude dynamicAmplitude : DynamicAmplitude
						.values()) {
					if (dynamicAmplitude.value.equals(value))
						return dynamicAmplitude;
				}
				return null;
			}
		}

		public IControle.IReperePlatine getReperePlatine() {
			return this.reperePlatine;
		}

		public IControle.IReperePiece getReperePiece() {
			return this.reperePiece;
		}

		public enum ScOrientation {
			AXE_UNDEF, AXE_X, AXE_Y, AXE_THETA
		};

		// -- Constructors
		// ---------------------------------------
		public Controle(Element root, int scanningOrientation,
				IReperePlatine reperePlatine, IReperePiece reperePiece) {
			this.root = root;
			this.reperePlatine = reperePlatine;
			this.reperePiece = reperePiece;
			this.scanningOrientation = scanningOrientation;
		}

		/**
		 * The setters let the coherency pass replace XML-backed frames with computed ones on the
		 * same Controle instance.
		 */
		public void setReperePiece(IReperePiece reperePiece) {
			this.reperePiece = reperePiece;
		}

		public void setReperePlatine(IReperePlatine reperePlatine) {
			this.reperePlatine = reperePlatine;
		}
		
		public void setScanningOrientation(int scanningOrientation) {
			this.scanningOrientation = scanningOrientation;
		}
		
		/**
		 * 1: AXE_X 2: AXE_Y 3: AXE_THETA 0: AXE_UNDEF
		 */
		public int getScanningOrientation() {
			return scanningOrientation;
		}

		/**
		 * Offsets de l'origine de la carto, avec ce numero de coordonnee
		 */
		public int getIndiceMechanicalReferenceColonne() {
			return Integer.parseInt(this.root
					.getAttributeValue("indiceMechanicalReferenceColonne"));
		}

		/**
		 * Offsets de l'origine de la carto, sui la premiere coordonne en valeur
		 * absolue
		 */
		public double getOffsetCartoColonne() {
			return Double.parseDouble(this.root
					.getAttributeValue("offsetCartoColonne"));
		}

		/**
		 * Offsets de l'origine de la carto, sui la coordonnee numero deux en
		 * valeur absolue
		 */
		public double getOffsetCartoLigne() {
			return Double.parseDouble(this.root
					.getAttributeValue("offsetCartoLigne"));
		}

		/**
		 * amplitude dynamique
		 */
		public int getDynamicAmplitude() {
			DynamicAmplitude gain = DynamicAmplitude
					.findDynamicAmplitude(this.root
							.getAttributeValue("dynamicAmplitude"));

			if (gain == null)
				throw new UnsupportedOperationException("getDynamicAmplitude");

			return gain.ordinal();
		}

		/**
		 * Reads offsets from attributes on every call; build returns null for an absent element.
		 */
		public static class ReperePlatine implements IControle.IReperePlatine {

			private final Element root;

			public static IControle.IReperePlatine build(Element reperePlatine) {
				if (reperePlatine == null)
					return null;
				return new ReperePlatine(reperePlatine);
			}

			// -- Constructors
			// ---------------------------------------
			public ReperePlatine(Element root) {
				this.root = root;
			}

			public double getOffsetScanning() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetScanning"));

			}

			public double getOffsetIncrement() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetIncrement"));
			}
		}

		public static class ReperePiece implements IControle.IReperePiece {
			private final Element root;

			public static IControle.IReperePiece build(Element reperePiece) {
				if (reperePiece == null)
					return null;
				return new ReperePiece(reperePiece);
			}

			// -- Constructors
			// ---------------------------------------
			public ReperePiece(Element root) {
				this.root = root;
			}

			public enum TypeOrigine {
				BORDER, BORDER_REVERSE, CENTER, CENTER_REVERSE, CORNER, CORNER_REVERSE, CUSTOM
			}

			/**
			 * typeOrigine de la piece 0 BORDER 1 BORDER REVERSE 2 CENTER 3
			 * CENTER REVERSE 4 CORNER 5 CORNER REVERSE 6 CUSTOM
			 */
			public int getTypeOrigine() {
				// Returns the enum ordinal, so "CORNER" gives 4; an absent attribute makes
				// Enum.valueOf throw NullPointerException and an unknown name throws
				// IllegalArgumentException.
				TypeOrigine enum_TypeOrigine = TypeOrigine.valueOf(this.root
						.getAttributeValue("typeOrigine"));

				if (enum_TypeOrigine == null)
					throw new UnsupportedOperationException("getTypeOrigine");

				return enum_TypeOrigine.ordinal();
			}

			public enum TypeCoord {
				CARTESIEN, CYLINDRIQUE, CYLINDRIQUE_Z
			}

			/**
			 * Ordinals 0, 1 and 2 match the typeCoord values that updateOffsetSonde tests for
			 * cartesian, cylindrical and the third coordinate type.
			 */
			public int getTypeCoord() {
				TypeCoord enum_TypeCoord = TypeCoord.valueOf(this.root
						.getAttributeValue("typeCoord"));

				if (enum_TypeCoord == null)
					throw new UnsupportedOperationException("getTypeCoord");

				return enum_TypeCoord.ordinal();
			}

			public double getOffsetX() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetX"));
			}
			

			public double getOffsetR() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetR"));
			}

			public double getOffsetY() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetY"));
			}

			public double getOffsetZ() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetZ"));
			}

			public double getRayonPiece() {
				return Double.parseDouble(this.root
						.getAttributeValue("rayonPiece"));
			}

			public double getOffsetTheta() {
				return Double.parseDouble(this.root
						.getAttributeValue("offsetTheta"));
			}

			public boolean getReverseX() {
				return Boolean.parseBoolean(this.root
						.getAttributeValue("reverseX"));
			}

			public boolean getReverseY() {
				return Boolean.parseBoolean(this.root
						.getAttributeValue("reverseY"));
			}

			public int getCoeffYDefault() {
				return Integer.parseInt(this.root
						.getAttributeValue("coeffYDefault"));
			}

			public int getCoeffXDefault() {
				return Integer.parseInt(this.root
						.getAttributeValue("coeffXDefault"));
			}
		}
	}

	/**
	 * Splits on ";", so "1;2.5" gives {1.0, 2.5}. Unlike parseTabD, an absent attribute gives
	 * null, which subtractOffset skips. An empty string yields one empty token and
	 * Double.parseDouble throws, while a trailing ";" is dropped by split.
	 */
	public static double[] parseRayPathTabD(String s) {
		if (s == null) {
			return null;
		}
		String[] tmp = s.split(";");
		double[] result = new double[tmp.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = Double.parseDouble(tmp[i]);
		}
		return result;
	}
	
	/**
	 * Absent attribute gives an empty array; "0.5;1" gives {0.5, 1.0}, and Double.parseDouble
	 * trims spaces around each token.
	 */
	public static double[] parseTabD(String s) {
		if (s == null) {
			return new double[] {};
		}
		String[] tmp = s.split(";");
		double[] result = new double[tmp.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = Double.parseDouble(tmp[i]);
		}
		return result;
	}
	
	/**
	 * "1;2" gives {1, 2}; Integer.parseInt does not trim, so "1; 2" throws NumberFormatException.
	 */
	public static int[] parseTabI(String s) {
		if (s == null) {
			return new int[] {};
		}
		String[] tmp = s.split(";");
		int[] result = new int[tmp.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = Integer.parseInt(tmp[i]);
		}
		return result;
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so "true;no;TRUE" gives {true,
	 * false, true} and never throws.
	 */
	public static boolean[] parseTabB(String s) {
		if (s == null) {
			return new boolean[] {};
		}
		String[] tmp = s.split(";");
		boolean[] result = new boolean[tmp.length];
		for (int i = 0; i < result.length; ++i) {
			result[i] = Boolean.parseBoolean(tmp[i]);
		}
		return result;
	}
}
