/*
 * Stand-in for the output description of the acquisition engine's fifos (fr.m2m.multi2000
 * library, not available here). Every trigger has one layout, taken from the first trigger of the
 * sequence: shot after shot (all the shots of the ranges, in shot order), the blocks each shot
 * puts in the data fifo (shot 0 first holds the trigger's time and coder blocks) and the peaks it
 * puts in the AD fifo. Each fifo cell holds one trigger: its data, its peaks, and, in the desc
 * fifo, its record of shot descriptors in the acq_desc.bin layout (see ControlDataDescSaveEx).
 */
package fr.m2m.multi2000.sequencer;

import fr.m2m.m2kapi.acqaccessorextend.DataDesc;
import fr.m2m.multi2000.fifo.Fifo;
import fr.m2m.multi2000.fifo.FifoPtr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.stream.IntStream;

public class FifoOutDesc {

	/** Header of a shot descriptor: trigger index, data offset, 8 bytes of 0 */
	static final int SHOT_DESC_HEADER_SIZE = 20;

	/** Data blocks of each shot */
	public final ShotDesc[] fifoDataDesc;
	/** Peaks of each shot, null for a shot without peaks; sizes count 2-byte values */
	public final ShotDesc[] fifoADDesc;
	/** The shots, in the order of the trigger */
	public final int[] shotOrder;
	public final Fifo fifoDesc;
	public final Fifo fifoData;
	public final Fifo fifoAD;
	/** Sizes in bytes of a trigger in the desc and AD fifos */
	public int controleDescSize;
	public int controleADSize;
	private int controleDataSize;
	private final int[] shotDataStart;
	private FifoPtr pointeurData;
	private FifoPtr pointeurAD;

	FifoOutDesc(Sequencer.Frame frame, int nbCells) {
		int nbShots = frame.signaux.length;
		fifoDataDesc = new ShotDesc[nbShots];
		fifoADDesc = new ShotDesc[nbShots];
		shotOrder = IntStream.range(0, nbShots).toArray();
		shotDataStart = new int[nbShots];
		for (int shot = 0; shot < nbShots; shot++) {
			shotDataStart[shot] = controleDataSize;
			List<Sequencer.Part> datas = frame.getDatas(shot);
			DataDesc[] descs = new DataDesc[datas.size()];
			for (int i = 0; i < descs.length; i++) {
				descs[i] = new DataDesc(datas.get(i).dataType, controleDataSize, datas.get(i).size());
				controleDataSize += descs[i].size;
			}
			fifoDataDesc[shot] = new ShotDesc(descs);
			controleDescSize += SHOT_DESC_HEADER_SIZE + 4 * descs.length;
			List<Sequencer.Part> ads = frame.getADs(shot);
			if (!ads.isEmpty()) {
				DataDesc[] adDescs = new DataDesc[ads.size()];
				for (int i = 0; i < adDescs.length; i++) {
					adDescs[i] = new DataDesc(8, controleADSize, ads.get(i).size() / 2);
					controleADSize += ads.get(i).size();
				}
				fifoADDesc[shot] = new ShotDesc(adDescs);
			}
		}
		fifoDesc = new Fifo(controleDescSize, nbCells);
		fifoData = new Fifo(controleDataSize, nbCells);
		fifoAD = new Fifo(controleADSize, nbCells);
	}

	/**
	 * @return the size in bytes of a trigger in the data fifo
	 */
	public int computeControleDataSize() {
		return controleDataSize;
	}

	/**
	 * @return the descriptor of the shot, or null when the shot has none
	 */
	public ShotDesc getShotDesc(ShotDesc[] descs, int shot) {
		return shot >= 0 && shot < descs.length ? descs[shot] : null;
	}

	/**
	 * @return the position among the shot's data blocks of its first block of the type, -1 if none
	 */
	public int getIndiceFirstData(int shot, int dataType) {
		DataDesc[] descs = fifoDataDesc[shot].datasDesc;
		for (int i = 0; i < descs.length; i++)
			if (descs[i].dataType == dataType)
				return i;
		return -1;
	}

	public void setPointeurFifoDesc(FifoPtr pointeur) {
	}

	public void setPointeurFifoData(FifoPtr pointeur) {
		pointeurData = pointeur;
	}

	public void setPointeurFifoAD(FifoPtr pointeur) {
		pointeurAD = pointeur;
	}

	/**
	 * Places every descriptor's offset in its fifo buffer, on the trigger the pointers read.
	 */
	public void initAllOffsets() {
		for (int shot = 0; shot < shotOrder.length; shot++) {
			for (DataDesc desc : fifoDataDesc[shot].datasDesc)
				desc.offset = desc.offsetInFrame + pointeurData.dataPtr;
			if (fifoADDesc[shot] != null)
				for (DataDesc desc : fifoADDesc[shot].datasDesc)
					desc.offset = desc.offsetInFrame + pointeurAD.dataPtr;
		}
	}

	/**
	 * @return the trigger's record of shot descriptors, its data starting at dataStart
	 */
	ByteBuffer descRecord(long triggerId, long dataStart) {
		ByteBuffer record = ByteBuffer.allocate(controleDescSize).order(ByteOrder.nativeOrder());
		for (int shot = 0; shot < shotOrder.length; shot++) {
			record.putInt((int) triggerId).putLong(dataStart + shotDataStart[shot]).putLong(0);
			for (DataDesc desc : fifoDataDesc[shot].datasDesc)
				record.putInt(desc.size);
		}
		record.flip();
		return record;
	}

	/**
	 * @return the trigger's data blocks, or its peaks, back to back in the layout's order
	 */
	ByteBuffer join(Sequencer.Frame frame, boolean ad) {
		ByteBuffer joined = ByteBuffer.allocate(ad ? controleADSize : controleDataSize);
		for (int shot = 0; shot < shotOrder.length; shot++)
			for (Sequencer.Part part : ad ? frame.getADs(shot) : frame.getDatas(shot))
				joined.put(part.bytes.duplicate().rewind());
		joined.flip();
		return joined;
	}
}
