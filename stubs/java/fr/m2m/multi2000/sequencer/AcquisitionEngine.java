/*
 * Stand-in for the acquisition engine (fr.m2m.multi2000 library, not available here), one
 * consistent emulation over the emulated device: init lays out the fifos from the first trigger
 * of the sequence, start hands them to the external tasks and runs the sequencer, which writes
 * each trigger into the data, AD and desc fifos (see FifoOutDesc); out of the setting mode (1), a
 * threaded disk writer keeps the triggers for the recording. The last engine created is the
 * instance. The emulation draws, gates and ends nothing by itself, so it keeps neither the display
 * flag, the gates, the recording's start coders, the grid axis nor the automatic end.
 */
package fr.m2m.multi2000.sequencer;

import fr.deli.application.errtrace.AppliException;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.multi2000.deviceextend.HardDescriptorMultiApp;
import fr.multi2000.deviceextend.PantherDevice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AcquisitionEngine {

	/** Triggers each fifo holds */
	private static final int NB_CELLS = 8;

	private static AcquisitionEngine instance;

	private final HardDescriptorMultiApp hardDescriptor;
	private final PantherDevice device;
	private final Sequencer sequencer;
	private final List<DataUserThread> tasks = new CopyOnWriteArrayList<DataUserThread>();
	private int mode = 1;
	private Sequencer.Frame firstFrame;
	private FifoOutDesc outDesc;
	private ThreadedDiskWriter diskWriter;
	private volatile boolean restartSequenceEncours;

	private AcquisitionEngine(HardDescriptorMultiApp hardDescriptor) throws AppliException {
		this.hardDescriptor = hardDescriptor;
		this.device = (PantherDevice) hardDescriptor.getHardDescriptor()[0];
		this.sequencer = new Sequencer(device, this);
	}

	/**
	 * @return the engine of the descriptor's first device, now the instance
	 */
	public static AcquisitionEngine create(HardDescriptorMultiApp hardDescriptor) {
		try {
			instance = new AcquisitionEngine(hardDescriptor);
		} catch (AppliException e) {
			throw new IllegalArgumentException(e);
		}
		return instance;
	}

	public static AcquisitionEngine getInstance() {
		return instance;
	}

	public HardDescriptorMultiApp getHardDescriptorContainer() {
		return hardDescriptor;
	}

	public Sequencer getSequencer() {
		return sequencer;
	}

	public void addExternalTask(DataUserThread task) {
		tasks.add(task);
	}

	/**
	 * @param mode 1 setting, 2 recording, 3 recording paused
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Starts a sequence: its first trigger gives the layout of the fifos.
	 */
	public synchronized void init() throws AppliException {
		if (device.getNbTirs() == 0)
			throw new AppliException("No shot to acquire");
		firstFrame = sequencer.firstFrame();
		outDesc = new FifoOutDesc(firstFrame, NB_CELLS);
	}

	/**
	 * Hands the fifos to the external tasks, which register as their consumers and start, then
	 * runs the sequencer. Out of the setting mode, the disk writer records into the tmp dir.
	 */
	public synchronized void start() {
		restartSequenceEncours = true;
		try {
			device.start();
			diskWriter = mode == 1 ? null : new ThreadedDiskWriter(outDesc, new File(System.getProperty("fr.deli.application.tmp.dir")));
			for (DataUserThread task : tasks) {
				task.setFifoDesc(outDesc);
				task.fifosSet();
				task.start();
			}
			sequencer.start(firstFrame);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			restartSequenceEncours = false;
		}
	}

	/**
	 * Stops the sequencer, then the tasks, and closes the recording.
	 */
	public synchronized void stop() {
		sequencer.stop();
		for (DataUserThread task : tasks)
			task.stop();
		if (diskWriter != null)
			diskWriter.close();
		device.stop();
	}

	public void pause() {
		sequencer.setPaused(true);
	}

	public void reprise() {
		sequencer.setPaused(false);
	}

	public boolean isAlive() {
		return sequencer.isAlive();
	}

	/**
	 * @return true while start is setting a new sequence up
	 */
	public boolean getRestartSequenceEncours() {
		return restartSequenceEncours;
	}

	/**
	 * @return the writer of the recording, null in the setting mode
	 */
	public ThreadedDiskWriter getThreadedDiskWriter() {
		return diskWriter;
	}

	public void setDisplayEnable(boolean displayEnable) {
	}

	public void setGateImpl(GateImplEx[] gates) {
	}

	/**
	 * The scan coder of the recording: its input and its offset at the start.
	 */
	public void setCoderBalayageAcquiStart(int input, int offset) {
	}

	/**
	 * The increment coder of the recording: its input and its offset at the start.
	 */
	public void setCoderIncrementAcquiStart(int input, int offset) {
	}

	public void setGridAxis(Object gridAxis) {
	}

	public void setEndAuto(boolean endAuto, Object endCondition) {
	}

	boolean hasRoom() {
		return outDesc.fifoDesc.hasRoom() && outDesc.fifoData.hasRoom() && outDesc.fifoAD.hasRoom();
	}

	/**
	 * Writes the trigger: data, then peaks, then its descriptor record, so that a trigger whose
	 * descriptor is readable is whole.
	 */
	void write(Sequencer.Frame frame) {
		ByteBuffer datas = outDesc.join(frame, false);
		ByteBuffer ads = outDesc.join(frame, true);
		if (diskWriter != null)
			diskWriter.keep(frame.id, datas.duplicate(), ads.duplicate());
		int dataStart = outDesc.fifoData.write(datas);
		outDesc.fifoAD.write(ads);
		outDesc.fifoDesc.write(outDesc.descRecord(frame.id, dataStart));
	}
}
