/*
 * Stand-in for the acquisition description reader of the M2K acquisition library (fr.m2m.m2kapi,
 * not available here): it reads acq_desc.xml. This comment is the one description of the recording
 * format, which the acquisition engine stand-in's disk writer writes and
 * fr.m2m.hal.access.AcquireFileDataAccess reads back.
 *
 * A recording is one directory with four files: acq_desc.xml, acq_desc.bin, acq_data.bin and
 * acq_ad.bin (acquiInfo.xml, or M2kConfig.xml one level up, describes its salvos and gates). Each
 * trigger (frame) fires every shot of every salvo once. Below, "the shots" are all the shots of a
 * trigger, salvo after salvo in salvo order, each salvo's shots in order; shot s is the s-th of
 * them. Every trigger has the same layout and the same block sizes. Binary values are in the
 * machine's native byte order (ByteOrder.nativeOrder(), little-endian on x86): short 2 bytes, int
 * 4, float 4 (IEEE 754), long 8. Nothing is padded.
 *
 * acq_desc.xml (UTF-8):
 *   <ControlDataDescSave nbCartoByShot="C" nbCodersInFrame="K">
 *     <ShotDescSave>                 one per shot, in shot order
 *       <DataSave>                   the shot's blocks in acq_data.bin, in file order (may be empty)
 *         <DataDescSave dataType="T" isArray="true" nbValue="N"/>  ...
 *       </DataSave>
 *       <ADSave>                     optional: the shot's peak entries in acq_ad.bin, in file order
 *         <DataDescSave dataType="8" isArray="true" nbValue="2"/>  ...
 *       </ADSave>
 *     </ShotDescSave>
 *   </ControlDataDescSave>
 *   dataType: 2 time, 3 coders, 5 A-scan of a gate, 6 A-scan of one reception channel, 8 peak,
 *   50 TFM image, 51 TFM horizontal echo, 52 TFM vertical echo, 53 ATFM couplant (profile) image,
 *   54 ATFM profile. In DataSave, isArray ("true") and nbValue (the block size / 2) are
 *   informative: the sizes that count are in acq_desc.bin.
 *   Coders: with K < 0 the trigger's coder set is the C floats of acq_desc.bin below. With K >= 0
 *   it is K + 1 floats of acq_data.bin: shot 0's DataSave holds a time block (type 2) directly
 *   followed by a coder block (type 3) of K floats, and the set is read from the start of the time
 *   block (the time, then K coders). With K = 0 there is no coder block and the time block leads
 *   shot 0's blocks, where it is read.
 *
 * acq_desc.bin: one record per trigger; trigger n starts at n * R, R being the sum of the shot
 * descriptor sizes, and the file length / R is the trigger count. A record is the trigger's shot
 * descriptors back to back. Shot descriptor, 20 + 4 * C + 4 * D bytes (D = count of DataSave
 * entries of the shot):
 *   bytes 0-3    int: trigger index
 *   bytes 4-11   long: offset in acq_data.bin of this shot's data; shot 0's is the trigger's data start
 *   bytes 12-19  0
 *   4 * C bytes  C floats: the coder positions (read from shot 0, when K < 0)
 *   4 * D bytes  D ints: the size in bytes of each of the shot's data blocks, in DataSave order
 *
 * acq_data.bin: each trigger's data starts at the offset of its shot 0 descriptor (triggers are
 * written back to back from 0). A trigger's data is shot 0's blocks, then shot 1's, ..., each shot's
 * in DataSave order, each of the size acq_desc.bin gives. Block contents:
 *   2 time, 3 coders       floats
 *   5, 6 A-scan            one short per (decimated) sample
 *   50, 53 image           one int per pixel, row after row; a row is the image width
 *                          (50: TFM zone, 53: ATFM profile zone of acquiInfo.xml)
 *   51, 52 echo            per image column (51) or row (52): int sample index, then int value
 *   54 profile             per profile point (ATFM profile width): two floats, the second being the
 *                          height above the water height
 *
 * acq_ad.bin: one record per trigger; trigger n starts at n * A, A being the sum over the ADSave
 * entries of all shots of 2 * nbValue bytes (2 bytes when isArray is false). A record is the shots'
 * peak entries back to back, in shot order, each shot's in ADSave order: one entry per gate of the
 * salvo that saves peaks (saveAD), in gate order: short amplitude, short (decimated) sample index,
 * then, for a gate with distanceHR, a short distance (nbValue 3; else nbValue 2).
 *
 * How a gate finds its blocks in a shot (AcquireFileDataAccess.initUsData): among the salvo's gates
 * that save A-scan, the n-th takes the shot's n-th type 5 block; a gate saving elementary A-scans
 * takes the first nbVoiesReception type 6 blocks; among the gates saving TFM, the n-th takes the
 * shot's n-th block of each type 50 to 54 that the shot has (for images, echoes and profile the
 * salvo's last shot is read). Offsets and sizes are taken from trigger 0.
 */
