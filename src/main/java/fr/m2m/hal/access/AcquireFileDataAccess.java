/*
 * Reads an acquisition saved in one directory as a desc.xml layout and three binary files,
 * desc.bin, ad.bin and data.bin, each split into one record per trigger. open parses the XML and
 * opens a channel on each binary file; init then derives the record sizes, the trigger count and
 * each block's offset within a trigger. initUsData must run next: it maps every rafale, tir and
 * gate onto those offsets, and the getters return them. The read methods turn a trigger number and
 * an offset into a file position, reading desc.bin first when they need the trigger's start in
 * data.bin. readDesc, readData and getCoderPos share channels under one lock, reopen channels
 * closed by an interrupt, and return early once close has set the closed flag.
 */
package fr.m2m.hal.access;

import fr.deli.application.errtrace.AppliException;
import fr.deli.java.io.DFile;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.m2kapi.acqaccessor.DataDescSave;
import fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;


public class AcquireFileDataAccess {

    /**
     * Bytes at the start of every trigger record in desc.bin before the coder floats that
     * getCoderPos reads; block sizes start 4 * getNbCartoByShot() bytes after this, and readDesc
     * offsets count from here.
     */
    private final int FIXED_HEADER_DESC_SIZE = 20;
    /**
     * Size of one peak in ad.bin, and also the step between two consecutive 4-byte block sizes in
     * a desc.bin record.
     */
    private static final int PEAK_SIZE_BYTE = 4;
    /**
     * Slot of the type 50 image in a gate's image arrays; INDEX_ATFM_PROFILE_IMAGE is the slot
     * filled from type 53 blocks.
     */
    public static final int INDEX_TFM_IMAGE = 0;
    public static final int INDEX_ATFM_PROFILE_IMAGE = 1;
    public ControlDataDescSaveEx descXml = null;
    private FileChannel channelDesc;
    private FileChannel channelAD;
    private FileChannel channelData;
    private FileInputStream fileAD = null;
    private FileInputStream fileData = null;
    private FileInputStream fileDesc = null;
    private String fileADName;
    private String fileDataName;
    private String fileDescName;
    private String acqFileDirectory;
    /**
     * Number of whole trigger records in desc.bin, set by init.
     */
    private int nbTrigger;
    /**
     * Bytes in one trigger record of desc.bin: the sum of shotDescSize. Every desc.bin position is
     * numShot times this value.
     */
    private int descTriggerSize = 0;
    /**
     * Bytes per trigger in ad.bin; it is a long, so numShot * adTriggerSize in readAD is computed
     * in long arithmetic.
     */
    private long adTriggerSize = 0;
    private int codersSize;
    private final int indexShotCoder = 0;
    /**
     * Offset in a trigger's data.bin region of the first coder block; initUsData sets it only when
     * coders are in the frame.
     */
    private int offsetCoderInTrigger;
    private int nbShot;
    /**
     * Eight-byte native-order buffer, reused under the lock to read the long at byte 4 of a
     * trigger record, which gives the trigger's start in data.bin.
     */
    private ByteBuffer bufferForOffset;
    private int[] shotDescSize;
    /**
     * Indexed [shot][block]: the byte offset of each data block from the start of its trigger's
     * region in data.bin, with dataSizeInTrigger holding the matching lengths.
     */
    private int[][] dataOffsetsInTrigger;
    private int[][] dataSizeInTrigger;
    private long dataSize = 0;
    /**
     * Serialises readDesc, readData and getCoderPos, which move the position of the shared
     * channels and reuse bufferForOffset and coderBB.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Set by close and cleared by open; read methods check it before touching a channel.
     */
    private boolean closed = false;

    /**
     * Indexed [rafale][gate]; built by initUsData and read by every address and size getter.
     */
    private GateDataAccessInfo[][] infoGate;
    /**
     * Key is a peak's offset within a trigger in ad.bin. The same gate is stored once per tir, and
     * readAD uses this to find a gate by its first peak.
     */
    private final HashMap<Integer, GateDataAccessInfo> mapGate = new HashMap<>();
    /**
     * Holds the coder floats of one read; it is sized on a call to getCoderPos that passes a null
     * array.
     */
    public ByteBuffer coderBB;

    public AcquireFileDataAccess() {
    }

