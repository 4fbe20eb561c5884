/*
 * Builds, from the FIFO output descriptors of one acquisition, a table giving for each salvo, shot
 * and gate the byte offset and size of every kind of data in a frame. It then answers frame-layout
 * queries from that table and reads the matching bytes out of the main data FIFO or the AD FIFO.
 * init must run before any query, since it fills salvoInfo and the frame totals. setAdressFrame
 * must run before readDataPart or getBufferView, since those add the current FIFO read pointers.
 * Addresses below adAddress fall in the main data FIFO and the rest in the AD FIFO, so each
 * address handed out also selects which FIFO is read.
 */
package fr.m2m.hal.platform.access;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.deli.application.errtrace.AppliException;
import fr.deli.jdll.ByteBufferUtil;
import fr.deli.plugins.gatesprocessingplugin.gateimplextend.GateImplEx;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.m2kapi.acqaccessorextend.DataDesc;
import fr.m2m.multi2000.fifo.FifoPtr;
import fr.m2m.multi2000.sequencer.AcquisitionEngine;
import fr.m2m.multi2000.sequencer.FifoOutDesc;
import fr.m2m.multi2000.sequencer.ShotDesc;
import fr.multi2000.deviceextend.MS8UsMDeviceEx;

import java.nio.ByteBuffer;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of {@link IFrameInfo} for Panther platforms.
 */
public class PantherFrameInfo implements IFrameInfo, IFrame {
	/**
	 * Value that init puts in every GateInfo address field until a setter stores a real offset;
	 * checkFullAscan compares against it to tell whether an expected A-scan has been placed yet.
	 */
	private static final long ADDRESS_UNUSED = -1;

	/**
	 * init always sets this to 0; triggerSize is the sum of the time and coder part sizes from the
	 * first shot of each salvo.
	 */
	public long triggerAddress = 0;
	public int triggerSize = 0;

	/**
	 * Start of the AD part of the address space, computed by init as maxOffset + tfmSize;
	 * readDataPart and getBufferView send addresses at or above it to the AD FIFO.
	 */
	public long adAddress = 0;
	public int adSize = 0;

	/**
	 * These totals are summed over every shot of every salvo, so they describe the whole frame
	 * rather than one gate.
	 */
	public int ascanSize = 0;
	public int ascanElemSize = 0;
	public int tfmSize = 0;
	public long tfmEchoHSize = 0;
	public long tfmEchoVSize = 0;
	public long tfmProfileSize = 0;
	/**
	 * Sum of the trigger, AD, A-scan, element and TFM totals, computed at the end of init.
	 */
	public int frameSize;

	/**
	 * Salvo description information
	 */
	public class SalvoInfo {
		/**
		 * Position of this salvo in salvoInfo, which init fills in the same order.
		 */
		public int indexSalvo;
		public ShotInfo[] shotsInfo;
	}

	/**
	 * Shot description information
	 */
	public class ShotInfo {
		/**
		 * shot index within the salvo, while indexShotAbsolut is the number used to look the shot
		 * up in the FIFO descriptors.
		 */
		public int indexShotInSalvo;
		public int indexShotAbsolut;
		/**
		 * Sized to the salvo's gate count; an entry stays null if neither descriptor pass of init
		 * ever reaches that gate.
		 */
		public GateInfo[] gatesInfo;
	}

	/**
	 * Gate description information
	 */
	public class GateInfo {
		/**
		 * Index into the salvo's gate array; the query methods map a data id back to this index
		 * through getGateIndex.
		 */
		public int gateIndex;
		public int dataId;

		public boolean hasAscan;
		public long ascanAddress;
		public int ascanSize;

		public boolean hasElem;
		public long elemAddress;
		public int elemSize;
		public int nbVoies;
		public int nbVoiesFill;

		public boolean hasAD;
		public long adAddress;
		public int adSize;

		public boolean hasTFM;
		public long tfmAddress;
		public int tfmSize;

		public boolean hasTFMCouplant;
		public long tfmCouplantAddress;
		public int tfmCouplantSize;

		public boolean hasTFMEchoH;
		public long tfmEchoHAddress;
		public int tfmEchoHSize;

		public boolean hasTFMEchoV;
		public long tfmEchoVAddress;
		public int tfmEchoVSize;

		public boolean hasTFMProfile;
		public long tfmProfileAddress;
		public int tfmProfileSize;

		/**
		 * Filled from the gate's capture compression list; being a set, repeated factors are kept
		 * once.
		 */
		public HashSet<Integer> compressionFactor = new HashSet<Integer>();

		/**
		 * The has* flags for A-scan, element and AD data come from the gate's save settings, while
		 * the TFM flags start false and only a setter turns them on; every address starts at
		 * ADDRESS_UNUSED.
		 */
		public void init(GateImplEx gate) {
			dataId = gate.getIdCapture();
			hasAD = gate.getSaveAD();
			hasAscan = gate.getSaveAscan();
			hasElem = gate.getSaveElem();
			hasTFM = false;
			hasTFMEchoH = false;
			hasTFMEchoV = false;
			hasTFMProfile = false;
			ascanAddress = ADDRESS_UNUSED;
			elemAddress = ADDRESS_UNUSED;
			adAddress = ADDRESS_UNUSED;
			tfmAddress = ADDRESS_UNUSED;
			tfmEchoHAddress = ADDRESS_UNUSED;
			tfmEchoVAddress = ADDRESS_UNUSED;
			tfmProfileAddress = ADDRESS_UNUSED;
			for (Integer i : gate.getCompressionCapture()) {
				compressionFactor.add(i);
			}
		}