package fr.m2m.m2kapi.acqaccessorextend;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.m2kapi.acqaccessor.DataDescSave;

import java.io.File;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ControlDataDescSaveEx {

	/** Fixed header of a shot descriptor in acq_desc.bin */
	private static final int SHOT_DESC_HEADER_SIZE = 20;

	private final int nbCartoByShot;
	private final int nbCodersInFrame;
	private final ShotDescSave[] shotDescSaves;

	public ControlDataDescSaveEx(int nbCartoByShot, int nbCodersInFrame, ShotDescSave[] shotDescSaves) {
		this.nbCartoByShot = nbCartoByShot;
		this.nbCodersInFrame = nbCodersInFrame;
		this.shotDescSaves = shotDescSaves;
	}

	/**
	 * Reads acq_desc.xml; a missing or malformed file throws AppliException.
	 */
	public static ControlDataDescSaveEx createFromXmlFile(String path) throws AppliException {
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setExpandEntities(false);
			Element root = builder.build(new File(path)).getRootElement();
			List<Element> shots = root.getChildren("ShotDescSave");
			ShotDescSave[] shotDescSaves = new ShotDescSave[shots.size()];
			for (int i = 0; i < shotDescSaves.length; i++) {
				Element ad = shots.get(i).getChild("ADSave");
				shotDescSaves[i] = new ShotDescSave(readDataSave(shots.get(i).getChild("DataSave")), ad == null ? null : readDataSave(ad));
			}
			return new ControlDataDescSaveEx(Integer.parseInt(root.getAttributeValue("nbCartoByShot")),
					Integer.parseInt(root.getAttributeValue("nbCodersInFrame")), shotDescSaves);
		} catch (Exception e) {
			throw new AppliException("Cannot read " + path, e);
		}
	}

	private static DataSave readDataSave(Element element) {
		List<Element> descs = element.getChildren("DataDescSave");
		DataDescSave[] dataDescSaves = new DataDescSave[descs.size()];
		for (int i = 0; i < dataDescSaves.length; i++) {
			Element desc = descs.get(i);
			dataDescSaves[i] = new DataDescSave(Integer.parseInt(desc.getAttributeValue("dataType")),
					Boolean.parseBoolean(desc.getAttributeValue("isArray")), Integer.parseInt(desc.getAttributeValue("nbValue")));
		}
		return new DataSave(dataDescSaves);
	}

	public int getShotDescSavesLength() {
		return shotDescSaves.length;
	}

	public ShotDescSave getShotDescSaves(int index) {
		return shotDescSaves[index];
	}

	/**
	 * @return the size in bytes of the descriptor of shot index in acq_desc.bin
	 */
	public int getBinDescShotSize(int index) {
		return SHOT_DESC_HEADER_SIZE + 4 * nbCartoByShot + 4 * shotDescSaves[index].getDataSave().getDataDescSavesLength();
	}

	/**
	 * @return the position in the DataSave of shot index of its occurrence-th block of the given
	 *         type, or -1 when it has none
	 */
	public int getBinDescIndex(int index, int dataType, int occurrence) {
		DataDescSave[] descs = shotDescSaves[index].getDataSave().getDataDescSaves();
		for (int i = 0; i < descs.length; i++) {
			if (descs[i].getDataType() == dataType && occurrence-- == 0) {
				return i;
			}
		}
		return -1;
	}

	public int getNbCodersInFrame() {
		return nbCodersInFrame;
	}

	public int getNbCartoByShot() {
		return nbCartoByShot;
	}

	/**
	 * One ShotDescSave element: the shot's data blocks and peak entries.
	 */
	public static class ShotDescSave {

		private final DataSave dataSave;
		private final DataSave adSave;

		public ShotDescSave(DataSave dataSave, DataSave adSave) {
			this.dataSave = dataSave;
			this.adSave = adSave;
		}

		public DataSave getDataSave() {
			return dataSave;
		}

		/**
		 * @return the peak entries, or null when the shot has none
		 */
		public DataSave getADSave() {
			return adSave;
		}
	}

	/**
	 * A list of data descriptors (DataSave or ADSave element).
	 */
	public static class DataSave {

		private final DataDescSave[] dataDescSaves;

		public DataSave(DataDescSave[] dataDescSaves) {
			this.dataDescSaves = dataDescSaves;
		}

		public int getDataDescSavesLength() {
			return dataDescSaves.length;
		}

		public DataDescSave[] getDataDescSaves() {
			return dataDescSaves;
		}
	}
}
