/*
 * Stand-in for the sequencer of the acquisition engine (fr.m2m.multi2000 library, not available
 * here). Its thread fires the device's triggers: at the timer frequency the settings gave (at most
 * FREQUENCE_MAX_DECLENCHEMENT), or each time the trigger coder has moved by its step. For each
 * trigger it simulates the digitised signal of every shot from what the settings generators
 * programmed into the device: one echo, from a reflector ECHO_TOF µs away (ECHO_STEP µs further
 * for each next shot of a range), seen through the shot's digitisation delay, length, sampling
 * frequency and compression, of amplitude ECHO_AMPLITUDE raised by the shot's gains in dB, HF,
 * rectified or enveloped as its range is set, with a few steps of noise. Its treatments then add
 * their blocks, and the engine writes the trigger into its fifos.
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.lib.tools.ToolThread;
import fr.multi2000.deviceextend.PantherDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sequencer {

	/**
	 * Coders as the capture software numbers them: time on input 0, then the module's inputs. Set
	 * once for every sequencer.
	 */
	public static boolean CODER_MODE_CAPTURE = false;

	/** Time of flight to the reflector, in µs */
	static final double ECHO_TOF = 12;
	/** Time of flight added by each next shot of a range, in µs */
	static final double ECHO_STEP = 0.5;
	/** Echo amplitude at 0 dB */
	static final double ECHO_AMPLITUDE = 100;
	/** Half width of the echo, in µs */
	private static final double ECHO_WIDTH = 0.15;
	/** Frequency of the probe, in MHz */
	private static final double ECHO_FREQUENCY = 5;
	/** Highest trigger rate of the emulation, in Hz */
	static final double FREQUENCE_MAX_DECLENCHEMENT = 50;

	private final PantherDevice device;
	private final AcquisitionEngine engine;
	private final List<ITreatment> treatments = new CopyOnWriteArrayList<ITreatment>();
	private final Random bruit = new Random();
	private Thread thread;
	private volatile boolean running;
	private volatile boolean paused;
	private long nextId;
	private long startNanos;
	private long lastTrigger;
	private double lastTops;

	Sequencer(PantherDevice device, AcquisitionEngine engine) {
		this.device = device;
		this.engine = engine;
	}

	/**
	 * The treatment list is copied on change: a change applies from the next trigger, so the
	 * sequencer never has to be waited for.
	 */
	public void addTreatment(ITreatment treatment, int timeoutMs) {
		treatments.add(treatment);
	}

	public void removeTreatment(ITreatment treatment, int timeoutMs) {
		treatments.remove(treatment);
	}

	/**
	 * Starts a sequence: ids and time count again from 0. Builds its first trigger.
	 */
	Frame firstFrame() {
		nextId = 0;
		startNanos = System.nanoTime();
		lastTrigger = startNanos;
		lastTops = triggerCoderTops();
		return buildFrame();
	}

	void start(Frame first) {
		paused = false;
		running = true;
		thread = new Thread(() -> run(first), "Sequencer");
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		running = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	boolean isAlive() {
		return thread != null && thread.isAlive();
	}

	private void run(Frame first) {
		Frame frame = first;
		while (running) {
			if (frame == null && !paused && isTriggered())
				frame = buildFrame();
			if (frame != null && engine.hasRoom()) {
				engine.write(frame);
				frame = null;
			} else {
				ToolThread.sleep(2);
			}
		}
	}

	private boolean isTriggered() {
		int input = device.getTriggerInput();
		double diviseur = device.getTriggerDiviseur();
		if (input == 0) {
			double frequence = diviseur > 0 ? Math.min(diviseur, FREQUENCE_MAX_DECLENCHEMENT) : FREQUENCE_MAX_DECLENCHEMENT;
			long now = System.nanoTime();
			if (now - lastTrigger < 1e9 / frequence)
				return false;
			lastTrigger = now;
			return true;
		}
		double tops = triggerCoderTops();
		if (Math.abs(tops - lastTops) < Math.max(1, diviseur))
			return false;
		lastTops += Math.signum(tops - lastTops) * Math.max(1, diviseur);
		return true;
	}

	/**
	 * @return the tops counted by the trigger coder's input (PantherCoder counts tops), 0 without one
	 */
	private double triggerCoderTops() {
		for (Coder coder : device.getCodersTempsMeca())
			if (coder.getInput() == device.getTriggerInput())
				return coder.getCurrentValue();
		return 0;
	}

	private Frame buildFrame() {
		Coder temps = device.getCodersTempsMeca()[0];
		temps.setCurrentValue(temps.getValue((System.nanoTime() - startNanos) / 1e9 * device.getTimeResolution()));
		int[] points = device.getLongueurNumerisationPoint();
		Frame frame = new Frame(nextId++, device, new short[points.length][]);
		for (int tir = 0; tir < points.length; tir++)
			frame.signaux[tir] = signal(tir, points[tir]);
		for (ITreatment treatment : treatments)
			treatment.process(frame);
		return frame;
	}

	private short[] signal(int tir, int nbPoints) {
		int plage = device.getPlageTir(tir);
		double pas = Math.max(1, device.getCompressionFactor(tir)) * 1e6 / device.getFrequenceNumerisaton(plage);
		double tof = ECHO_TOF + ECHO_STEP * device.getRangTir(tir);
		double amplitude = amplitude(device, tir);
		short[] signal = new short[nbPoints];
		for (int k = 0; k < nbPoints; k++) {
			double t = device.getRetardNumerisation(tir) + k * pas - tof;
			double enveloppe = amplitude * Math.exp(-t * t / (2 * ECHO_WIDTH * ECHO_WIDTH));
			double value = (device.isModeEnveloppe(plage) ? enveloppe : enveloppe * Math.cos(2 * Math.PI * ECHO_FREQUENCY * t)) + bruit.nextInt(9) - 4;
			if (device.isModeRedresse(plage))
				value = Math.abs(value);
			signal[k] = (short) Math.max(-32767, Math.min(32767, Math.round(value)));
		}
		return signal;
	}

	/**
	 * @return the echo amplitude of the shot: ECHO_AMPLITUDE raised by its gains in dB
	 */
	static double amplitude(PantherDevice device, int tir) {
		return ECHO_AMPLITUDE * Math.pow(10, device.getGainTir(tir) / 20);
	}

	/**
	 * One block of a trigger: its kind (a dataType code of acq_desc.xml) and its bytes.
	 */
	static class Part {
		final int dataType;
		final ByteBuffer bytes;

		Part(int dataType, ByteBuffer bytes) {
			this.dataType = dataType;
			this.bytes = bytes;
		}

		int size() {
			return bytes.capacity();
		}
	}

	/**
	 * A trigger being built: its id, the digitised signal of each shot (in samples after
	 * compression, from the digitisation delay on), and the blocks the treatments add.
	 */
	public static class Frame {
		public final long id;
		public final PantherDevice device;
		public final short[][] signaux;
		private final List<Part> trigger = new ArrayList<Part>();
		private final List<List<Part>> datas = new ArrayList<List<Part>>();
		private final List<List<Part>> ads = new ArrayList<List<Part>>();

		Frame(long id, PantherDevice device, short[][] signaux) {
			this.id = id;
			this.device = device;
			this.signaux = signaux;
			for (int tir = 0; tir < signaux.length; tir++) {
				datas.add(new ArrayList<Part>());
				ads.add(new ArrayList<Part>());
			}
		}

		/**
		 * @return a buffer in native byte order, for a block
		 */
		public static ByteBuffer allocate(int size) {
			return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
		}

		/**
		 * Adds a block of the trigger itself (time, coders): they lead shot 0's blocks.
		 */
		public void addTrigger(int dataType, ByteBuffer bytes) {
			trigger.add(new Part(dataType, bytes));
		}

		public void addData(int tir, int dataType, ByteBuffer bytes) {
			datas.get(tir).add(new Part(dataType, bytes));
		}

		/**
		 * Adds a peak of the shot: amplitude and sample index, two shorts.
		 */
		public void addAD(int tir, ByteBuffer bytes) {
			ads.get(tir).add(new Part(8, bytes));
		}

		List<Part> getDatas(int tir) {
			if (tir > 0)
				return datas.get(tir);
			List<Part> parts = new ArrayList<Part>(trigger);
			parts.addAll(datas.get(0));
			return parts;
		}

		List<Part> getADs(int tir) {
			return ads.get(tir);
		}
	}
}
