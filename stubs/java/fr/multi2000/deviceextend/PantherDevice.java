/*
 * Stand-in for the Panther device of the device layer (fr.multi2000 library, not available here).
 * It stands for the emulated device: it keeps what it is given (its multiplexer, firmware files,
 * eprom and serial number, its ranges and shots, and every parameter the settings generators write
 * into its registers) and gives it back, with the channel counts that follow from its eprom and
 * multiplexer. The acquisition engine stand-in (fr.m2m.multi2000.sequencer) reads the ranges,
 * digitisation, gains, modes and coders back from it to build each trigger. The emulated device
 * applies no DAC or TCG curve to its signals.
 */
package fr.multi2000.deviceextend;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.multi2000.sequencer.Coder;
import fr.m2m.sonia.drv.definition.Panther;
import fr.multi2000.deviceinterface.DacInterface;
import fr.multi2000.deviceinterface.ETFMMode;
import fr.multi2000.deviceinterface.TFMSettingsBase;
import fr.multi2000.multiplexeur.Multiplexeur;
import fr.multi2000.panther.PantherCoder;

import java.beans.PropertyVetoException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PantherDevice extends MS8UsMDeviceEx implements DacInterface {

	/**
	 * The software the device works for, which the emulated device does not keep.
	 */
	public enum ESoftwarePlatform {
		Capture
	}

	/** Highest shot frequency of the device, in Hz */
	private static final double FREQUENCE_MAX = 40000;
	/** Clock tops of the time coder per second */
	private static final double TIME_RESOLUTION = 1e6;

	private final Multiplexeur mux;
	private String hexFileCPU;
	private String hexFileER;
	private Eprom eprom;
	private int serialNumber;

	/** Registers written, by name and indices: "GainGeneral[0]" */
	private final Map<String, Object> registres = new TreeMap<String, Object>();
	private final Map<Integer, ETFMMode> modesTFM = new HashMap<Integer, ETFMMode>();
	private final Map<Integer, TFMSettingsBase> settingsTFM = new HashMap<Integer, TFMSettingsBase>();
	private final Map<Integer, Integer> nbVoiesReception = new HashMap<Integer, Integer>();
	private final Map<String, Object> params = new HashMap<String, Object>();
	/** Coder 0: the time; coders 1 to 4: the module's coder inputs */
	private final Coder[] codersTempsMeca = { new LinearCoder(), new PantherCoder(), new PantherCoder(), new PantherCoder(), new PantherCoder() };
	private final Panther[] modules = { new Panther() };
	private final Dll dll = new Dll();
	private final DacNumTFM dacNumTFM = new DacNumTFM();
	private final PantherSettings pantherSettings = new PantherSettings();
	private boolean simulation;
	private boolean opened;
	private boolean started;
	private int triggerInput;
	private double triggerDiviseur;

	public PantherDevice(Multiplexeur mux, ESoftwarePlatform softwarePlatform) {
		this.mux = mux;
		for (int i = 0; i < codersTempsMeca.length; i++)
			codersTempsMeca[i].setInput(i);
	}

	public Multiplexeur getMux() {
		return mux;
	}

	public void setHexFileCPU(String hexFileCPU) {
		this.hexFileCPU = hexFileCPU;
	}

	public void setHexFileER(String hexFileER) {
		this.hexFileER = hexFileER;
	}

	public Eprom getEprom() {
		return eprom;
	}

	public void setEprom(Eprom eprom) {
		this.eprom = eprom;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return the channels of the module, as its eprom gives them
	 */
	public int getNbVoies() {
		return eprom.getNbVoies();
	}

	/**
	 * @return the probe elements the channels reach through the multiplexer
	 */
	public int getOuvertureCapteur() {
		return eprom.getNbVoies() * mux.getFacteurMux();
	}

	/**
	 * @return the channels a full matrix capture records, one per channel
	 */
	public int getNbVoiesElemMaxi() {
		return eprom.getNbVoies();
	}

	// ---- Connection and running

	public void setSimulation(boolean simulation) throws PropertyVetoException {
		this.simulation = simulation;
	}

	public boolean isSimulation() {
		return simulation;
	}

	public Dll getDll() {
		return dll;
	}

	public void open() throws AppliException {
		opened = true;
	}

	/**
	 * @return 0, or a negative error code when the device is not opened
	 */
	public int initialize(Object parent) throws AppliException {
		return opened ? 0 : -1;
	}

	public void close() throws AppliException {
		started = false;
		opened = false;
	}

	/**
	 * Starts the device's acquisition; the acquisition engine calls it when it starts.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public Panther[] getModules() {
		return modules;
	}

	/**
	 * @return the time coder (0, a LinearCoder) and the module's four coders, each bound to the
	 *         input of its rank
	 */
	public Coder[] getCodersTempsMeca() {
		return codersTempsMeca;
	}

	/**
	 * @return the time coder's tops per second
	 */
	public double getTimeResolution() {
		return TIME_RESOLUTION;
	}

	/**
	 * @return the highest shot frequency, in Hz
	 */
	public double getFrequenceMax() {
		return FREQUENCE_MAX;
	}

	public void setDebitDatasMax(int debit) {
		registre(debit, "DebitDatasMax");
	}

	public Object getParam(String name) {
		return params.get(name);
	}

	public PantherSettings getPantherSettings() {
		return pantherSettings;
	}

	public DacInterface getDac() {
		return this;
	}

	public DacNumTFM getDacNumTFM() {
		return dacNumTFM;
	}

	// ---- Ranges (plages)

	/**
	 * Removes the ranges with their TFM modes and save flags; the other registers stay until they
	 * are written again.
	 */
	@Override
	public void removeAllPlage() {
		super.removeAllPlage();
		modesTFM.clear();
		settingsTFM.clear();
		nbVoiesReception.clear();
		params.remove("saveEnables");
	}

	/**
	 * Also allocates the save flags of the elementary channels, param "saveEnables": an array per
	 * shot, a cell per channel, all false.
	 */
	@Override
	public void allPlagesSet() {
		super.allPlagesSet();
		params.put("saveEnables", new boolean[getNbTirs()][getNbVoies()]);
	}

	/**
	 * Start and end of a transmission of parameters: the emulated device applies each write as it
	 * comes, it has nothing to transmit as a block.
	 */
	public void startSendParam() {
	}

	public void stopSendParam() {
	}

	// ---- Digitisation

	public void setFrequenceNumerisaton(int numPlage, double frequenceHz) {
		registre(frequenceHz, "FrequenceNumerisation", numPlage);
	}

	/**
	 * @return the range's sampling frequency, in Hz
	 */
	public double getFrequenceNumerisaton(int numPlage) {
		return lire("FrequenceNumerisation", 0, numPlage);
	}

	public void setRetardNumerisation(int numPlage, double retardMicroSec) {
		registre(retardMicroSec, "RetardNumerisation", numPlage);
	}

	/**
	 * @return the shot's digitisation delay, its range's, in µs
	 */
	public double getRetardNumerisation(int numTir) {
		return lire("RetardNumerisation", 0, getPlageTir(numTir));
	}

	public void setLongueurNumerisation(int numPlage, double longueurMicroSec) {
		registre(longueurMicroSec, "LongueurNumerisation", numPlage);
	}

	/**
	 * @return the shot's digitisation length, its range's, in µs
	 */
	public double getLongueurNumerisation(int numTir) {
		return lire("LongueurNumerisation", 0, getPlageTir(numTir));
	}

	/**
	 * @return the samples digitised by each shot, after compression: 20 µs at 50 MHz compressed
	 *         by 2 give 500
	 */
	public int[] getLongueurNumerisationPoint() {
		int[] points = new int[getNbTirs()];
		for (int tir = 0; tir < points.length; tir++)
			points[tir] = (int) (getLongueurNumerisation(tir) * getFrequenceNumerisaton(getPlageTir(tir)) / 1e6) / Math.max(1, getCompressionFactor(tir));
		return points;
	}

	/**
	 * @return the length of a trigger, the delay and digitisation of all its shots, in µs
	 */
	public double getDureeTriggerMicroSec() {
		double duree = 0;
		for (int tir = 0; tir < getNbTirs(); tir++)
			duree += getRetardNumerisation(tir) + getLongueurNumerisation(tir);
		return duree;
	}

	/**
	 * @return the size in bytes of a trigger's digitised signals, two per sample
	 */
	public int getRafaleSize() {
		return Arrays.stream(getLongueurNumerisationPoint()).sum() * 2;
	}

	public void setCompressionActif(int numPlage, boolean actif) {
		registre(actif, "CompressionActif", numPlage);
	}

	public void setCompressionFactor(int numPlage, int factor) {
		registre(factor, "CompressionFactor", numPlage);
	}

	/**
	 * @return the compression factor of the shot's range, 1 without compression; 0 when
	 *         compression is active without a factor
	 */
	public int getCompressionFactor(int numTir) {
		int numPlage = getPlageTir(numTir);
		return flag("CompressionActif", numPlage) ? (int) lire("CompressionFactor", 0, numPlage) : 1;
	}

	public void setModeRedresse(int numPlage, boolean redresse) {
		registre(redresse, "ModeRedresse", numPlage);
	}

	public boolean isModeRedresse(int numPlage) {
		return flag("ModeRedresse", numPlage);
	}

	public void setModeEnveloppe(int numPlage, boolean enveloppe) {
		registre(enveloppe, "ModeEnveloppe", numPlage);
	}

	public boolean isModeEnveloppe(int numPlage) {
		return flag("ModeEnveloppe", numPlage);
	}

	public void setAverageChannelEnable(int numPlage, boolean enable) {
		registre(enable, "AverageChannelEnable", numPlage);
	}

	public void setAverageChannelValue(int numPlage, int value) {
		registre(value, "AverageChannelValue", numPlage);
	}

	public void setAverageChannelMode(int numPlage, int mode) {
		registre(mode, "AverageChannelMode", numPlage);
	}

	/**
	 * @param coeffs coefficients of the IIR filter, null to remove it
	 */
	public void setCoeffIir(int[] coeffs, int numPlage) {
		registre(coeffs, "CoeffIir", numPlage);
	}

	// ---- Gains, emission, reception

	public void setGainGeneral(int numPlage, double gainDb) {
		registre(gainDb, "GainGeneral", numPlage);
	}

	public void setGainNumerique(int numPlage, double gainDb) {
		registre(gainDb, "GainNumerique", numPlage);
	}

	public void setGainNumeriqueTir(int numTir, double gainDb) {
		registre(gainDb, "GainNumeriqueTir", numTir);
	}

	/**
	 * @return the shot's gain in dB: its range's general and digital gains, and its own
	 */
	public double getGainTir(int numTir) {
		int numPlage = getPlageTir(numTir);
		return lire("GainGeneral", 0, numPlage) + lire("GainNumerique", 0, numPlage) + lire("GainNumeriqueTir", 0, numTir);
	}

	public void setEqualizationDigitalGain(int numPastille, double[] gains) {
		registre(gains, "EqualizationDigitalGain", numPastille);
	}

	public void setFrequenceTir(int numPlage, int frequenceHz) {
		registre(frequenceHz, "FrequenceTir", numPlage);
	}

	public void setTensionGenerale(int numPlage, double tension) {
		registre(tension, "TensionGenerale", numPlage);
	}

	public void setLargeurPulseGenerale(int numPlage, double largeur) {
		registre(largeur, "LargeurPulseGenerale", numPlage);
	}

	public void setPastilleEmission(int numTir, int numVoie, int pastille) {
		registre(pastille, "PastilleEmission", numTir, numVoie);
	}

	public void setPulseEnable(int numTir, int numVoie, boolean enable) {
		registre(enable, "PulseEnable", numTir, numVoie);
	}

	public void setRetardEmissionDetail(int numPlage, int numTir, int numVoie, double retard) {
		registre(retard, "RetardEmissionDetail", numPlage, numTir, numVoie);
	}

	public void setPastilleReception(int numTir, int numVoie, int pastille) {
		registre(pastille, "PastilleReception", numTir, numVoie);
		nbVoiesReception.merge(numTir, numVoie + 1, Math::max);
	}

	/**
	 * @return the shot's count of reception channels
	 */
	public int getNbVoiesReception(int numTir) {
		return nbVoiesReception.getOrDefault(numTir, 0);
	}

	public void setSommeEnable(int numTir, int numVoie, boolean enable) {
		registre(enable, "SommeEnable", numTir, numVoie);
	}

	public void setRetardReception(int numTir, int numVoie, double retard) {
		registre(retard, "RetardReception", numTir, numVoie);
	}

	/**
	 * Saving of the shot's elementary channel, in the param "saveEnables".
	 */
	public void setSaveEnable(int numTir, int numVoie, boolean enable) {
		boolean[][] saveEnables = (boolean[][]) params.get("saveEnables");
		if (numVoie >= saveEnables[numTir].length)
			saveEnables[numTir] = Arrays.copyOf(saveEnables[numTir], numVoie + 1);
		saveEnables[numTir][numVoie] = enable;
	}

	// ---- DAC

	public void setDacEnable(int numPlage, boolean enable) {
		registre(enable, "DacEnable", numPlage);
	}

	public void setDacNumeriqueActif(int numTir, boolean actif) {
		registre(actif, "DacNumeriqueActif", numTir);
	}

	public void setDacNumerique(int numTir, int numDac, double[] gains, double[] durees) {
		registre(gains, "DacNumeriqueGains", numTir, numDac);
		registre(durees, "DacNumeriqueDurees", numTir, numDac);
	}

	public void setSynchroDacNumerique(int numTir, int numDac, double start, double end, double seuil, boolean synchro) {
		registre(new double[] { start, end, seuil }, "SynchroDacNumerique", numTir, numDac);
		registre(synchro, "SynchroDacNumeriqueActif", numTir, numDac);
	}

	// ---- TFM

	public void setModeTFM(int numPlage, ETFMMode mode, int nbVoies, TFMSettingsBase settings) {
		modesTFM.put(numPlage, mode);
		settingsTFM.put(numPlage, settings);
		registre(nbVoies, "NbVoiesTFM", numPlage);
	}

	/**
	 * @param numPlage a range, or -1 for any
	 */
	public boolean isModeTFMActive(int numPlage) {
		return isMode(ETFMMode.TFM_FULL_RECEPT, numPlage);
	}

	/**
	 * @param numPlage a range, or -1 for any
	 */
	public boolean isModeATFMActive(int numPlage) {
		return isMode(ETFMMode.ATFM_FULL_RECEPT, numPlage);
	}

	private boolean isMode(ETFMMode mode, int numPlage) {
		return numPlage < 0 ? modesTFM.containsValue(mode) : modesTFM.get(numPlage) == mode;
	}

	public TFMSettingsBase getTFMSettingsEditable(int numPlage) {
		return settingsTFM.get(numPlage);
	}

	// ---- Coders and trigger

	public void setConfigurationCoder(int numCodeur, int dureeMin) {
		registre(dureeMin, "ConfigurationCoder", numCodeur);
	}

	/**
	 * Source of the trigger: input 0 triggers at the given frequency, in Hz; a coder input triggers
	 * every diviseur tops of its coder.
	 */
	public void setCoderDiviseur(int numEntree, double diviseur) {
		registre(diviseur, "CoderDiviseur", numEntree);
		triggerInput = numEntree;
		triggerDiviseur = diviseur;
	}

	public int getTriggerInput() {
		return triggerInput;
	}

	public double getTriggerDiviseur() {
		return triggerDiviseur;
	}

	// ---- Registers

	private void registre(Object value, String name, int... index) {
		registres.put(name + Arrays.toString(index), value);
	}

	private double lire(String name, double defaut, int... index) {
		Object value = registres.get(name + Arrays.toString(index));
		return value == null ? defaut : ((Number) value).doubleValue();
	}

	private boolean flag(String name, int... index) {
		return Boolean.TRUE.equals(registres.get(name + Arrays.toString(index)));
	}

	/**
	 * The module's driver: its simulation flag and the tops counted on its coder inputs.
	 */
	public class Dll {

		public void setSimulation(boolean simulation) {
			PantherDevice.this.simulation = simulation;
		}

		/**
		 * @param index 0 to 2 for coder inputs 1 to 3, 3 for the time, 4 for input 4
		 * @return the tops counted on the input
		 */
		public int readCodeurDuringAcqui(int index) throws AppliException {
			if (!opened)
				throw new AppliException("Panther device not opened");
			int input = index < 3 ? index + 1 : index == 3 ? 0 : index;
			for (Coder coder : codersTempsMeca)
				if (coder.getInput() == input)
					return (int) coder.getCurrentValue();
			throw new AppliException("No coder on input " + input);
		}
	}

	/**
	 * The digital TFM DAC: per range, its state and its curves.
	 */
	public class DacNumTFM {

		public void setActif(int numPlage, boolean actif) {
			registre(actif, "DacNumTFMActif", numPlage);
		}

		public void setValues(int numPlage, double[] start, double[] end, double[][] times, double[][] gains, boolean reset, TFMSettingsBase settings) {
			registre(times == null ? null : Arrays.deepToString(times), "DacNumTFMTimes", numPlage);
			registre(gains == null ? null : Arrays.deepToString(gains), "DacNumTFMGains", numPlage);
		}
	}

	/**
	 * The device's registers, as the settings wrote them.
	 */
	public class PantherSettings {

		/**
		 * Writes one line per register, "Name[indices] = value", and one per range.
		 */
		public void saveRegisters(String path) {
			try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
				for (int numPlage : getPlagesIndex())
					out.println("Plage[" + numPlage + "] = " + Arrays.toString(getNumTirPlage(numPlage)));
				for (Map.Entry<String, Object> entry : registres.entrySet()) {
					Object value = entry.getValue();
					out.println(entry.getKey() + " = " + (value instanceof int[] ? Arrays.toString((int[]) value)
							: value instanceof double[] ? Arrays.toString((double[]) value) : value));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