    /**
     * Must succeed before any other call; initUsData has to follow before the address getters can
     * be used.
     */
    public void open(String acqFileDirectory) {
        this.acqFileDirectory = acqFileDirectory;
        this.openDescXML(acqFileDirectory);
        closed = false;
    }

    private void openDescXML(String directory) {
        try {
            String filePrefix = DFile.addPath(directory, "acq_");
            descXml = ControlDataDescSaveEx
                    .createFromXmlFile(filePrefix + "desc.xml");
            // Channels open before init because init reads the first desc.bin record through
            // channelDesc and needs descXml for every size.
            openChannels(directory);
            this.init();
        } catch (AppliException e) {
            // An XML error leaves open as the other failures do, before it clears closed.
            e.process();
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The three files must all exist; the first failure is rethrown wrapped in a RuntimeException.
     */
    private void openChannels(String directory) {
        try {
            String filePrefix = DFile.addPath(directory, "acq_");
            fileDescName = filePrefix + "desc.bin";
            fileDesc = new FileInputStream(fileDescName);
            channelDesc = fileDesc.getChannel();
            fileADName = filePrefix + "ad.bin";
            fileAD = new FileInputStream(fileADName);
            channelAD = fileAD.getChannel();
            fileDataName = filePrefix + "data.bin";
            fileData = new FileInputStream(fileDataName);
            channelData = fileData.getChannel();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The flag is set before the channels close, so a read that then hits ClosedChannelException
     * treats it as an interrupt rather than an error. Channel and stream fields are nulled, so a
     * second close does nothing.
     */
    public void close() throws IOException {
        closed = true;
        if (fileDesc != null) {
            if (channelDesc != null) {
                channelDesc.close();
            }
            channelDesc = null;
            fileDesc.close();
            fileDesc = null;
        }
        if (fileAD != null) {
            if (channelAD != null) {
                channelAD.close();
            }
            channelAD = null;
            fileAD.close();
            fileAD = null;
        }
        if (fileData != null) {
            if (channelData != null) {
                channelData.close();
            }
            channelData = null;
            fileData.close();
            fileData = null;
        }

    }

    /**
     * Builds all per-trigger geometry from descXml. Example: two shots with descriptor sizes 100
     * and 60 give descTriggerSize 160.
     */
    private void init() throws IOException {
        nbShot = descXml.getShotDescSavesLength();
        shotDescSize = new int[nbShot];
        dataOffsetsInTrigger = new int[nbShot][];
        dataSizeInTrigger = new int[nbShot][];
        descTriggerSize = 0;
        adTriggerSize = 0;
        for (int i = 0; i < nbShot; i++) {
            shotDescSize[i] = descXml.getBinDescShotSize(i);
            descTriggerSize += shotDescSize[i];

            int nbDataPerShot = descXml.getShotDescSaves(i).getDataSave().getDataDescSavesLength();
            dataOffsetsInTrigger[i] = new int[nbDataPerShot];
            dataSizeInTrigger[i] = new int[nbDataPerShot];

            // Each AD value takes 2 bytes in ad.bin, so an array of 5 values adds 10 bytes and a
            // scalar adds 2.
            if (descXml.getShotDescSaves(i).getADSave() != null) {
                nbDataPerShot = descXml.getShotDescSaves(i).getADSave().getDataDescSavesLength();
                DataDescSave[] ads_save = descXml.getShotDescSaves(i).getADSave().getDataDescSaves();
                for (int j = 0; j < nbDataPerShot; j++) {
                    if (ads_save[j].getIsArray()) {
                        adTriggerSize += 2 * ads_save[j].getNbValue();
                    } else {
                        adTriggerSize += 2;
                    }
                }
            }

        }

        String filePrefix = DFile.addPath(acqFileDirectory, "acq_");
        String descBinPath = filePrefix + "desc.bin";
        // Integer division drops a trailing partial record: a 1650-byte desc.bin with 160-byte
        // records gives 10 triggers. descTriggerSize must be non-zero here.
        nbTrigger = (int) (new File(descBinPath).length() / descTriggerSize);


        // A negative count selects coders stored as getNbCartoByShot() floats in desc.bin;
        // otherwise there are getNbCodersInFrame() + 1 four-byte values, so 3 gives 16.
        if (descXml.getNbCodersInFrame() < 0) {
            codersSize = descXml.getNbCartoByShot() * 4;
        } else {
            codersSize = (descXml.getNbCodersInFrame() + 1) * 4;
        }
        bufferForOffset = ByteBuffer.allocateDirect(Long.BYTES);
        bufferForOffset.order(ByteOrder.nativeOrder());
        ByteBuffer bb = ByteBuffer.allocateDirect(descTriggerSize);
        bb.order(ByteOrder.nativeOrder());
        // Only the first trigger record is read, and the block sizes found there apply to every
        // trigger.
        channelDesc.read(bb, 0);
        bb.rewind();
        computeDataOffset(bb);


        // Runs last; it only measures files and changes no read state.
        computeSize();

    }

    /**
     * Reads each block size as a native-order int from the given first trigger record. For shot i,
     * the sizes start at the shot's own record start plus 20 + 4 * getNbCartoByShot() bytes and
     * advance 4 bytes per block. Offsets accumulate over all shots, so shot 0 sizes 100 and 200
     * and shot 1 size 50 give offsets 0, 100 and 300.
     */
    public void computeDataOffset(ByteBuffer bb) {
        int maxDataSize = -1;
        int offsetBinDesc = FIXED_HEADER_DESC_SIZE + PEAK_SIZE_BYTE * descXml.getNbCartoByShot();
        
        int offsetData = 0;
        for (int i = 0; i < nbShot; i++) {
            int offsetDescElem = offsetBinDesc;
            int[] dataOffset_i = dataOffsetsInTrigger[i];
            int[] dataSize_i = dataSizeInTrigger[i];
            int dataLength = dataOffset_i.length;
            for (int j = 0; j < dataLength; j++) {
                dataOffset_i[j] = offsetData;
                // The local dataSize hides the field of the same name; the field is not changed
                // here.
                int dataSize = bb.getInt(offsetDescElem);
                dataSize_i[j] = dataSize;
                if (dataSize > maxDataSize) {
                    maxDataSize = dataSize;
                }
                offsetData += dataSize;
                offsetDescElem += PEAK_SIZE_BYTE;
            }
            // Moves to the next shot's descriptor within the record, while offsetData keeps
            // running across shots.
            offsetBinDesc += shotDescSize[i];
        }
    }

    /**
     * Offsets and sizes for one gate of one rafale. Peak and ascan arrays are indexed by tir. The
     * image, echo and profile fields hold one value per gate, so a later tir overwrites an earlier
     * one. An array exists only if the gate saves that kind of data.
     */
    private class GateDataAccessInfo {
        public int[] peakOffsetInTrigger;
        public int[] peakSize;
        public int[] ascanOffsetInTrigger;
        public int[] ascanSize;
        public int[][] ascanElemOffsetInTrigger;
        public int[][] ascanElemSize;
        public int[] imageTFMAddressInTrigger;
        public int[] imageTFMSizeInTrigger;
        public int[] echoHTFMAddressInTrigger;
        public int[] echoHTFMSizeInTrigger;
        public int[] echoVTFMAddressInTrigger;
        public int[] echoVTFMSizeInTrigger;
        public int profileATFMAddressInTrigger;
        public int profileATFMSizeInTrigger;
    }

    /**
     * indexTrigger counts tirs over all rafales in order and serves as the shot index into the
     * descriptor tables. The total of getNbTirTotal() over all rafales must not exceed nbShot.
     */
    public void initUsData(IRafaleAcquiInfo[] listRafaleAcqui) throws IOException {
        try {
            int indexTrigger = 0;

            infoGate = new GateDataAccessInfo[listRafaleAcqui.length][];


            // Running offset of each saved peak within a trigger's ad.bin record, never reset
            // between rafales or tirs.
            int offsetAD = 0;

            for (int indexRafale = 0; indexRafale < listRafaleAcqui.length; indexRafale++) {
                IPorteAcquiInfo[] lpa = listRafaleAcqui[indexRafale].getPorteAcqui();
                int nbPortes = 0;
                if (lpa != null) {
                    nbPortes = lpa.length;
                }
                final int nbVoiesReception = listRafaleAcqui[indexRafale].getNbVoiesReception();
                infoGate[indexRafale] = new GateDataAccessInfo[nbPortes];

                final int nbTirTotal = listRafaleAcqui[indexRafale].getNbTirTotal();


                // True only before the first tir of the first rafale, so the coder offset is taken
                // from shot 0.
                if (indexTrigger == 0) {
                    if (this.descXml.getNbCodersInFrame() > 0) {
                        // the two coder blocks (types 2 and 3) must be contiguous
                        int indexOffsetCoder1 = descXml.getBinDescIndex(0, 2, 0);
                        int indexOffsetCoder2 = descXml.getBinDescIndex(0, 3, 0);
                        // A gap between the two coder blocks is only printed; the first block's
                        // offset is used anyway.
                        if (indexOffsetCoder2 - indexOffsetCoder1 != 1) {
                            System.out.println("Problème format trame codeurs");
                        }
                        offsetCoderInTrigger = dataOffsetsInTrigger[0][indexOffsetCoder1];
                    }
                }

                for (int i = 0; i < nbTirTotal; i++) {
                    // Per-tir counters select the n-th block of a given type, so gates that save
                    // the same kind take successive blocks in gate order.
                    int indexOffsetAscan = 0;
                    int indexOffsetImageTFM = 0;
                    int indexOffsetEchoHTFM = 0;
                    int indexOffsetEchoVTFM = 0;
                    int indexOffsetProfileATFM = 0;
                    descXml.getShotDescSaves(indexTrigger);
                    for (int j = 0; j < nbPortes; j++) {
                        // Restarts for each gate, so channel k of any gate takes the k-th type 6
                        // block of the shot.
                        int offsetVoies = 0;
                        GateDataAccessInfo gateInfos = infoGate[indexRafale][j];
                        // Gate info is created on the first tir that reaches this gate, with peak
                        // arrays sized to the rafale's tir count.
                        if (gateInfos == null) {
                            gateInfos = new GateDataAccessInfo();
                            infoGate[indexRafale][j] = gateInfos;
                            gateInfos.peakOffsetInTrigger = new int[nbTirTotal];
                            gateInfos.peakSize = new int[nbTirTotal];
                        }
                        if (lpa[j].getSaveAD()) {
                            gateInfos.peakOffsetInTrigger[i] = offsetAD;
                            gateInfos.peakSize[i] = AcquireFileDataAccess.PEAK_SIZE_BYTE;
                            // Example: two AD gates, the first with an HR distance, give peak
                            // offsets 0 and 6 on tir 0, then 10 and 16 on tir 1.
                            mapGate.put(offsetAD, gateInfos);
                            offsetAD += gateInfos.peakSize[i];
                            if (lpa[j].hasDistanceHR()) {
                                offsetAD += 2;
                            }
                        }
                        if (lpa[j].getSaveAscan()) {
                            if (gateInfos.ascanOffsetInTrigger == null) {
                                gateInfos.ascanOffsetInTrigger = new int[nbTirTotal];
                                gateInfos.ascanSize = new int[nbTirTotal];
                            }
                            // ascan block
                            int indexDataAscan = descXml.getBinDescIndex(indexTrigger, 5,
                                    indexOffsetAscan++);
                            // getBinDescIndex returns the position of the block in the shot's size
                            // list, so it indexes straight into the tables from computeDataOffset.
                            int dataAscanOffsetInData = dataOffsetsInTrigger[indexTrigger][indexDataAscan];
                            gateInfos.ascanOffsetInTrigger[i] = dataAscanOffsetInData;
                            gateInfos.ascanSize[i] = dataSizeInTrigger[indexTrigger][indexDataAscan];
                        }
                        if (lpa[j].getSaveAscanElem()) {
                            if (gateInfos.ascanElemOffsetInTrigger == null) {
                                gateInfos.ascanElemOffsetInTrigger = new int[nbTirTotal][nbVoiesReception];
                                gateInfos.ascanElemSize = new int[nbTirTotal][nbVoiesReception];
                            }
                            for (int k = 0; k < nbVoiesReception; k++) {
                                // elementary ascan block
                                int indexDataElem = descXml.getBinDescIndex(indexTrigger, 6,
                                        offsetVoies++);
                                int dataAscanElemOffsetInData = dataOffsetsInTrigger[indexTrigger][indexDataElem];
                                gateInfos.ascanElemOffsetInTrigger[i][k] = dataAscanElemOffsetInData;
                                gateInfos.ascanElemSize[i][k] = dataSizeInTrigger[indexTrigger][indexDataElem];
                            }
                        }
                        // A negative index from getBinDescIndex means the shot has no such block,
                        // and that field is left as it was.
                        if (lpa[j].getSaveTFM()) {
                            // TFM image block
                            int indexDataTFM = descXml.getBinDescIndex(indexTrigger, 50, indexOffsetImageTFM++);
                            if (indexDataTFM >= 0) {
                                if (gateInfos.imageTFMAddressInTrigger == null) {
                                    gateInfos.imageTFMAddressInTrigger = new int[2];
                                    gateInfos.imageTFMSizeInTrigger = new int[2];
                                }
                                int dataImageOffset = dataOffsetsInTrigger[indexTrigger][indexDataTFM];
                                gateInfos.imageTFMAddressInTrigger[INDEX_TFM_IMAGE] = dataImageOffset;
                                gateInfos.imageTFMSizeInTrigger[INDEX_TFM_IMAGE] = dataSizeInTrigger[indexTrigger][indexDataTFM];
                            }
                            // horizontal echo block, shares its counter with the vertical echo block
                            indexDataTFM = descXml.getBinDescIndex(indexTrigger, 51,
                                    indexOffsetEchoHTFM);
                            // Types 51 and 52 use the same counter, which advances only after type
                            // 52, so the n-th horizontal and vertical echo blocks go to the same
                            // gate.
                            if (indexDataTFM >= 0) {
                                if (gateInfos.echoHTFMAddressInTrigger == null) {
                                    gateInfos.echoHTFMAddressInTrigger = new int[1];
                                    gateInfos.echoHTFMSizeInTrigger = new int[1];
                                }
                                int dataEchoOffset = dataOffsetsInTrigger[indexTrigger][indexDataTFM];
                                gateInfos.echoHTFMAddressInTrigger[0] = dataEchoOffset;
                                gateInfos.echoHTFMSizeInTrigger[0] = dataSizeInTrigger[indexTrigger][indexDataTFM];
                            }
                            // vertical echo block
                            indexDataTFM = descXml.getBinDescIndex(indexTrigger, 52,
                                    indexOffsetEchoHTFM++);
                            if (indexDataTFM >= 0) {
                                if (gateInfos.echoVTFMAddressInTrigger == null) {
                                    gateInfos.echoVTFMAddressInTrigger = new int[1];
                                    gateInfos.echoVTFMSizeInTrigger = new int[1];
                                }
                                int dataEchoOffset = dataOffsetsInTrigger[indexTrigger][indexDataTFM];
                                gateInfos.echoVTFMAddressInTrigger[0] = dataEchoOffset;
                                gateInfos.echoVTFMSizeInTrigger[0] = dataSizeInTrigger[indexTrigger][indexDataTFM];
                            }
                            // profile image block
                            indexDataTFM = descXml.getBinDescIndex(indexTrigger, 53,
                                    indexOffsetEchoVTFM++);
                            // A type 53 block fills the profile slot of the same two-slot image
                            // arrays, creating them if no type 50 block did.
                            if (indexDataTFM >= 0) {
                                if (gateInfos.imageTFMAddressInTrigger == null) {
                                    gateInfos.imageTFMAddressInTrigger = new int[2];
                                    gateInfos.imageTFMSizeInTrigger = new int[2];
                                }
                                int dataImageOffset = dataOffsetsInTrigger[indexTrigger][indexDataTFM];
                                gateInfos.imageTFMAddressInTrigger[INDEX_ATFM_PROFILE_IMAGE] = dataImageOffset;
                                gateInfos.imageTFMSizeInTrigger[INDEX_ATFM_PROFILE_IMAGE] = dataSizeInTrigger[indexTrigger][indexDataTFM];
                            }

                            // profile A block
                            indexDataTFM = descXml.getBinDescIndex(indexTrigger, 54,
                                    indexOffsetProfileATFM++);
                            // Only the last tir with a type 54 block remains, since these fields
                            // are scalars.
                            if (indexDataTFM >= 0) {
                                gateInfos.profileATFMAddressInTrigger = dataOffsetsInTrigger[indexTrigger][indexDataTFM];
                                gateInfos.profileATFMSizeInTrigger = dataSizeInTrigger[indexTrigger][indexDataTFM];
                            }
                        }
                    }
                    // Advances once per tir, even for a tir whose gates save nothing.
                    indexTrigger++;
                }
            }
        } catch (Exception e) {
            // A partly built infoGate is not used: the failure is printed and thrown.
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    public int getNbTriggers() {
        return nbTrigger;
    }

    /**
     * indexTir must be below the rafale's getNbTirTotal(), and the gate must have been visited by
     * initUsData.
     */
    public int getPeakGateDataAddress(int indexRafale, int indexTir, int indexPorte) {
        return infoGate[indexRafale][indexPorte].peakOffsetInTrigger[indexTir];
    }

    public int getPeakGateDataSize(int indexRafale, int indexTir, int indexPorte) {
        return infoGate[indexRafale][indexPorte].peakSize[indexTir];
    }

    public int getAscanGateDataAddress(int indexRafale, int indexTir, int indexPorte) {
        return infoGate[indexRafale][indexPorte].ascanOffsetInTrigger[indexTir];
    }

    public int getAscanGateDataSize(int indexRafale, int indexTir, int indexPorte) {
        return infoGate[indexRafale][indexPorte].ascanSize[indexTir];
    }

    public int getVoieElemGateDataAddress(int indexRafale, int indexTir, int indexPorte, int indexVoie) {
        return infoGate[indexRafale][indexPorte].ascanElemOffsetInTrigger[indexTir][indexVoie];
    }

    /**
     * Returns channel 0's size, and the same size is used for every channel of that tir.
     */
    public int getVoieElemGateDataSize(int indexRafale, int indexTir, int indexPorte) {
        return infoGate[indexRafale][indexPorte].ascanElemSize[indexTir][0];
    }

    /**
     * indexImage is INDEX_TFM_IMAGE or INDEX_ATFM_PROFILE_IMAGE; the arrays exist only if the gate
     * had a type 50 or 53 block.
     */
    public int getImageGateDataAddress(int indexRafale, int indexPorte, int indexImage) {
        return infoGate[indexRafale][indexPorte].imageTFMAddressInTrigger[indexImage];
    }

    public int getImageGateDataSize(int indexRafale, int indexPorte, int indexImage) {
        return infoGate[indexRafale][indexPorte].imageTFMSizeInTrigger[indexImage];
    }

    public int getEchoHGateDataAddress(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].echoHTFMAddressInTrigger[indexEcho];
    }

    public int getEchoHGateDataSize(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].echoHTFMSizeInTrigger[indexEcho];
    }
    
    public int getEchoVGateDataAddress(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].echoVTFMAddressInTrigger[indexEcho];
    }

    public int getEchoVGateDataSize(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].echoVTFMSizeInTrigger[indexEcho];
    }
    
    /**
     * indexEcho is not used, since a gate keeps a single profile block.
     */
    public int getProfileEchoDataAddress(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].profileATFMAddressInTrigger;
    }

    public int getProfileEchoDataSize(int indexRafale, int indexPorte, int indexEcho) {
        return infoGate[indexRafale][indexPorte].profileATFMSizeInTrigger;
    }

    /**
     * Returns the coder values for trigger numShot, reusing codersPos when given. The first call
     * must pass null so coderBB gets sized; later calls pass back the returned array. Returns null
     * if the object is closed, if the thread is interrupted, or if an interrupt closes the
     * channel.
     */
    public double[] getCoderPos(int numShot, double[] codersPos) throws IOException {
        try {
            // Thread.interrupted clears the flag; the outer catch sets it again before returning
            // null.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (closed) {
                return null;
            }
            // If the wait is interrupted, the exception is thrown before the inner try, so finally
            // never unlocks a lock this thread does not hold.
            lock.lockInterruptibly();
            try {
                if (descXml.getNbCodersInFrame() < 0) {
                    if (codersPos == null) {
                        codersPos = new double[descXml.getNbCartoByShot()];
                        coderBB = ByteBuffer.allocateDirect(Float.BYTES * codersPos.length);
                        coderBB.order(ByteOrder.nativeOrder());
                    }
                    channelDesc = getValidChannelDesc();
                    // Example: record size 160, trigger 3 and the 20-byte header give position
                    // 500, where getNbCartoByShot() native floats are read.
                    channelDesc.position(((long) descTriggerSize * numShot) + FIXED_HEADER_DESC_SIZE);
                    coderBB.rewind();
                    channelDesc.read(coderBB);
                    for (int i = 0; i < codersPos.length; i++) {
                        codersPos[i] = coderBB.getFloat(Float.BYTES * i);
                    }
                    return codersPos;
                } else {
                    return getCoderPosInFrame(numShot, codersPos);
                }
            } catch (ClosedByInterruptException ex) {
                // The NIO channel is already closed and the interrupt flag is already set; nulling
                // both fields makes the next call reopen them. This catch must come before
                // ClosedChannelException, its superclass.
                channelDesc = null;
                channelData = null;
            } catch (ClosedChannelException ex) {
                // A channel closed by close on another thread ends like an interrupt, while any
                // other closed channel goes back to the caller.
                if (closed) {
                    throw new InterruptedException();
                } else {
                    throw ex;
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Runs under getCoderPos's lock, and its I/O exceptions reach that method's handlers. It reads
     * the trigger's start in data.bin from byte 4 of its desc.bin record, then the coder floats at
     * offsetCoderInTrigger from that start.
     */
    private double[] getCoderPosInFrame(int numShot, double[] codersPos) throws IOException {
        if (codersPos == null) {
            codersPos = new double[descXml.getNbCodersInFrame() + 1];
            coderBB = ByteBuffer.allocateDirect(Float.BYTES * codersPos.length);
            coderBB.order(ByteOrder.nativeOrder());
        }
        final int NUM_CODER_MAX = codersPos.length;

        long tempPos;
        long triggerPositionDesc = (long) numShot * descTriggerSize;
        // Example: trigger 3 with 160-byte records gives position 484. If the long there is 9000
        // and offsetCoderInTrigger is 300, the floats are read from 9300.
        long pos = triggerPositionDesc + 4;
        bufferForOffset.rewind();
        channelDesc = getValidChannelDesc();
        channelData = getValidChannelData();
        channelDesc.read(bufferForOffset, pos);
        tempPos = bufferForOffset.getLong(0) + offsetCoderInTrigger;
        coderBB.rewind();
        channelData.read(coderBB, tempPos);
        // The positional read advanced coderBB, so it is rewound before relative getFloat calls
        // read the values in order.
        coderBB.rewind();
        for (int i = 0; i < NUM_CODER_MAX; i++) {
            codersPos[i] = coderBB.getFloat();
        }
        return codersPos;

    }

    /**
     * Reads up to dataSize bytes from trigger numShot's desc.bin record, starting dataOffset bytes
     * past the 20-byte header, into bb at its current position. bb's limit is restored, and its
     * position moves past the bytes read. On interrupt bb is cleared; when closed it is left
     * untouched.
     */
    public void readDesc(int numShot, ByteBuffer bb, int dataOffset, int dataSize) throws IOException {
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (closed) {
                return;
            }

            lock.lockInterruptibly();
            try {
                channelDesc = getValidChannelDesc();
                channelDesc.position(((long) descTriggerSize * numShot) + FIXED_HEADER_DESC_SIZE + dataOffset);
                int oldLimit = bb.limit();
                // The temporary limit stops the read after dataSize bytes without the caller
                // having to slice bb.
                bb.limit(bb.position() + dataSize);
                channelDesc.read(bb);
                bb.limit(oldLimit);
            } catch (ClosedByInterruptException ex) {
                channelDesc = null;
                channelData = null;
                bb.clear();
            } catch (ClosedChannelException ex) {
                if (closed) {
                    throw new InterruptedException();
                } else {
                    throw ex;
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            bb.clear();
        }
    }

    /**
     * Direct and in native byte order, matching how every read here decodes the files.
     */
    public static ByteBuffer allocateBufferNative(int capacite) {
        ByteBuffer bb = ByteBuffer.allocateDirect(capacite);
        bb.order(ByteOrder.nativeOrder());
        return bb;
    }

    /**
     * Reads without the lock and with only positional reads, so it never moves a channel's
     * position. An offset that starts a gate's peaks gathers that gate's peaks of every tir one
     * after another into bb. Any other offset is read as one contiguous span.
     */
    public void readAD(int numShot, ByteBuffer bb, int dataOffset, int dataSize) throws IOException {

        int oldLimit = bb.limit();

        if (closed) {
            return;
        }
        channelAD = getValidChannelAD();
        GateDataAccessInfo gateInfo = mapGate.get(dataOffset);
        // Only the offset of a gate's first tir starts gathering; offsets of later tirs take the
        // contiguous path.
        if (gateInfo != null && gateInfo.peakOffsetInTrigger[0] == dataOffset) {
            int length = gateInfo.peakOffsetInTrigger.length;
            long posTemp = numShot * adTriggerSize;
            int totalNberBytes = 0;
            for (int i = 0; i < length; i++) {
                int sizePeak = gateInfo.peakSize[i];
                bb.limit(bb.position() + sizePeak);
                // Example: peaks at 0, 6 and 12 with dataSize 8 read 4 bytes at 0 and 4 at 6
                // within the trigger, then stop.
                long startPeaks = posTemp + gateInfo.peakOffsetInTrigger[i];
                channelAD.read(bb, startPeaks);
                // Position is moved to the temporary limit so the next peak lands directly after
                // this one.
                bb.position(bb.limit());
                totalNberBytes += sizePeak;
                if (totalNberBytes == dataSize) {
                    break;
                }
            }
        } else {
            bb.limit(bb.position() + dataSize);
            long posTemp = numShot * adTriggerSize + dataOffset;
            channelAD.read(bb, posTemp);
        }
        // bb's position stays after the last byte read, and only the limit is restored.
        bb.limit(oldLimit);
    }

    /**
     * Same interrupt, closed and limit handling as readDesc, but the bytes come from data.bin.
     * dataOffset is taken from the start of trigger numShotStart's data region.
     */
    public void readData(int numShotStart, ByteBuffer bb, int dataOffset, int dataSize) throws IOException {
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (closed) {
                return;
            }
            lock.lockInterruptibly();
            try {
                long posTemp = (long) numShotStart * descTriggerSize;
                long pos = posTemp + Integer.BYTES;
                bufferForOffset.rewind();
                channelDesc = getValidChannelDesc();
                channelData = getValidChannelData();
                channelDesc.read(bufferForOffset, pos);
                // The long at byte 4 of the trigger's desc.bin record is that trigger's start in
                // data.bin. Example: trigger 2 with 160-byte records reads it at 324.
                posTemp = bufferForOffset.getLong(0) + dataOffset;
                int oldLimit = bb.limit();
                bb.limit(bb.position() + dataSize);
                channelData.read(bb, posTemp);
                bb.limit(oldLimit);
            } catch (ClosedByInterruptException ex) {
                channelDesc = null;
                channelData = null;
                bb.clear();
            } catch (ClosedChannelException ex) {
                if (closed) {
                    throw new InterruptedException();
                } else {
                    throw ex;
                }
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            bb.clear();
        }
    }

    /**
     * Reopens desc.bin from its stored name when an interrupt has closed or dropped the channel,
     * closing the old stream first. getValidChannelData and getValidChannelAD do the same for
     * their files.
     */
    private FileChannel getValidChannelDesc() throws IOException {
        if (channelDesc == null || !channelDesc.isOpen()) {
            if (fileDesc != null) {
                fileDesc.close();
                fileDesc = null;
            }
            fileDesc = new FileInputStream(fileDescName);
            channelDesc = fileDesc.getChannel();
        }
        return channelDesc;
    }

    private FileChannel getValidChannelData() throws IOException {
        if (channelData == null || !channelData.isOpen()) {
            if (fileData != null) {
                fileData.close();
                fileData = null;
            }
            fileData = new FileInputStream(fileDataName);
            channelData = fileData.getChannel();
        }
        return channelData;
    }

    private FileChannel getValidChannelAD() throws IOException {
        if (channelAD == null || !channelAD.isOpen()) {
            if (fileAD != null) {
                fileAD.close();
                fileAD = null;
            }
            fileAD = new FileInputStream(fileADName);
            channelAD = fileAD.getChannel();
        }
        return channelAD;
    }

    /**
     * Byte size of one coder frame, as computed by init.
     */
    public int getCodersSize() {
        return this.codersSize;
    }

    private void computeSize() {
        dataSize = computeSize(new File(this.acqFileDirectory).getParentFile());
    }

    /**
     * Recursively adds the length of every file below a directory, and returns the length alone
     * for a plain file.
     */
    private long computeSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File f : file.listFiles()) {
            size += this.computeSize(f);
        }
        return size;
    }
    
    /**
     * Total bytes of all files under the parent of the acquisition directory, measured once during
     * open.
     */
    public long getBinDataSize() {
    	return dataSize;
    }
}
