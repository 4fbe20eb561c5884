/*
 * Opens a recorded acquisition directory as frame access. If M2kConfig.xml is present, the
 * acquisition info is built from it and the data files are read from its acq_files subdirectory.
 * Otherwise, acquiInfo.xml is read, checked against the general platform properties, and the data
 * files are read from the directory itself. Either way, the opened data accessor is given the
 * salvo list from that info, and both are wrapped together in an AcquireFrameAccess. Merging and
 * generating data files throw UnsupportedOperationException.
 */
package fr.m2m.hal.platform;

import fr.m2m.acquire.captureapi.model.AcquireInfoAcqui;
import fr.m2m.acquire.captureapi.model.IM2kData;
import fr.m2m.acquire.captureapi.model.M2kDataBuilder;
import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.AcquireFileDataAccess;
import fr.m2m.hal.access.AcquireFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfoCoherency;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Frame services for the Panther platform.<br />
 * Opens acquisition data files described either by an M2K configuration or by a Panther acquisition info file.
 */
public class PantherPlatformFrameService implements IPlatformFrameServices {

     /**
      * Looks for M2kConfig.xml in the given directory first and falls back to acquiInfo.xml. Paths
      * are built with "/", which Windows accepts too.
      */
     public IFrameAccess openDataFile(File file, IGeneralPlatformProperties generalPlatformProperties) throws IOException {
        try {
            IAcquiInfo acquiInfo;
            // This File is used only for the existence test; the presence of M2kConfig.xml alone
            // decides which description format is used.
            File dataFile = new File(file + "/M2kConfig.xml");
            IM2kData m2kData = null;
            if (dataFile.exists()) {
                m2kData = M2kDataBuilder.build(file + "/M2kConfig.xml");
                acquiInfo = new AcquireInfoAcqui(m2kData);
                // In the M2K case the data files live one level down, so file is reassigned before
                // open; the acquiInfo.xml branch keeps the given directory.
                file = new File(file.getPath() + "/acq_files");
            } else {
                // The read model is passed through checkModel with the platform properties, and
                // the result of that check is what serves as acquisition info.
                acquiInfo = PantherAcquiInfoCoherency.checkModel(PantherAcquiInfo.read(file.getPath() + "/acquiInfo.xml"), generalPlatformProperties);
            }
            AcquireFileDataAccess acquireDataFile = new AcquireFileDataAccess();
            // The path opened here is the one chosen by the branch above.
            acquireDataFile.open(file.getPath());

            // The salvos come from whichever info object was built, so the data accessor and the
            // returned frame access describe the same salvos.
            acquireDataFile.initUsData(acquiInfo.getRafales());

            return new AcquireFrameAccess(acquireDataFile, acquiInfo);
        } catch (IOException ex) {
            // Any IOException from building, reading, checking or opening is rethrown with one
            // generic message and the original as cause; other exception types pass through
            // unwrapped.
            throw new IOException("Bad file format.", ex);
        }
     }

    @Override
    public IHAL.IMergeResult mergeDataFiles(File file, Iterable<IHAL.IMergeInput> list, IGeneralPlatformProperties generalPlatformProperties) throws IOException {
        // Merging is not available on this platform, whatever the arguments.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean generateNewDataFiles(File file, Set<Integer> set, IGeneralPlatformProperties generalPlatformProperties) throws IOException {
        throw new UnsupportedOperationException();
    }
}
