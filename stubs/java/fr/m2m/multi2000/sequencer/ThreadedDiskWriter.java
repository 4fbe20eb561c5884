/*
 * Stand-in for the disk writer of the acquisition engine (fr.m2m.multi2000 library, not available
 * here). It keeps the last triggers of the sequence until they are marked: a trigger marked to
 * write is appended, on the writer's own thread, to acq_desc.bin, acq_data.bin and acq_ad.bin of
 * the recording directory, which also gets acq_desc.xml at the start, in the format described in
 * fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx; a trigger marked to trash is dropped.
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.m2kapi.acqaccessorextend.DataDesc;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadedDiskWriter {

	/** Triggers kept while waiting for their mark */
	private static final int NB_KEPT = 64;

	private final FifoOutDesc layout;
	private final FileChannel desc;
	private final FileChannel data;
	private final FileChannel ad;
	private long dataOffset;
	private final Map<Long, ByteBuffer[]> kept = new LinkedHashMap<Long, ByteBuffer[]>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, ByteBuffer[]> eldest) {
			return size() > NB_KEPT;
		}
	};
	private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ThreadedDiskWriter");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Starts a recording in the directory: empty acq_*.bin files and the acq_desc.xml of the layout.
	 */
	ThreadedDiskWriter(FifoOutDesc layout, File directory) throws IOException {
		this.layout = layout;
		Files.write(new File(directory, "acq_desc.xml").toPath(), descXml().getBytes(StandardCharsets.UTF_8));
		desc = open(new File(directory, "acq_desc.bin"));
		data = open(new File(directory, "acq_data.bin"));
		ad = open(new File(directory, "acq_ad.bin"));
	}

	private static FileChannel open(File file) throws IOException {
		return FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
	}

	/**
	 * nbCodersInFrame counts the floats of shot 0's coder block (type 3), 0 without one.
	 */
	private String descXml() {
		StringBuilder xml = new StringBuilder();
		int nbCoders = 0;
		for (DataDesc block : layout.fifoDataDesc[0].datasDesc)
			if (block.dataType == 3)
				nbCoders = block.size / 4;
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ControlDataDescSave nbCartoByShot=\"0\" nbCodersInFrame=\"" + nbCoders + "\">\n");
		for (int shot : layout.shotOrder) {
			xml.append("  <ShotDescSave>\n    <DataSave>\n");
			for (DataDesc block : layout.fifoDataDesc[shot].datasDesc)
				xml.append("      <DataDescSave dataType=\"" + block.dataType + "\" isArray=\"true\" nbValue=\"" + block.size / 2 + "\"/>\n");
			xml.append("    </DataSave>\n");
			if (layout.fifoADDesc[shot] != null) {
				xml.append("    <ADSave>\n");
				for (DataDesc peak : layout.fifoADDesc[shot].datasDesc)
					xml.append("      <DataDescSave dataType=\"8\" isArray=\"true\" nbValue=\"" + peak.size + "\"/>\n");
				xml.append("    </ADSave>\n");
			}
			xml.append("  </ShotDescSave>\n");
		}
		return xml.append("</ControlDataDescSave>\n").toString();
	}

	/**
	 * Keeps a copy of the trigger's data and peaks until it is marked.
	 */
	synchronized void keep(long idTrigger, ByteBuffer datas, ByteBuffer ads) {
		kept.put(idTrigger, new ByteBuffer[] { copy(datas), copy(ads) });
	}

	private static ByteBuffer copy(ByteBuffer buffer) {
		ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
		copy.put(buffer).flip();
		return copy;
	}

	/**
	 * Appends the trigger to the recording; a trigger no longer kept, or marked once the recording
	 * is closed, is not recorded.
	 */
	public synchronized void markIdTriggerToWrite(long idTrigger) {
		ByteBuffer[] trigger = kept.remove(idTrigger);
		if (trigger != null && !writer.isShutdown())
			writer.execute(() -> write(idTrigger, trigger[0], trigger[1]));
	}

	public synchronized void markIdTriggerToTrash(long idTrigger) {
		kept.remove(idTrigger);
	}

	private void write(long idTrigger, ByteBuffer datas, ByteBuffer ads) {
		try {
			desc.write(layout.descRecord(idTrigger, dataOffset));
			dataOffset += datas.remaining();
			data.write(datas);
			ad.write(ads);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the triggers marked so far, then closes the files.
	 */
	synchronized void close() {
		writer.shutdown();
		try {
			writer.awaitTermination(1, TimeUnit.MINUTES);
			desc.close();
			data.close();
			ad.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