		/**
		 * Returns checkFullAscan so the caller can tell whether this gate now holds everything it
		 * expects and the next descriptor belongs to the next gate.
		 */
		public boolean setAscan(long address, int size) {
			ascanAddress = address;
			ascanSize = size;
			return checkFullAscan();
		}

		/**
		 * Always reports true; init ignores this result, so a TFM part never moves the descriptor
		 * walk to another gate.
		 */
		public boolean setTFM(long address, int size) {
			tfmAddress = address;
			tfmSize = size;
			hasTFM = true;
			return true;
		}

		public boolean setTFMCouplant(long address, int size) {
			tfmCouplantAddress = address;
			tfmCouplantSize = size;
			hasTFMCouplant = true;
			return true;
		}

		public boolean setTFMEchoH(long address, int size) {
			tfmEchoHAddress = address;
			tfmEchoHSize = size;
			hasTFMEchoH = true;
			return true;
		}

		/**
		 * Returns true, which normally moves init to the next gate; init overrides that when ATFM
		 * mode is active for the salvo.
		 */
		public boolean setTFMEchoV(long address, int size) {
			tfmEchoVAddress = address;
			tfmEchoVSize = size;
			hasTFMEchoV = true;
			return true;
		}

		public boolean setTFMProfile(long address, int size) {
			tfmProfileAddress = address;
			tfmProfileSize = size;
			hasTFMProfile = true;
			return true;
		}

		/**
		 * Always true, so in the AD pass of init each AD part moves to the next gate.
		 */
		public boolean setAD(long address, int size) {
			adAddress = address;
			adSize = size;
			return true;
		}

		/**
		 * Reports false while element channels are still expected or while an A-scan is expected
		 * but has no address yet. A gate that saves neither gives true at once, which is how init
		 * skips gates that have nothing to receive.
		 */
		private boolean checkFullAscan() {
			if (hasElem && nbVoiesFill < nbVoies) {
				return false;
			}
			if (hasAscan && ascanAddress == ADDRESS_UNUSED) {
				return false;
			}
			return true;
		}

	}

	/** Salvo description information */
	private SalvoInfo[] salvoInfo;
	/** Acquisition engine */
	private AcquisitionEngine engine;
	/** Panther platform */
	private PlatformPanther platform;
	/** Time data associated to the frame */
	private DataDesc timeDesc;
	/** Coder data associated to the frame */
	private final DataDesc[] coderDesc = new DataDesc[4];
	/** Size of coder data associated to the frame */
	public int coderSize = 0;
	/** Output descriptor of the FIFOs */
	public FifoOutDesc outDesc;
	/** Pointer descriptor FIFO pointer */
	public FifoPtr ptrDesc;
	/** Main data FIFO pointer */
	public FifoPtr ptrData;
	/** AD data FIFO pointer */
	public FifoPtr ptrAD;
	/** General platform properties */
	private IGeneralPlatformProperties platformProperties;
	/** Temporary buffer for data access */
	public ByteBuffer bufferTmp;

