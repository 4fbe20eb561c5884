/*
 * Wraps one PantherDevice in an AcquisitionEngine and runs it in one of two ways. On start, a
 * device with no index ranges gets only the coder data provider thread; otherwise ultrasound and
 * coder treatments are registered on the engine's sequencer and the engine is started. The
 * treatment fields are shared by addTreatmentsUSToSequencer and removeUSTreatments, so each start
 * first unregisters what the last one added. setCoderUsedForAcqui, setBalayageStartAcqui and
 * setIncrementStartAcqui only store values, and those values take effect at the next start in a
 * recording mode.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.deli.application.errtrace.AppliException;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.platform.CaptureDataProvider;
import fr.m2m.hal.platform.CaptureDataProviderCoder;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.meca.transformer.TransformerNeutral;
import fr.m2m.multi2000.sequencer.ATFMTreatment;
import fr.m2m.multi2000.sequencer.AcquiLimiterTreatement;
import fr.m2m.multi2000.sequencer.AcquisitionEngine;
import fr.m2m.multi2000.sequencer.Coder;
import fr.m2m.multi2000.sequencer.CoderTreatmentToCarto;
import fr.m2m.multi2000.sequencer.CoderTreatmentToPosition;
import fr.m2m.multi2000.sequencer.DACTreatment;
import fr.m2m.multi2000.sequencer.DacNumeriqueSoftTreatment;
import fr.m2m.multi2000.sequencer.GateTreatmentPanther;
import fr.m2m.multi2000.sequencer.IGateTreatment;
import fr.m2m.multi2000.sequencer.Sequencer;
import fr.m2m.multi2000.sequencer.TFMTreatment;
import fr.m2m.multi2000.tools.FrameDiagnostic;
import fr.multi2000.deviceextend.HardDescriptorMultiApp;
import fr.multi2000.deviceextend.MS8UsMDeviceEx;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceinterface.DacInterface;

public class AcquireEngineMediator {
	private final PlatformPanther platformPanther;
	private AcquisitionEngine acquisitionEngine;
	private PantherDevice device;

	private IGateTreatment gateTreatment = null;
	private DacNumeriqueSoftTreatment dacNumeriqueSoftTreatment = null;
	private CoderTreatmentToPosition coderReglage = null;
	private CoderTreatmentToCarto coderAcqui = null;
	private TFMTreatment tfmTreatment = null;
	private ATFMTreatment atfmTreatment = null;
	private DACTreatment dacTreatment = null;
	private AcquiLimiterTreatement acquiLimiter = null;
	private CaptureDataProvider captureDataProvider;
	private CaptureDataProviderCoder captureDataProviderCoder;
	/**
	 * Engine mode number chosen in start: 1 for the visualization modes, 2 for recording and
	 * snapshot, 3 for paused recording; it goes to setMode and picks the treatment branch.
	 */
	private int modeCour;
	private EAcquisitionMode modeCourCapture;
	private boolean paused = false;
	private ClientDataCaptureTest test;
	/**
	 * True after start took the coder-only path; stop, getDataProvider and isStarted then act on
	 * captureDataProviderCoder instead of the engine.
	 */
	private boolean modeRecupCoder = false;

	/**
	 * Recording start coders. If the setters are never called they stay at balayage input 0 offset
	 * 0 and increment input 1 offset 0, the same values the setting branch uses.
	 */
	private int inputCodeurBalayage;
	private int offsetBalayageAcqui;
	private int inputCodeurIncrement = 1;
	private int offsetIncrementAcqui;

	/**
	 * Creates a new AcquireEngine
	 */
	public AcquireEngineMediator(PlatformPanther platformPanther) {
		this.platformPanther = platformPanther;
		initEngine();
	}

	/**
	 * Builds a hardware descriptor holding only this device. Only captureDataProvider is
	 * registered as an external engine task; the coder provider is started on its own in start.
	 */
	private void initEngine() {
		this.device = platformPanther.getDevice();
		PantherDevice[] pantherDevices = new PantherDevice[] { device };
		HardDescriptorMultiApp hardDescriptor = new HardDescriptorMultiApp();
		hardDescriptor.setAppareils(pantherDevices);
		this.acquisitionEngine = AcquisitionEngine.create(hardDescriptor);
		acquisitionEngine.setDisplayEnable(false);

		captureDataProvider = new CaptureDataProvider();
		captureDataProvider.setEngine(acquisitionEngine);
		captureDataProvider.setPlatform(platformPanther);
		acquisitionEngine.addExternalTask(captureDataProvider);

		captureDataProviderCoder = new CaptureDataProviderCoder();
		captureDataProviderCoder.setEngine(acquisitionEngine);
		captureDataProviderCoder.setPlatform(platformPanther);

		// Static flag, so it affects every Sequencer user in the process, not only this mediator.
		Sequencer.CODER_MODE_CAPTURE = true;

		// System.load needs an absolute path. If the property is unset the path becomes
		// "null/native/...", and a missing file makes the constructor throw UnsatisfiedLinkError.
		String installDir = System.getProperty("fr.deli.application.install.dir");
		System.load(installDir + "/native/gatesDll/release_x64/GatesDll_x64.dll");
	}

	/**
	 * The engine is stopped through the singleton and only while it is alive or restarting a
	 * sequence. On the coder path, paused is left unchanged.
	 */
	public void stop() {
		if (modeRecupCoder) {
			captureDataProviderCoder.stop();
		} else {
			if (AcquisitionEngine.getInstance().getRestartSequenceEncours() || AcquisitionEngine.getInstance().isAlive()) {
				AcquisitionEngine.getInstance().stop();
			}
			paused = false;
		}
	}

	public int nbStart = 0;

	/**
	 * Lance l'acquisition du mode demandé
	 * 
	 * @param modeCourCapture
	 */
	public void start(EAcquisitionMode modeCourCapture) {
		try {
			this.modeCourCapture = modeCourCapture;
			// The first timing coder is reset before either path runs. An enum constant outside
			// the cases below leaves modeCour at its previous value.
			this.device.getCodersTempsMeca()[0].RAZ();
			switch (modeCourCapture) {
			case VISUALIZATION:
			case VISUALIZATION_WITH_LOSSLESS:
				this.modeCour = 1;
				break;
			case RECORDING_PAUSED:
				this.modeCour = 3;
				break;
			case RECORDING:
			case RECORDING_SNAPSHOT:
				this.modeCour = 2;
				break;
			}

			modeRecupCoder = false;
			// A null or empty range list means there is no ultrasound data to sequence. No
			// treatments are added and the engine is neither initialised nor started.
			if (device.getPlagesIndex() == null || device.getPlagesIndex().length == 0) {

				this.paused = false;
				captureDataProviderCoder.start();
				modeRecupCoder = true;
			} else {
				// Treatments are registered before setMode, init and start, so the sequence begins
				// with them in place.
				addTreatmentsUSToSequencer();

				FrameDiagnostic.getInstance().setAcquisitionEngine(acquisitionEngine);
				FrameDiagnostic.getInstance().setDiagnosticAvailable(false);

				acquisitionEngine.setMode(modeCour);
				this.acquisitionEngine.init();
				this.acquisitionEngine.start();
				this.paused = false;
			}
		} catch (AppliException e) {
			// Wraps the checked AppliException, so callers of start need not declare it.
			throw new RuntimeException(e);
		}

	}

	private boolean[] coderUsedAcqui;

	public void addTreatmentsUSToSequencer() throws AppliException {
		// Unregistering first keeps repeated starts or reprise from stacking duplicate treatments
		// on the sequencer.
		removeUSTreatments();
		boolean saveEnables[][] = null;
		if (this.modeCour == 1) {
			// Setting mode requires the device's per-gate save flags. If they are absent, the
			// method returns with the sequencer emptied by removeUSTreatments, yet start still
			// initialises and starts the engine.
			Object param = device.getParam("saveEnables");
			if (param == null)
				return;
			saveEnables = (boolean[][]) param;
		}
		Coder[] coders = device.getCodersTempsMeca();
		// Binds each coder to the input whose index matches its position in the array.
		for (int i = 0; i < coders.length; i++) {
			coders[i].setInput(i);
		}
		GateImplEx[] gates = platformPanther.getSettingsGenerator().getGates();

		// mode 1 (visualisation) is the setting mode; every other mode records
		boolean acquiMode = modeCour != 1;
		// Built the same way for both branches; saveEnables stays null in recording modes.
		this.gateTreatment = new GateTreatmentPanther(gates, saveEnables, null, null, acquiMode,
				device.getLongueurNumerisationPoint(), null);

		this.gateTreatment.setAppareilUS(new MS8UsMDeviceEx[] { device });
		if (!acquiMode) {
			acquisitionEngine.getSequencer().addTreatment(gateTreatment, 5000);
			acquisitionEngine.setGateImpl(gates);

			// The setting-mode position treatment reads only coder input 0.
			coderReglage = new CoderTreatmentToPosition(new int[] { 0 }, coders);

			this.acquisitionEngine.getSequencer().addTreatment(this.coderReglage, 5000);

			dacTreatment = new DACTreatment(new DacInterface[] { device.getDac() });
			acquisitionEngine.getSequencer().addTreatment(this.dacTreatment, 5000);
			if (device.isModeTFMActive(-1)) {
				tfmTreatment = new TFMTreatment();
				acquisitionEngine.getSequencer().addTreatment(this.tfmTreatment, 5000);

			}
			if (device.isModeATFMActive(-1)) {
				atfmTreatment = new ATFMTreatment();
				acquisitionEngine.getSequencer().addTreatment(this.atfmTreatment, 5000);
			}

			acquisitionEngine.setCoderBalayageAcquiStart(0, 0);
			acquisitionEngine.setCoderIncrementAcquiStart(1, 0);

		} else {
			// Recording branch: gates plus the coder-to-map treatment, and optionally TFM and
			// ATFM. No DAC treatment is added here. The start coders are those last stored by
			// setBalayageStartAcqui and setIncrementStartAcqui.
			acquisitionEngine.getSequencer().addTreatment(gateTreatment, 5000);
			acquisitionEngine.setGateImpl(gates);

			acquisitionEngine.setGridAxis(null);
			acquisitionEngine.setEndAuto(false, null);

			// All five coder states and T1 flags are enabled. The neutral transformer maps onto
			// four axes C1 to C4, and its used-axis mask is whatever setCoderUsedForAcqui last
			// stored, null if never called.
			coderAcqui = new CoderTreatmentToCarto(coders);
			CoderTransformer ct;
			coderAcqui.setCodersStates(new boolean[] { true, true, true, true, true });
			ct = new CoderTransformer();
			ct.setDelegate(new TransformerNeutral());
			ct.getDelegate().setDestPossibleAxisNames(new String[] { "C1", "C2", "C3", "C4" });
			ct.getDelegate().setDestUsedAxis(this.coderUsedAcqui);
			coderAcqui.setMecaTransformer(ct);
			coderAcqui.setTimeTransformer(new TimeTransformer());
			coderAcqui.setT1DataKeptStates(new boolean[] { true, true, true, true, true });
			this.acquisitionEngine.getSequencer().addTreatment(coderAcqui, 5000);

			if (device.isModeTFMActive(-1)) {
				tfmTreatment = new TFMTreatment();
				acquisitionEngine.getSequencer().addTreatment(this.tfmTreatment, 5000);
			}
			if (device.isModeATFMActive(-1)) {
				atfmTreatment = new ATFMTreatment();
				acquisitionEngine.getSequencer().addTreatment(this.atfmTreatment, 5000);
			}
			acquisitionEngine.setCoderBalayageAcquiStart(inputCodeurBalayage, offsetBalayageAcqui);
			acquisitionEngine.setCoderIncrementAcquiStart(inputCodeurIncrement, offsetIncrementAcqui);
		}
	}

	/**
	 * Each non-null treatment is removed and then every field is cleared, so a second call does
	 * nothing. The limiter uses a 1000 timeout; the others use 5000.
	 */
	private void removeUSTreatments() {
		if (gateTreatment != null) {
			acquisitionEngine.getSequencer().removeTreatment(gateTreatment, 5000);
		}
		if (dacNumeriqueSoftTreatment != null) {
			acquisitionEngine.getSequencer().removeTreatment(dacNumeriqueSoftTreatment, 5000);
		}
		if (coderReglage != null) {
			acquisitionEngine.getSequencer().removeTreatment(coderReglage, 5000);
		}
		if (coderAcqui != null) {
			acquisitionEngine.getSequencer().removeTreatment(coderAcqui, 5000);
		}
		if (acquiLimiter != null) {
			acquisitionEngine.getSequencer().removeTreatment(acquiLimiter, 1000);
		}
		if (dacTreatment != null) {
			acquisitionEngine.getSequencer().removeTreatment(dacTreatment, 5000);
		}
		if (atfmTreatment != null) {
			acquisitionEngine.getSequencer().removeTreatment(atfmTreatment, 5000);
		}
		if (tfmTreatment != null) {
			acquisitionEngine.getSequencer().removeTreatment(tfmTreatment, 5000);
		}
		gateTreatment = null;
		dacNumeriqueSoftTreatment = null;
		coderReglage = null;
		coderAcqui = null;
		dacTreatment = null;
		tfmTreatment = null;
		atfmTreatment = null;
		acquiLimiter = null;
	}

	public EAcquisitionMode getModeCourCapture() {
		return modeCourCapture;
	}

	/**
	 * Pauses only the engine and the main provider; the coder-only provider is not paused here.
	 */
	public void pause() {
		acquisitionEngine.pause();
		captureDataProvider.pause();
		this.paused = true;
	}

	public void reprise() {

		// Resuming a paused recording is a full restart: stop, reset the frame count, reapply the
		// current settings, then start as RECORDING. Because modeCour becomes 2, treatments are
		// rebuilt in recording form. A settings failure is printed and the restart continues.
		if (modeCourCapture == EAcquisitionMode.RECORDING_PAUSED) {
			acquisitionEngine.stop();
			this.platformPanther.resetFrameCount();
			IFullSettingsData currentSettings;
			try {
				currentSettings = this.platformPanther.getSettingsGenerator().getCurrentSettings();
				this.platformPanther.getSettingsGenerator().configure(currentSettings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			modeCourCapture = EAcquisitionMode.RECORDING;
			start(modeCourCapture);
		} else {
			// Other modes resume in place, and the existing treatments are kept.
			acquisitionEngine.reprise();
			captureDataProvider.resume();
		}
		this.paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * The coder provider is returned through the CaptureDataProvider type, so callers read from
	 * whichever path start chose.
	 */
	public CaptureDataProvider getDataProvider() {
		if (modeRecupCoder) {
			return captureDataProviderCoder;
		}
		return captureDataProvider;
	}

	/**
	 * On the engine path the device, not the engine thread, reports whether acquisition is
	 * running.
	 */
	public boolean isStarted() {
		if (modeRecupCoder) {
			return captureDataProviderCoder.isAlive();
		}
		return device.isStarted();
	}

	public boolean getModeRecupCoder() {
		return modeRecupCoder;
	}

	/**
	 * Stored by reference and read when the next recording start builds the coder transformer.
	 */
	public void setCoderUsedForAcqui(boolean[] coderUsedAcqui) {
		this.coderUsedAcqui = coderUsedAcqui;
	}

	/**
	 * Stored only; applied through setCoderBalayageAcquiStart at the next recording start.
	 */
	public void setBalayageStartAcqui(int inputCodeurBalayage, int offsetBalayageAcqui) {
		this.inputCodeurBalayage = inputCodeurBalayage;
		this.offsetBalayageAcqui = offsetBalayageAcqui;
	}

	/**
	 * Stored only; applied through setCoderIncrementAcquiStart at the next recording start.
	 */
	public void setIncrementStartAcqui(int inputCodeurIncrement, int offsetIncrementAcqui) {
		this.inputCodeurIncrement = inputCodeurIncrement;
		this.offsetIncrementAcqui = offsetIncrementAcqui;

	}

	/**
	 * @param dindex
	 */
	public void markFrameToWrite(long dindex) {
		// Ignored while in RECORDING_PAUSED, and when the engine has no disk writer.
		if (this.modeCourCapture != EAcquisitionMode.RECORDING_PAUSED&&this.acquisitionEngine.getThreadedDiskWriter() != null) {
			this.acquisitionEngine.getThreadedDiskWriter().markIdTriggerToWrite(dindex);
		}
		
	}

	/**
	 * @param dindex
	 */
	public void markFrameToTrash(long dindex) {
		// Same guard as markFrameToWrite. The frame with trigger id dindex is flagged for discard
		// by the disk writer instead of being written.
		if (this.modeCourCapture != EAcquisitionMode.RECORDING_PAUSED&&this.acquisitionEngine.getThreadedDiskWriter() != null) {
			this.acquisitionEngine.getThreadedDiskWriter().markIdTriggerToTrash(dindex);
		}
		
	}
}
