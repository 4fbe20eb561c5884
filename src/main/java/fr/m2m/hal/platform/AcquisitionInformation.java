/*
 * Converts full acquisition settings into a Panther settings structure and derives per-salvo
 * timing and PRF figures from it, plus static byte sizes for one acquisition frame. The
 * constructor builds a SettingsStructBase with one SalvoStructBase per salvo, initialises a
 * PantherPRFCalculator with it, then fills one inner SalvoAcquisitionInformation per salvo.
 * Generic settings carry a list of salvoes, while ATFM settings are mapped to a single salvo. The
 * outer getters sum or forward the per-salvo values. For any other settings type the per-salvo
 * array stays null, so the per-salvo getters need one of those two types.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.settingsstruct.impl.SalvoStructBase;
import fr.m2m.settingsstruct.impl.SettingsStructBase;
import fr.m2m.settingsstruct.impl.ShotStructBase;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.panther.PantherPRFCalculator;

import java.util.List;

public class AcquisitionInformation implements IAcquisitionInformation {
	
	private final int frameSize;
	private final int salvoCount;
	/**
	 * Returned as given by getShotCount. In the ATFM branch it is also each salvo's nbShot.
	 */
	private final int shotCount;
	
	/**
	 * Non-static so getShotCount can query the enclosing device. Its public fields are written
	 * directly by the outer constructor after construction.
	 */
	private class SalvoAcquisitionInformation implements ISalvoAcquisitionInformation {
		
		private final int salvoIndex;
		public double prfSettings;
		public double prfMaxSalvo;
		public int nbShot;
		/**
		 * Stays 1 unless the constructor overwrites it, so durations are never scaled by zero by
		 * default.
		 */
		public int averageStep = 1;
		/**
		 * Holds the struct's sampling frequency multiplied by 1e6, so a struct value of 50 is
		 * stored as 5.0e7.
		 */
		public double samplingFrequency;
		
		public SalvoAcquisitionInformation(int salvoIndex) {
			this.salvoIndex = salvoIndex;
		}
		
		public int getShotCount() {
			// When the device reports a per-salvo array, its length wins over nbShot. The device
			// is queried twice.
			if (device.getNumTirPlage(salvoIndex) != null)
				return device.getNumTirPlage(salvoIndex).length;
			return nbShot;
		}
		
		public double getPRFShotUTMax() {
			return prfMaxSalvo;
		}
		
		public double getProcessTriggerDuration() {
			// Duration of one salvo in µs, the PRF being in MHz: period times shots times averaging
			// step. For example 1/0.001 MHz × 8 shots × step 2 = 16000 µs. This is double
			// arithmetic, so a PRF of zero gives infinity rather than an exception.
			return 1.0/prfSettings * nbShot * averageStep;
		}
		
		/**
		 * Same formula as getProcessTriggerDuration, so the two outer sums return equal values.
		 */
		public double getProcessTriggerDurationFromPRF() {
			return 1.0/prfSettings * nbShot * averageStep;
		}
	
		public double getDigitFrequency() {
			return samplingFrequency;
		}
		
		public IGate getGate(int gateIndex) {
			throw new UnsupportedOperationException();
		}
	}
	
	public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex) {
		// The index must lie in [0, salvoCount), and the array must have been created by one of
		// the two settings branches.
		return salvoAcquisitionInformation[salvoIndex];
	}
	
	public int getFrameSize() {
		return frameSize;
	}
	
	public int getSalvoCount() {
		return salvoCount;
	}
	
	private final PantherDevice device;
	/**
	 * Read by getMechanicalSpeedMax to choose between a fixed zero and a speed derived from the
	 * coder step.
	 */
	public ITrigger trigger;
	public SalvoAcquisitionInformation[] salvoAcquisitionInformation;
	
	/**
	 * Per-timeslot header bytes: 16 + 4 + 4 + 4 = 28 bytes, added for each shot in both frame-size
	 * methods.
	 */
	private static final int CODER_SIZE = 16;
	private static final int TRIGGER_SIZE = 4;
	private static final int SHOT_INFO_SIZE = 4;
	private static final int SHOT_DESC_SIZE = 4;
	
	public AcquisitionInformation(PantherDevice device, IFullSettingsData settings, int frameSize, int salvoCount, int shotCount) {
		
		this.frameSize = frameSize;
		this.salvoCount = salvoCount;
		this.shotCount = shotCount;
		this.device = device;
		
		this.trigger = settings.getTrigger();
		
		// The struct must exist before the calculator is initialised, because computePRFMax reads
		// salvo data from it by index.
		SettingsStructBase settingsStruct = createSettingsPanther(settings);
		
		PantherPRFCalculator prfCalculator = new PantherPRFCalculator(device);
		prfCalculator.initCalculator(settingsStruct);
		
		if (settings instanceof IFullSettingsDataGeneric) {
			IFullSettingsDataGeneric settingsGeneric = (IFullSettingsDataGeneric)settings;
			List<ISalvoBase> fullSalvoList = settingsGeneric.getSalvoes();
			salvoAcquisitionInformation = new SalvoAcquisitionInformation[salvoCount];
			// salvoCount must not exceed the size of the salvo list, otherwise fullSalvoList.get
			// throws IndexOutOfBoundsException.
			for (int salvoIndex=0; salvoIndex<salvoCount; salvoIndex++) {
				salvoAcquisitionInformation[salvoIndex] = new SalvoAcquisitionInformation(salvoIndex);
				salvoAcquisitionInformation[salvoIndex].prfSettings = fullSalvoList.get(salvoIndex).getPRF();
				salvoAcquisitionInformation[salvoIndex].prfMaxSalvo = prfCalculator.computePRFMax(settingsStruct, salvoIndex);
				salvoAcquisitionInformation[salvoIndex].samplingFrequency = settingsStruct.getSalvo(salvoIndex).getSamplingFrequency()*1e6;
				// Durations use the timeslot count, while the inner getShotCount may report the
				// device's count instead.
				salvoAcquisitionInformation[salvoIndex].nbShot = fullSalvoList.get(salvoIndex).getTimeslotCount();
				salvoAcquisitionInformation[salvoIndex].averageStep = fullSalvoList.get(salvoIndex).getTransducerReception().getAverageMode().getStep();
			}
		}
		else if (settings instanceof IFullSettingsDataATFM) {
			IFullSettingsDataATFM settingsATFM = (IFullSettingsDataATFM)settings;
			salvoAcquisitionInformation = new SalvoAcquisitionInformation[salvoCount];
			// The struct built for ATFM holds exactly one salvo, so each index above 0 asks the
			// struct and the calculator for a salvo they do not contain.
			for (int salvoIndex=0; salvoIndex<salvoCount; salvoIndex++) {
				salvoAcquisitionInformation[salvoIndex] = new SalvoAcquisitionInformation(salvoIndex);
				// ATFM has one global PRF, shared by every salvo entry. The averaging step is
				// fixed at 1 even though the struct salvo receives the average mode's step.
				salvoAcquisitionInformation[salvoIndex].prfSettings = settingsATFM.getPRF();
				salvoAcquisitionInformation[salvoIndex].prfMaxSalvo = prfCalculator.computePRFMax(settingsStruct, salvoIndex);
				salvoAcquisitionInformation[salvoIndex].samplingFrequency = settingsStruct.getSalvo(salvoIndex).getSamplingFrequency()*1e6;
				salvoAcquisitionInformation[salvoIndex].nbShot = shotCount;
				salvoAcquisitionInformation[salvoIndex].averageStep = 1;
			}
		}
	}
	
	private SettingsStructBase createSettingsPanther(IFullSettingsData settings) {
		
		SettingsStructBase settingsStruct = new SettingsStructBase();
		
		if (settings instanceof IFullSettingsDataGeneric) {
			IFullSettingsDataGeneric settingsGeneric = (IFullSettingsDataGeneric)settings;
			List<ISalvoBase> fullSalvoList = settingsGeneric.getSalvoes();
			int nbSalvo = fullSalvoList.size();
			for (int i=0; i<nbSalvo; i++) {
				SalvoStructBase panSalvo = new SalvoStructBase();
				// The empty salvo is attached first and then filled in place, so its index in the
				// struct matches its index in the settings list.
				settingsStruct.addSalvo(panSalvo);
				
				fillSalvoPanther(fullSalvoList.get(i), panSalvo);
			}
		}
		else if (settings instanceof IFullSettingsDataATFM) {
			IFullSettingsDataATFM settingsATFM = (IFullSettingsDataATFM)settings;
			int nbSalvo = 1;
			for (int i=0; i<nbSalvo; i++) {
				SalvoStructBase panSalvo = new SalvoStructBase();
				settingsStruct.addSalvo(panSalvo);
				
				fillSalvoPantherATFM(settingsATFM, panSalvo);
			}
		}
		
		return settingsStruct;
	}
	
	private void fillSalvoPantherATFM(IFullSettingsDataATFM fullSalvo, SalvoStructBase panSalvo) {
		
		// One shot per active reception channel. Each shot emits on element i alone and receives
		// on elements 0..n-1, all with zero delay. With 4 channels, shot 2 emits on element 2 and
		// receives on elements 0, 1, 2 and 3.
		int nbShot = fullSalvo.getTransducerReception().getActiveChannels().size();
		panSalvo.createShots(nbShot);
		panSalvo.setDeviceIndex(0); // TODO Mode full-multi
		panSalvo.setAverageCount(fullSalvo.getTransducerReception().getAverageMode().getStep());
		panSalvo.setDigitDelay(device.getRetardNumerisation(0)); // On part du principe que dans les paramètres de numérisation, le délai de déclenchement est toujours le 1er délai.
		panSalvo.setDigitLength(device.getLongueurNumerisation(0)); // On part du principe que dans les paramètres de numérisation, la longueur est toujours la 1re longueur.
		panSalvo.setPRF(fullSalvo.getPRF());
		panSalvo.setSamplingFrequency(fullSalvo.getTransducerReception().getSamplingFrequency());
		panSalvo.setPulseWidth(fullSalvo.getTransducerEmission().getPulseWidth());
		// FMC is always saved here, with no decimation and no envelope, and the DAC is disabled at
		// the end.
		panSalvo.setSaveFMC(true);
		panSalvo.setDecimationFactor(1);
		panSalvo.setEnveloppeActif(false);
		
		for (int i=0; i<nbShot; i++) {
			ShotStructBase panShot = panSalvo.getShots(i);
			final int nbChannelEmission = 1; // On émet sur un seul channel à la fois.
			final int nbChannelReception = nbShot; // On prend toujours tous les canaux
			
			panShot.setNbChannels(nbChannelEmission, nbChannelReception);
			
			// Emission
			int shotTransmitIndex = 0;
			for (int transmitShot=0; transmitShot<nbChannelEmission; transmitShot++) {
				int emissionInShot = i;
				panShot.setTransmissionElementAt(shotTransmitIndex, emissionInShot);
				panShot.setTransmissionDelayAt(shotTransmitIndex, 0.);
				shotTransmitIndex++;
			}
			
			// Reception
			int shotReceptionIndex = 0;
			for (int receptionShot=0; receptionShot<nbChannelReception; receptionShot++) {
				// Reception elements are the positions 0..n-1, not the values in the
				// active-channel list.
				int receptionInShot = receptionShot;
				panShot.setReceptionElementAt(shotReceptionIndex, receptionInShot);
				panShot.setReceptionDelayAt(shotReceptionIndex, 0.);
				shotReceptionIndex++;
			}
		}
		
		panSalvo.setDigitDacEnable(false);
		return;
	}
	
	/**
	 * Fills one struct salvo from a generic salvo. Sampling delay and offset are added to give the
	 * digitisation delay. TFM salvoes save FMC with no decimation or envelope. PA salvoes take the
	 * smallest decimation factor over all gates. For a salvo of neither type, the FMC, decimation
	 * and envelope settings are left untouched.
	 */
	private void fillSalvoPanther(ISalvoBase fullSalvo, SalvoStructBase panSalvo) {
		
		int nbShot = fullSalvo.getTimeslotCount();
		panSalvo.createShots(nbShot);
		panSalvo.setDeviceIndex(0); // TODO Mode full-multi
		panSalvo.setAverageCount(fullSalvo.getTransducerReception().getAverageMode().getStep());
		panSalvo.setDigitDelay(fullSalvo.getSamplingDelay() + fullSalvo.getSamplingDelayOffset());
		panSalvo.setDigitLength(fullSalvo.getSamplingDepth());
		panSalvo.setPRF(fullSalvo.getPRF());
		panSalvo.setSamplingFrequency(fullSalvo.getTransducerReception().getSamplingFrequency());
		panSalvo.setPulseWidth(fullSalvo.getTransducerEmission().getPulseWidth());
		
		boolean tcgEnable = false;
		
		if (fullSalvo instanceof ISalvoTFM) {
			panSalvo.setSaveFMC(true);
			panSalvo.setDecimationFactor(1);
			panSalvo.setEnveloppeActif(false);
		}
		else if (fullSalvo instanceof ISalvo) {
			ISalvo fullS = (ISalvo)fullSalvo;
			
			panSalvo.setSaveFMC(false);
			
			// Finds the smallest factor over all gates. For gates {4, 2} and {8} the result is 2.
			// With no gates or no factors the value stays at MAX_VALUE and is replaced by 1.
			int minDecim = Integer.MAX_VALUE;
			int gatesCount = fullS.getGates().size();	
			for (int i=0; i<gatesCount; i++) {	
				for(Integer aval : fullS.getGates().get(i).getDecimationFactors()) {
					if(aval < minDecim) {
						minDecim = aval;
					}
				}
			}			
			if (minDecim == Integer.MAX_VALUE)
				minDecim = 1;
			
			panSalvo.setDecimationFactor(minDecim);
			panSalvo.setEnveloppeActif(fullS.getSignalType() == ESignalType.ENVELOPE);
		}
		
		for (int i=0; i<nbShot; i++) {
			ShotStructBase panShot = panSalvo.getShots(i);
			ITimeslotBase fullShot = fullSalvo.getTimeslot(i);
			// Channel counts come from each timeslot, so shots within one salvo can differ in
			// size.
			final int nbChannelEmission = fullShot.getEmissionActiveChannels().size();
			final int nbChannelReception = fullShot.getReceptionActiveChannels().size();
			
			panShot.setNbChannels(nbChannelEmission, nbChannelReception);
			
			// Position counters index the struct arrays. Channel numbers only select the element
			// mapping and the delay, since delays are keyed by channel, not by position.
			int shotTransmitIndex = 0;
			for (int transmitShot : fullShot.getEmissionActiveChannels()) {
				int emissionInShot = fullSalvo.getTransducerEmission().getChannelMapping(transmitShot); // La correspondance channel => élément
				panShot.setTransmissionElementAt(shotTransmitIndex, emissionInShot);
				panShot.setTransmissionDelayAt(shotTransmitIndex, fullShot.getEmissionDelay(transmitShot));
				shotTransmitIndex++;
			}

			int shotReceptionIndex = 0;
			for (int receptionShot : fullShot.getReceptionActiveChannels()) {
				int receptionInShot = fullSalvo.getTransducerReception().getChannelMapping(receptionShot); // La correspondance channel => élément
				panShot.setReceptionElementAt(shotReceptionIndex, receptionInShot);
				panShot.setReceptionDelayAt(shotReceptionIndex, fullShot.getReceptionDelay(receptionShot));
				shotReceptionIndex++;
			}
			
			// A single timeslot with a TCG curve is enough to enable the digitisation DAC for the
			// whole salvo.
			if ((fullShot instanceof ITimeslot) && ((ITimeslot)fullShot).getTCGCurve() != null) {
				tcgEnable = true;
			}
		}
		
		panSalvo.setDigitDacEnable(tcgEnable);
		
		return;
	}
	
	/**
	 * Returns the constructor's value, not a sum of the per-salvo shot counts.
	 */
	public int getShotCount() {
		return shotCount;
	}
	
	public double getPRFShotUTMax() {
		// Comes from the device, not from the PRFCalculator results held per salvo. getPRFOptimum
		// returns the same value.
		return device.getFrequenceMax();
	}
	
	/**
	 * Sums each salvo's duration in µs. For salvoes of 16000 µs and 4000 µs the total is 20000 µs.
	 */
	public double getProcessTriggerDuration() {
		double processTriggerDuration = 0;
		for (int salvoIndex=0; salvoIndex<salvoCount; salvoIndex++) {
			processTriggerDuration += salvoAcquisitionInformation[salvoIndex].getProcessTriggerDuration();
		}
		return processTriggerDuration;
	}
	
	public double getPRFOptimum() {
		return device.getFrequenceMax(); // Il semblerait que ce soit cela
	}
	
	public double getPRFMin() {
		// A fixed constant that does not depend on device or settings.
		return 10.0;
	}

	/**
	 * Timer and continuous triggers have no mechanical speed limit here. For other triggers the
	 * coder step is divided by the total duration in seconds: a step of 1.0 over 16000 µs, which
	 * is 0.016 s, gives 62.5 per second.
	 */
	public double getMechanicalSpeedMax() {
		
		switch (trigger.getType()) {
		case TIMER: // Fonctionnement temporel
		case CONTINUE: // Déclenchement continu
			return 0.0;
		default:
			double coderStep = trigger.getCoderStep();
			// Guards the division. An infinite duration, from a zero PRF, falls through and yields
			// 0.0.
			if (getProcessTriggerDuration() == 0.0)
				return 0.0;
			return coderStep / (getProcessTriggerDuration()/1e6);
		}
	}
	
	public double getProcessTriggerDurationFromPRF() {
		double processTriggerDuration = 0;
		for (int salvoIndex=0; salvoIndex<salvoCount; salvoIndex++) {
			processTriggerDuration += salvoAcquisitionInformation[salvoIndex].getProcessTriggerDurationFromPRF();
		}
		return processTriggerDuration;
	}
	
	
	/**
	 * For each salvo, the TFM or PA payload plus 28 header bytes per timeslot. Eight timeslots add
	 * 224 bytes. A salvo of neither type contributes only its headers.
	 */
	public static int getAcquisitionFrameSize(IFullSettingsDataGeneric settings) {
		
		int salvoAcquisitionSize = 0;
		for (ISalvoBase salvo : settings.getSalvoes()) {
			if (salvo instanceof ISalvoTFM) {
				salvoAcquisitionSize += getSalvoTFMAcqSize((ISalvoTFM)salvo);
			}
			else if (salvo instanceof ISalvo) {
				salvoAcquisitionSize += getSalvoPAAcqSize((ISalvo)salvo);
			}
			
			salvoAcquisitionSize += (CODER_SIZE + TRIGGER_SIZE + SHOT_INFO_SIZE + SHOT_DESC_SIZE) * salvo.getTimeslotCount();
		}
		
		return salvoAcquisitionSize;
	}
	
	/**
	 * Two 8-byte coordinate vectors plus 4 bytes per pixel. A 100×50 grid gives 800 + 400 + 20000
	 * = 21200 bytes.
	 */
	private static int getSalvoTFMAcqSize(ISalvoTFM salvo) {
		int size = 0;
		
		final int nbTxShotTFM = 1;
		
		final int nbPixX = salvo.getPixelXCount();
		final int nbPixY = salvo.getPixelYCount();
		
		size += nbPixX 				* 8; 					// VectX
		size += nbPixY 				* 8; 					// VectZ (Y)
		size += nbPixX * nbPixY 	* 4; 					// Pixels float
		
		if (salvo.isFMCEnabled()) {
			int digitSize = SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), salvo.getSamplingDepth(), 1); // Taille d'un signal scanné en FM (Mode haute fréquence)
			
			// Two bytes per sample, multiplied by timeslot count and by the reception channels of
			// timeslot 0 only. The first timeslot must exist whenever FMC is enabled.
			size += digitSize * 2 * salvo.getTimeslotCount() * nbTxShotTFM * salvo.getTimeslot(0).getReceptionActiveChannels().size(); // Octet sur 16 bits
		}
		
		return size;
	}
	
	/**
	 * Payload per timeslot is summed over the gates and then multiplied by the timeslot count. A
	 * gate whose id is 32 with signal enabled at 100 samples adds 200 bytes, and a peak-enabled
	 * gate adds 4, so with 8 timeslots the total is 204 × 8 = 1632 bytes.
	 */
	private static int getSalvoPAAcqSize(ISalvo salvo) {
		int size = 0;
		
		
		// Décimation
		
		int minDecim = Integer.MAX_VALUE;
		int gatesCount = salvo.getGates().size();	
		for (int i=0; i<gatesCount; i++) {	
			for(Integer aval : salvo.getGates().get(i).getDecimationFactors()) {
				if(aval < minDecim) {
					minDecim = aval;
				}
			}
		}			
		
		int gateSize = 0;
		for (int gateIndex=0; gateIndex<gatesCount; gateIndex++) {
			final IGate gate = salvo.getGates().get(gateIndex);
			boolean GEA = gate.getId() == 32;
			// Signal enablement is tested at the salvo's smallest decimation, the same factor
			// fillSalvoPanther writes to the struct.
			boolean gateSignalEnable = gate.isSignalEnabled(minDecim);   
			boolean gateSpotEnable = gate.isPeakEnabled();    

			// The signal branch takes precedence. A peak-enabled gate only adds its 4 bytes when
			// that branch does not apply.
			if(GEA && gateSignalEnable) {
				gateSize += 2 * SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), gate.getLength(0), minDecim);
			}
			else if(gateSpotEnable) {
				gateSize += 4;
			}
		}
		
		size += salvo.getTimeslotCount() * (gateSize); // Octet
		
		return size;
	}
	

	/**
	 * Counts two pixel zones, material and water, with counts rounded from size over step, so a
	 * size of 50 at a step of 0.5 gives 100. Headers are counted once per active reception
	 * channel, matching the one-shot-per-channel layout in fillSalvoPantherATFM. No FMC samples
	 * are added.
	 */
	public static int getAcquisitionFrameSize(IFullSettingsDataATFM settings) {
		
		int acquisitionSize = 0;
		
		final int nbPixXMaterial = (int)Math.round(settings.getMaterialZone().getSizeX() / settings.getMaterialZone().getRawStepX());
		final int nbPixYMaterial = (int)Math.round(settings.getMaterialZone().getSizeZ() / settings.getMaterialZone().getRawStepZ());
		final int nbPixXWater = (int)Math.round(settings.getWaterZone().getSizeX() / settings.getWaterZone().getRawStepX());
		final int nbPixYWater = (int)Math.round(settings.getWaterZone().getSizeZ() / settings.getWaterZone().getRawStepZ());
		
		acquisitionSize += nbPixXMaterial 	* 8; 						// VectX
		acquisitionSize += nbPixYMaterial 	* 8; 						// VectZ (Y)
		acquisitionSize += nbPixXMaterial * nbPixYMaterial * 4; 	// Pixels float
		
		acquisitionSize += nbPixXWater 		* 8; 						// VectX
		acquisitionSize += nbPixYWater 		* 8; 						// VectZ (Y)
		acquisitionSize += nbPixXWater * nbPixYWater * 4; 			// Pixels float
		
		acquisitionSize += (CODER_SIZE + TRIGGER_SIZE + SHOT_INFO_SIZE + SHOT_DESC_SIZE) * settings.getTransducerReception().getActiveChannels().size();
		
		return acquisitionSize;
	}
	
	/**
	 * Computes exactly the same layout and FMC term as getSalvoTFMAcqSize.
	 */
	private static int getSalvoATFMAcqSize(ISalvoTFM salvo) {
		int size = 0;
		
		final int nbTxShotTFM = 1;
		
		final int nbPixX = salvo.getPixelXCount();
		final int nbPixY = salvo.getPixelYCount();
		
		size += nbPixX 				* 8; 					// VectX
		size += nbPixY 				* 8; 					// VectZ (Y)
		size += nbPixX * nbPixY 	* 4; 					// Pixels float
		
		if (salvo.isFMCEnabled()) {
			int digitSize = SettingsGeneratorStandard.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(), salvo.getSamplingDepth(), 1); // Taille d'un signal scanné en FM (Mode haute fréquence)
			
			size += digitSize * 2 * salvo.getTimeslotCount() * nbTxShotTFM * salvo.getTimeslot(0).getReceptionActiveChannels().size(); // Octet sur 16 bits
		}
		
		return size;
	}
}