	/**
	 * Initialize Panther frame info.
	 *
	 * @param fifoDesc Output descriptor of the FIFOs
	 * @param engine Acquisition engine
	 * @param platform Panther platform
	 */
	public void init(final FifoOutDesc fifoDesc, final AcquisitionEngine engine, PlatformPanther platform) {
		// Stored before anything else because platformProperties and the query methods read these
		// fields.
		this.engine = engine;
		this.platform = platform;
		outDesc = fifoDesc;
		// Looks up the firmware properties on every call instead of caching them, so the TFM and
		// ATFM amplitude getters read the platform's current values.
		platformProperties = new IGeneralPlatformProperties() {
			@Override
			public ITFMPlatformProperties getTFMPlatformProperties() {
				return platform.getFirmwareProperties(EnumFirmwareCategory.TFM).asFwTFMProperties();
			}

			@Override
			public IATFMPlatformProperties getAtfmPlatformProperties() {
				return platform.getFirmwareProperties(EnumFirmwareCategory.ATFM).asFwATFMProperties();
			}
		};
		// Reset so that a second call to init does not add to the previous totals; maxOffset
		// follows the largest offset + size seen among the main data descriptors.
		triggerSize = 0;
		ascanSize = 0;
		tfmSize = 0;
		ascanElemSize = 0;
		adSize = 0;
		int maxOffset = 0;

		try {
			// The salvo count comes from the first hardware descriptor, and each salvo's list of
			// absolute shot numbers comes from the platform device.
			MS8UsMDeviceEx device = (MS8UsMDeviceEx) engine.getHardDescriptorContainer().getHardDescriptor()[0];
			final int nbSalvo = device.getNbPlage();
			int[][] tabShotAbs = new int[nbSalvo][];
			for (int iSalvo = 0; iSalvo < nbSalvo; iSalvo++) {
				tabShotAbs[iSalvo] = platform.getDevice().getNumTirPlage(iSalvo);
			}

			salvoInfo = new SalvoInfo[nbSalvo];
			for (int idxSalvo = 0; idxSalvo < nbSalvo; idxSalvo++) {
				final GateImplEx[] gates = platform.getSettingsGenerator().getGatesForSalvo(idxSalvo);
				final int[] tabShot = tabShotAbs[idxSalvo];
				final int nbShot = tabShot.length;

				salvoInfo[idxSalvo] = new SalvoInfo();
				salvoInfo[idxSalvo].indexSalvo = idxSalvo;
				salvoInfo[idxSalvo].shotsInfo = new ShotInfo[nbShot];

				for (int idxShot = 0; idxShot < nbShot; idxShot++) {
					ShotInfo shotInfo = new ShotInfo();
					salvoInfo[idxSalvo].shotsInfo[idxShot] = shotInfo;
					shotInfo.indexShotInSalvo = idxShot;
					shotInfo.indexShotAbsolut = tabShot[idxShot];
					shotInfo.gatesInfo = new GateInfo[gates.length];

					int idxAbsolutShot = tabShot[idxShot];

					// Descriptors of the main data FIFO for this shot, looked up by its absolute
					// shot number.
					ShotDesc shotDesc = outDesc.getShotDesc(outDesc.fifoDataDesc, idxAbsolutShot);
					DataDesc[] descriptorData = shotDesc.datasDesc;
					int nbDataDesc = descriptorData.length;

					// idxGate and currentGate mark the gate that receives the next descriptor;
					// idxCodeur is the next free slot in coderDesc.
					int idxGate = 0;
					int idxCodeur = 0;
					shotInfo.gatesInfo[0] = new GateInfo();
					GateInfo currentGate = shotInfo.gatesInfo[0];
					currentGate.gateIndex = idxGate;
					currentGate.init(gates[currentGate.gateIndex]);

					// Moves past gates that expect nothing, stopping at the last gate. Example:
					// with gate 0 saving nothing and gate 1 saving an A-scan, gate 0 reports true,
					// so the walk stops on gate 1, whose A-scan address is still unused.
					while (currentGate.checkFullAscan() && idxGate < shotInfo.gatesInfo.length - 1) {
						idxGate++;
						shotInfo.gatesInfo[idxGate] = new GateInfo();
						currentGate = shotInfo.gatesInfo[idxGate];
						currentGate.gateIndex = idxGate;
						currentGate.init(gates[currentGate.gateIndex]);
					}

					// Time and coder parts are read only from a salvo's first shot; timeDesc keeps
					// the last time part found, and each coder part takes the next slot of
					// coderDesc.
					if (idxShot == 0) {
						for (int idxDataDesc = 0; idxDataDesc < nbDataDesc; idxDataDesc++) {
							if (isTimePart(descriptorData[idxDataDesc])) {
								timeDesc = descriptorData[idxDataDesc];
								triggerSize = triggerSize + descriptorData[idxDataDesc].size;
							} else if (isCoderPart(descriptorData[idxDataDesc])) {
								coderDesc[idxCodeur] = descriptorData[idxDataDesc];
								idxCodeur++;
								// coderSize is overwritten rather than added to, so it holds the
								// size of the last coder part seen.
								coderSize = descriptorData[idxDataDesc].size;
								triggerSize = triggerSize + descriptorData[idxDataDesc].size;
							}
						}
					}

					// Second pass over the same descriptors: each recognised part is stored on
					// currentGate, and the pass moves to the next gate whenever a setter reports
					// the gate complete.
					for (int idxDataDesc = 0; idxDataDesc < nbDataDesc; idxDataDesc++) {
						boolean bGestGere = false;

						if (isAscanPart(descriptorData[idxDataDesc])) {
							// An A-scan part met while the current gate saves none is given to the
							// next gate that does; if no later gate saves an A-scan, the frame
							// layout is rejected with a RuntimeException.
							if (!currentGate.hasAscan) {
								while (idxGate < gates.length - 1) {
									idxGate++;
									shotInfo.gatesInfo[idxGate] = new GateInfo();
									currentGate = shotInfo.gatesInfo[idxGate];
									currentGate.gateIndex = idxGate;
									currentGate.init(gates[currentGate.gateIndex]);
									if (currentGate.hasAscan) {
										break;
									}
								}
								if (!currentGate.hasAscan) {
									throw new RuntimeException("Bad Frame Characterization");
								}
							}

							bGestGere = currentGate.setAscan(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							ascanSize = ascanSize + descriptorData[idxDataDesc].size;
						}
						// Element parts only add to the frame total and are not attached to any
						// gate here.
						if (isAscanElemPart(descriptorData[idxDataDesc])) {
							ascanElemSize = ascanElemSize + descriptorData[idxDataDesc].size;
						}

						if (isTFMPart(descriptorData[idxDataDesc])) {
							currentGate.setTFM(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							tfmSize = tfmSize + descriptorData[idxDataDesc].size;
						}
						if (isTFMEchoHPart(descriptorData[idxDataDesc])) {
							currentGate.setTFMEchoH(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							tfmSize = tfmSize + descriptorData[idxDataDesc].size;
						}
						if (isTFMEchoVPart(descriptorData[idxDataDesc])) {
							bGestGere = currentGate.setTFMEchoV(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							tfmSize = tfmSize + descriptorData[idxDataDesc].size;
							// In ATFM mode the V-echo part does not end the gate, so the parts
							// that follow in the same shot are stored on the same gate.
							if (platform.getDevice().isModeATFMActive(idxSalvo)) {
								bGestGere = false;
							}
						}

						if (isTFMCouplantPart(descriptorData[idxDataDesc])) {
							currentGate.setTFMCouplant(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							tfmSize = tfmSize + descriptorData[idxDataDesc].size;
						}

						if (isATFMProfilePart(descriptorData[idxDataDesc])) {
							currentGate.setTFMProfile(descriptorData[idxDataDesc].offset, descriptorData[idxDataDesc].size);
							tfmSize = tfmSize + descriptorData[idxDataDesc].size;
						}

						// Every descriptor, recognised or not, pushes maxOffset, which later fixes
						// where the AD address space starts.
						int endOfData = descriptorData[idxDataDesc].offset + descriptorData[idxDataDesc].size;

						if (endOfData > maxOffset) {
							maxOffset = endOfData;
						}

						if (bGestGere) {
							idxGate++;
							// Past the last gate, currentGate stays on that gate, so any further
							// parts of the shot are stored there.
							if (idxGate >= gates.length) {
								continue;
							}
							shotInfo.gatesInfo[idxGate] = new GateInfo();
							currentGate = shotInfo.gatesInfo[idxGate];
							currentGate.gateIndex = idxGate;
							currentGate.init(gates[currentGate.gateIndex]);
						}
					}

					// AD parts live in a separate FIFO; a shot with no AD descriptor keeps only
					// its main data layout.
					ShotDesc dataAD = outDesc.getShotDesc(outDesc.fifoADDesc, idxAbsolutShot); // traitement des gate ne comportant que de l'AD
					if (dataAD == null) {
						continue;
					}

					DataDesc[] descriptorAD = dataAD.datasDesc;

					int nbADDesc = descriptorAD.length;

					// The AD pass walks the gates again from 0, reusing the GateInfo objects from
					// the data pass and creating any that were never reached.
					idxGate = 0;
					currentGate = shotInfo.gatesInfo[idxGate];

					if (shotInfo.gatesInfo[idxGate] == null) {
						shotInfo.gatesInfo[idxGate] = new GateInfo();
						currentGate = shotInfo.gatesInfo[idxGate];
						currentGate.gateIndex = idxGate;
						currentGate.init(gates[currentGate.gateIndex]);
					}
					// Moves to the first gate that saves AD data.
					while (!currentGate.hasAD && idxGate < gates.length) {
						idxGate++;
						if (shotInfo.gatesInfo[idxGate] == null) {
							shotInfo.gatesInfo[idxGate] = new GateInfo();
							currentGate = shotInfo.gatesInfo[idxGate];
							currentGate.gateIndex = idxGate;
							currentGate.init(gates[currentGate.gateIndex]);
						} else {
							currentGate = shotInfo.gatesInfo[idxGate];
						}
					}

					for (int idxADDesc = 0; idxADDesc < nbADDesc; idxADDesc++) {
						boolean bGestGere = false;
						if (isADPart(descriptorAD[idxADDesc])) {
							if (!currentGate.hasAD) {
								throw new RuntimeException("Bad Frame Characterization");
							}
							// The stored size is twice the descriptor size: a descriptor size of
							// 100 is recorded as 200 and adds 200 to adSize.
							int size = descriptorAD[idxADDesc].size * 2;
							bGestGere = currentGate.setAD(descriptorAD[idxADDesc].offset, size);
							adSize = adSize + size;
						}

						if (bGestGere) {
							idxGate++;
							// Beyond the last gate, currentGate keeps pointing at the last gate
							// for any remaining AD parts.
							if (idxGate < gates.length) {
								if (shotInfo.gatesInfo[idxGate] == null) {
									shotInfo.gatesInfo[idxGate] = new GateInfo();
									currentGate = shotInfo.gatesInfo[idxGate];
									currentGate.gateIndex = idxGate;
									currentGate.init(gates[currentGate.gateIndex]);
								} else {
									currentGate = shotInfo.gatesInfo[idxGate];
								}
							}
						}
					}
				}
			}
		} catch (AppliException e) {
			// Hardware access errors are rethrown unchecked, so init declares no checked
			// exception.
			throw new RuntimeException(e);
		}

		triggerAddress = 0;
		// The main data region is followed by the AD region. Example: maxOffset 4000 and tfmSize
		// 600 give adAddress 4600.
		adAddress = maxOffset + tfmSize;

		// Example: triggerSize 16, adSize 200, ascanSize 1000, ascanElemSize 0 and tfmSize 0 give
		// frameSize 1216.
		frameSize = triggerSize + adSize + ascanSize + ascanElemSize + tfmSize;
	}

	/**
	 * Each predicate checks one dataType code taken from the descriptor; only isAscanPart accepts
	 * two codes.
	 */
	private boolean isCoderPart(DataDesc descriptor) {
		if (descriptor.dataType != 3) {
			return false;
		}
		return true;
	}

	private boolean isTimePart(DataDesc descriptor) {
		if (descriptor.dataType != 2) {
			return false;
		}
		return true;
	}

	private boolean isADPart(DataDesc descriptor) {
		if (descriptor.dataType != 8) {
			return false;
		}
		return true;
	}

	private boolean isAscanPart(DataDesc descriptor) {
		if (descriptor.dataType == 5) {
			return true;
		}
		if (descriptor.dataType == 7) {
			return true;
		}
		return false;
	}

	private boolean isAscanElemPart(DataDesc descriptor) {
		if (descriptor.dataType != 6) {
			return false;
		}
		return true;
	}

	private boolean isTFMPart(DataDesc descriptor) {
		if (descriptor.dataType != 50) {
			return false;
		}
		return true;
	}

	private boolean isTFMCouplantPart(DataDesc descriptor) {
		if (descriptor.dataType != 53) {
			return false;
		}
		return true;
	}

	private boolean isATFMProfilePart(DataDesc descriptor) {
		if (descriptor.dataType != 54) {
			return false;
		}
		return true;
	}

	private boolean isTFMEchoHPart(DataDesc descriptor) {
		if (descriptor.dataType != 51) {
			return false;
		}
		return true;
	}

	private boolean isTFMEchoVPart(DataDesc descriptor) {
		if (descriptor.dataType != 52) {
			return false;
		}
		return true;
	}

	/**
	 * idxFrame is ignored because every frame shares the one layout computed by init; the trigger
	 * getters work the same way.
	 */
	public long getFrameSize(int idxFrame) {
		return frameSize;
	}

	public long getTriggerAddress(int idxFrame) {
		return triggerAddress;
	}

	public int getTriggerSize(int idxFrame) {
		return triggerSize;
	}

	/**
	 * The salvo count is read once per call. The returned set is a read-only view of 0 to count -
	 * 1, so contains goes through AbstractSet's iteration.
	 */
	public Set<Integer> getSalvoIds() {
		final int salvoCount = platform.getSettingsGenerator().getSalvoCount();

		return new AbstractSet<Integer>() {
			@Override
			public Iterator<Integer> iterator() {
				return new Iterator<Integer>() {
					private int idxSalvo = 0;

					@Override
					public boolean hasNext() {
						return idxSalvo < salvoCount;
					}

					@Override
					public Integer next() {
						int result = idxSalvo;
						idxSalvo++;
						return result;
					}
				};
			}

			@Override
			public int size() {
				return salvoCount;
			}
		};
	}

	/**
	 * Reads the shot count from the first hardware descriptor on every call instead of from
	 * salvoInfo.
	 */
	public int getShotCount(int idxSalvo) {
		int numShot = 0;

		try {
			MS8UsMDeviceEx device = (MS8UsMDeviceEx) engine.getHardDescriptorContainer().getHardDescriptor()[0];

			int[] numTirPlage = device.getNumTirPlage(idxSalvo);
			numShot = numTirPlage.length;
		} catch (AppliException ae) {
			throw new RuntimeException(ae);
		}

		return numShot;
	}

	/**
	 * No gain data is described, so the gain address and size getters throw.
	 */
	public boolean hasGain(int idxFrame) {
		return false;
	}

	public long getGainAddress(int idxSalvo, int idxData) {
		throw new UnsupportedOperationException();
	}

	public int getGainSize(int idxSalvo, int idxData) {
		throw new UnsupportedOperationException();
	}

	public Set<Integer> getDataIds(int idxSalvo) {
		// With ATFM active the data ids are always 30 then 29, whatever the salvo's gates;
		// contains unboxes its argument, so a null argument throws NullPointerException.
		if (platform.getDevice().isModeATFMActive(idxSalvo)) {
			return new AbstractSet<Integer>() {
				private final int nbData = 2;
				private final int[] tabDataId = { 30, 29 };

				@Override
				public Iterator<Integer> iterator() {
					return new Iterator<Integer>() {
						private int indexData = 0;

						@Override
						public boolean hasNext() {
							return indexData < nbData;
						}

						@Override
						public Integer next() {
							int result = tabDataId[indexData];
							indexData++;
							return result;
						}
					};
				}

				@Override
				public int size() {
					return nbData;
				}

				@Override
				public boolean contains(Object o) {
					int dataId = (int) o;
					for (int i = 0; i < nbData; i++) {
						if (tabDataId[i] == dataId) {
							return true;
						}
					}
					return false;
				}
			};
		}

		return new AbstractSet<Integer>() {
			// Otherwise the ids are the gates' capture ids in gate order; the gate array is
			// fetched once when the set is built.
			public final GateImplEx[] tabGate = platform.getSettingsGenerator().getGatesForSalvo(idxSalvo);

			@Override
			public Iterator<Integer> iterator() {
				return new Iterator<Integer>() {
					private int indexGate = 0;

					@Override
					public boolean hasNext() {
						return indexGate < tabGate.length;
					}

					@Override
					public Integer next() {
						int result = tabGate[indexGate].getIdCapture();
						indexGate++;
						return result;
					}
				};
			}

			@Override
			public int size() {
				return tabGate.length;
			}
		};
	}

	/**
	 * Returns the position of the first gate whose capture id equals idxData, or 0 when none
	 * matches. Example: capture ids [12, 7, 9] give 2 for 9 and 0 for 5.
	 */
	public int getGateIndex(int idxSalvo, int idxData) {
		GateImplEx[] plage = platform.getSettingsGenerator().getGatesForSalvo(idxSalvo);
		int id = 0;
		for (final GateImplEx gate : plage) {
			if (gate.getIdCapture() == idxData) {
				return id;
			}
			id++;
		}
		return 0;
	}

	@Override
	public boolean hasSignalData(int idxSalvo, int idxData) {
		// The presence flags are read from shot 0 of the salvo.
		if (getGateIndex(idxSalvo, idxData) < 0) {
			return false;
		}

		return salvoInfo[idxSalvo].shotsInfo[0].gatesInfo[getGateIndex(idxSalvo, idxData)].hasAscan;
	}

	public SortedSet<Integer> getSignalCompressionFactors(int idxSalvo, int idxData) {
		if (getGateIndex(idxSalvo, idxData) < 0) {
			return null;
		}

		// A new TreeSet holds the factors in ascending order, so first() gives the smallest.
		return new TreeSet<>(salvoInfo[idxSalvo].shotsInfo[0].gatesInfo[getGateIndex(idxSalvo, idxData)].compressionFactor);
	}

	@Override
	public long getSignalDataAddress(int idxFrame, int idxSalvo, int idxData, int compressionFactor, int idxShotInSalvo) { // NOSONAR
		// Offsets in the main data region; idxFrame and compressionFactor do not change the
		// result.
		return salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].ascanAddress;
	}

	@Override
	public int getSignalDataSize(int idxFrame, int idxSalvo, int idxData, int compressionFactor, int idxShotInSalvo) { // NOSONAR
		return salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].ascanSize;
	}

	public float getCompressionSoft(int idxFrame, int idxSalvo, int idxData, int size) {
		// Divides by the smallest compression factor. Example: size 1000 with factors {2, 4} gives
		// 500.0.
		return (float) size / getSignalCompressionFactors(idxSalvo, idxData).first();
	}

	@Override
	public boolean hasPeakData(int idxSalvo, int idxData) {
		if (getGateIndex(idxSalvo, idxData) < 0) {
			return false;
		}
		return salvoInfo[idxSalvo].shotsInfo[0].gatesInfo[getGateIndex(idxSalvo, idxData)].hasAD;
	}

	@Override
	public long getPeakDataAddress(int idxFrame, int idxSalvo, int idxData, int idxShotInSalvo) { // NOSONAR
		// Adding adAddress moves the gate's AD offset into the AD region. Example: adAddress 4600
		// and gate offset 40 give 4640, which readDataPart turns back into AD FIFO offset 40 +
		// ptrAD.dataPtr.
		return adAddress + salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].adAddress;
	}

	@Override
	public int getPeakDataSize(int idxFrame, int idxSalvo, int idxData, int idxShotInSalvo) { // NOSONAR
		return salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].adSize;
	}

	/**
	 * No peak echo data is described; its address and size getters throw.
	 */
	public boolean hasPeakEchoData(int idxSalvo, int idxData) {
		return false;
	}

	public long getPeakEchoDataAddress(int idxFrame, int idxSalvo, int idxData) {
		throw new UnsupportedOperationException();
	}

	public int getPeakEchoDataSize(int idxFrame, int idxSalvo, int idxData) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Image data comes from the last shot of the salvo, or from shot 0 when the salvo has no
	 * shots.
	 */
	private int getShotTFM(int idxSalvo) {
		final int nbShot = salvoInfo[idxSalvo].shotsInfo.length;
		if (nbShot == 0) {
			return 0;
		}
		return nbShot - 1;
	}

	/** Get the gate index of the image from the id of the data */
	public int getIndiceImageFromDataId(int idxSalvo, int dataId) {
		// Ids 29 and 30 are both looked up as capture id 0; any other id is looked up as it is.
		if (dataId == 29) {
			dataId = 0;
		} else if (dataId == 30) {
			dataId = 0;
		}
		return getGateIndex(idxSalvo, dataId);
	}

	public double getTFMAmplitudeMinValue(int idxFrame) {
		return platformProperties.getTFMPlatformProperties().getTFMAmplitudeMinValue();
	}

	public double getTFMAmplitudeMaxValue(int idxFrame) {
		return platformProperties.getTFMPlatformProperties().getTFMAmplitudeMaxValue();
	}

	public double getTFMAmplitudeRefValue(int idxFrame) {
		return platformProperties.getTFMPlatformProperties().getTFMAmplitudeRefValue();
	}

	public boolean hasImageData(int idxSalvo, int idxData) {
		// Id 30 reports the couplant flag, and id 29 and every other id report the TFM flag; the
		// address and size getters below use the same split.
		switch (idxData) {
			case 29:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].hasTFM;
			case 30:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].hasTFMCouplant;
			default:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].hasTFM;
		}
	}

	public long getImageDataAddress(int idxFrame, int idxSalvo, int idxData) {
		switch (idxData) {
			case 29:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmAddress;
			case 30:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmCouplantAddress;
			default:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmAddress;
		}
	}

	public int getImageDataSize(int idxFrame, int idxSalvo, int idxData) {
		switch (idxData) {
			case 29:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmSize;
			case 30:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmCouplantSize;
			default:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getIndiceImageFromDataId(idxSalvo, idxData)].tfmSize;
		}
	}

	public boolean hasHEchoData(int idxSalvo, int idxData) {
		// Id 30 always reports no H echo, yet for id 30 the address and size getters return the
		// couplant fields.
		if (idxData == 30) {
			return false;
		}
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].hasTFMEchoH;
	}

	public long getHEchoDataAddress(int idxFrame, int idxSalvo, int idxData) {
		if (idxData == 30) {
			return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmCouplantAddress;
		}
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmEchoHAddress;

	}

	public int getHEchoDataSize(int idxFrame, int idxSalvo, int idxData) {
		if (idxData == 30) {
			return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmCouplantSize;
		}
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmEchoHSize;
	}

	/**
	 * As with the H echo, id 30 reports no V echo; the V echo getters have no special case for it.
	 */
	public boolean hasVEchoData(int idxSalvo, int idxData) {
		if (idxData == 30) {
			return false;
		}
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].hasTFMEchoV;
	}

	public long getVEchoDataAddress(int idxFrame, int idxSalvo, int idxData) {
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmEchoVAddress;
	}

	public int getVEchoDataSize(int idxFrame, int idxSalvo, int idxData) {
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmEchoVSize;
	}

	public boolean hasProfileData(int idxSalvo, int idxData) {
		// Only id 30 can report profile data; every other id gets false without reading salvoInfo.
		switch (idxData) {
			case 30:
				return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].hasTFMProfile;
			default:
				return false;
		}
	}

	/**
	 * These read the ATFM firmware properties through platformProperties on each call.
	 */
	public double getATFMProfileAmplitudeMaxValue(int idxFrame) {
		return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeMaxValue();
	}

	public double getATFMProfileAmplitudeMinValue(int idxFrame) {
		return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeMinValue();
	}

	public double getATFMProfileAmplitudeRefValue(int idxFrame) {
		return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeRefValue();
	}

	public long getProfileDataAddress(int idxFrame, int idxSalvo, int idxData) {
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmProfileAddress;
	}

	public int getProfileDataSize(int idxFrame, int idxSalvo, int idxData) {
		return salvoInfo[idxSalvo].shotsInfo[getShotTFM(idxSalvo)].gatesInfo[getGateIndex(idxSalvo, idxData)].tfmProfileSize;
	}

	/**
	 * Channel presence and count come from shot 0; the channel address and size getters ignore
	 * idxChannel.
	 */
	public boolean hasChannelData(int idxSalvo, int idxData) {
		return salvoInfo[idxSalvo].shotsInfo[0].gatesInfo[getGateIndex(idxSalvo, idxData)].hasElem;
	}

	public int getChannelCount(int idxFrame, int idxSalvo, int idxData) { // NOSONAR
		return salvoInfo[idxSalvo].shotsInfo[0].gatesInfo[getGateIndex(idxSalvo, idxData)].nbVoies;
	}

	public long getChannelDataAddress(int idxFrame, int idxSalvo, int idxData, int idxShotInSalvo, int idxChannel) { // NOSONAR
		return salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].elemAddress;
	}

	public int getChannelDataSize(int idxFrame, int idxSalvo, int idxData, int idxShotInSalvo, int idxChannel) { // NOSONAR
		return salvoInfo[idxSalvo].shotsInfo[idxShotInSalvo].gatesInfo[getGateIndex(idxSalvo, idxData)].elemSize;
	}

	/**
	 * Requires setAdressFrame first. Below adAddress the bytes are copied from the data FIFO at
	 * address + ptrData.dataPtr; otherwise from the AD FIFO at (address - adAddress) +
	 * ptrAD.dataPtr. In both cases the copy goes into dst starting at position 0.
	 */
	public void readDataPart(long address, int size, ByteBuffer dst) {
		if (address < adAddress) {
			ByteBufferUtil.rollingCopy(outDesc.fifoData.buff, (int) address + ptrData.dataPtr, size, dst, 0, null);
		} else {
			int addr = (int) (address - adAddress);
			addr = addr + ptrAD.dataPtr;
			ByteBufferUtil.rollingCopy(outDesc.fifoAD.buff, addr, size, dst, 0, null);
		}
	}

	/**
	 * Gives a direct view of the FIFO when the range ends before its capacity; otherwise it copies
	 * into the shared bufferTmp, which the next such call overwrites. Example: capacity 4096,
	 * dataPtr 4000, address 50 and size 100 end at 4150, so the bytes are copied.
	 */
	public ByteBuffer getBufferView(long address, int size) {
		if (address < adAddress) {
			if (address + ptrData.dataPtr + size < outDesc.fifoData.buff.capacity()) {
				return ByteBufferTools.subBufferView(outDesc.fifoData.buff, (int) address + ptrData.dataPtr, size);
			}
			// bufferTmp is reallocated only when it is too small, and takes the byte order of the
			// FIFO it copies from.
			if (bufferTmp == null || bufferTmp.capacity() < size) {
				bufferTmp = ByteBuffer.allocateDirect(size);
				bufferTmp.order(outDesc.fifoData.buff.order());
			}

			ByteBufferUtil.rollingCopy(outDesc.fifoData.buff, (int) address + ptrData.dataPtr, size, bufferTmp, 0, null);

			// The limit is the size asked, even when the buffer was reused from a larger request.
			bufferTmp.clear().limit(size);
			return bufferTmp;
		}
		// Same choice as above for the AD region, with the address made relative to adAddress and
		// moved by the AD read pointer.
		int addr = (int) (address - adAddress);
		addr = addr + ptrAD.dataPtr;

		if ((long) addr + size < outDesc.fifoAD.buff.capacity()) {
			return ByteBufferTools.subBufferView(outDesc.fifoAD.buff, addr, size);
		}
		if (bufferTmp == null || bufferTmp.capacity() < size) {
			bufferTmp = ByteBuffer.allocateDirect(size);
			bufferTmp.order(outDesc.fifoAD.buff.order());
		}

		ByteBufferUtil.rollingCopy(outDesc.fifoAD.buff, addr, size, bufferTmp, 0, null);

		bufferTmp.clear().limit(size);
		return bufferTmp;
	}

	/**
	 * Returns the last time descriptor found by init, or null if the first shot of every salvo had
	 * none.
	 */
	public DataDesc getTimeDesc() {
		return timeDesc;
	}

	/**
	 * Returns the internal array itself; slots that init never filled are null.
	 */
	public DataDesc[] getCoderDesc() {
		return coderDesc;
	}

	/**
	 * Divides the size of the last coder part by 4: a coderSize of 16 gives 4.
	 */
	public int getNbCodeur() {
		return coderSize / 4;
	}

	/**
	 * Set the descriptive address frame.
	 *
	 * @param file the descriptive file for pointer description
	 * @param main the main data part
	 * @param ad the AD data part
	 */
	public void setAdressFrame(FifoPtr file, FifoPtr main, FifoPtr ad) {
		// These pointers change the FIFO position that the read methods add to each address, so
		// they must match the frame being read.
		ptrDesc = file;
		ptrData = main;
		ptrAD = ad;
	}

	/**
	 * Saturation and statistics data are never described: every has* method returns false and the
	 * matching getters throw UnsupportedOperationException.
	 */
	public boolean hasChannelSaturationData(int salvoId, int dataId) {
		return false;
	}

	public long getChannelSaturationDataAddress(int salvoId, int dataId, int shotId, int channelId) {
		throw new UnsupportedOperationException();
	}

	public int getChannelSaturationDataSize(int salvoId, int dataId, int shotId, int channelId) {
		throw new UnsupportedOperationException();
	}

	public boolean hasSampleSaturationData(int salvoId, int dataId) {
		return false;
	}

	public long getSampleSaturationDataAddress(int salvoId, int dataId, int channelId, int sampleId) {
		throw new UnsupportedOperationException();
	}

	public int getSampleSaturationDataSize(int salvoId, int dataId, int channelId, int sampleId) {
		throw new UnsupportedOperationException();
	}

	public boolean hasShotStatistics(int salvoId, int dataId) {
		return false;
	}

	public long getShotStatisticsDataAddress(int salvoId, int dataId, int channelId, int sample) {
		throw new UnsupportedOperationException();
	}

	public int getShotStatisticsDataSize(int salvoId, int dataId, int channelId, int sample) {
		throw new UnsupportedOperationException();
	}

	public boolean hasFrameStatistics() {
		return false;
	}

	public long getFrameStatisticsDataAddress(int frameId) {
		throw new UnsupportedOperationException();
	}

	public int getFrameStatisticsDataSize(int frameId) {
		throw new UnsupportedOperationException();
	}

	public boolean hasDataStatistics(int salvoId, int dataId) {
		return false;
	}

	public long getDataStatisticsDataAddress(int salvoId, int dataId, int channelId) {
		throw new UnsupportedOperationException();
	}

	public int getDataStatisticsDataSize(int salvoId, int dataId, int channelId) {
		throw new UnsupportedOperationException();
	}

}
