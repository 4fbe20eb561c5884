/*
 * Stand-in for an external task of the acquisition engine (fr.m2m.multi2000 library, not
 * available here): a consumer of the engine's fifos, which the engine hands them to
 * (setFifoDesc, then fifosSet to register as their consumer) before starting it. Its thread runs
 * doRun, then finished.
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.multi2000.fifo.Fifo;

public abstract class DataUserThread {

	protected FifoOutDesc fifoOutDesc;
	protected Fifo fifoDesc;
	protected Fifo fifoData;
	protected Fifo fifoAD;
	/** The task's consumer number in each fifo */
	protected int numConsomDesc;
	protected int numConsomData;
	protected int numConsomAD;
	/** True from start to stop: doRun loops while it holds */
	protected volatile boolean isAlive;
	private Thread thread;

	public void setFifoDesc(FifoOutDesc outDesc) {
		this.fifoOutDesc = outDesc;
		this.fifoDesc = outDesc.fifoDesc;
		this.fifoData = outDesc.fifoData;
		this.fifoAD = outDesc.fifoAD;
	}

	/**
	 * Called once the fifos are set, for the task to register as their consumer.
	 */
	public void fifosSet() {
	}

	public void start() {
		isAlive = true;
		thread = new Thread(() -> {
			try {
				doRun();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				finished();
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Ends doRun's loop and waits for the thread to finish.
	 */
	public void stop() {
		isAlive = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isAlive() {
		return isAlive;
	}

	public abstract void doRun() throws Exception;

	/**
	 * Called on the task's thread once doRun has returned.
	 */
	public void finished() {
	}
}
