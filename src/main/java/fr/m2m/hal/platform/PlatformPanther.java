/*
 * Adapts a Panther acquisition device to the HAL platform and acquisition-engine interfaces,
 * acting as its own acquisition engine. The constructor opens and initializes the device, sets up
 * its coders and data-rate cap, creates the AcquireEngineMediator and standard settings generator,
 * then probes GPU availability through tfm before building PlatformProperties. Firmware properties
 * and tools are built lazily per category and cached, while currentCategory decides which
 * properties, tools and settings generator the no-argument getters return. Acquisition calls go to
 * the mediator and its data provider, and this class keeps the lossless and visualization frame
 * counters. A lossless frame is handled as lock, take its id, optionally mark it for recording,
 * then unlock; recorded files sit in the tmp root until saveAcquisitionFile moves them.
 */
package fr.m2m.hal.platform;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import fr.cea.common.pp.wc.tfm;
import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.deli.application.errtrace.AppliException;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAutoStopCondition;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.ISettingsGeneratorPanther;
import fr.m2m.hal.access.AcquireFileDataAccess;
import fr.m2m.hal.access.AcquireFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfoCoherency;
import fr.m2m.hal.platform.acquireaccess.AcquireEngineMediator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.multi2000.eprom.EpromNative;
import fr.m2m.multi2000.sequencer.Coder;
import fr.m2m.sonia.drv.definition.Panther;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.panther.PantherCoder;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class PlatformPanther extends APlatformGeneric implements IPlatformAcquisitionEngine {
   @Override
   public boolean isSwVersionIdCompatible(VersionTools.VersionId halSwVersionId) {
      return true;
   }

   private HCMSystem hcmSystem;

   /**
    * Creates the HCM system on first use. The fully-initialized check runs on every call, so an
    * instance whose initialization did not complete is initialized again on the next call.
    */
   @Override
   public IHCMSystem getHCMSystem() {
      if (this.hcmSystem == null) {
         this.hcmSystem = new HCMSystem();
      }
      if (!this.hcmSystem.isFullyInitialized()) {
         this.hcmSystem.initialize();
      }
      return this.hcmSystem;
   }

   public PlatformPanther(PantherPlatformConnection platformConnection,
                          File halRootFile,
                          File tmpRootFile,
                          EnumMuxUS muxUS,
                          boolean useEmulation,
                          boolean fastNic,
                          WinNT.HANDLE mutex) {
      super(halRootFile, tmpRootFile);
      this.mutex = mutex;
      // initProperty reads getTmpRootFile(), which the superclass constructor sets, so this call
      // has to come after super(...).
      initProperty(halRootFile);
      this.platformConnection = platformConnection;
      this.useEmulation = useEmulation;
      this.muxUS = muxUS;

      try {
         // Only the first device returned by the connection is used; an empty list makes get(0)
         // throw IndexOutOfBoundsException.
         pantherDevice = platformConnection.createDevices().get(0);
         pantherDevice.setSimulation(useEmulation);
         pantherDevice.getDll().setSimulation(useEmulation);
         pantherDevice.open();
         // A negative return value is an error code and is negated before being wrapped, so for
         // example -5 is reported as code 5; zero or positive values count as success.
         int err = pantherDevice.initialize(null);
         if (err < 0) {
            throw new IPlatformConnection.HALPlatformConnectionException(-err);
         }

         // Coder 0 is scaled by the reciprocal of the device time resolution, so a resolution of
         // 1000 gives a coefficient of 0.001.
         pantherDevice.getCodersTempsMeca()[0].setCoeff(1. / pantherDevice.getTimeResolution());
         Coder[] coders = pantherDevice.getCodersTempsMeca();

         // Every coder after the first is bound to the input equal to its array index (coder 1 to
         // input 1, and so on). The HAL index mapping in getPantherInput relies on this numbering.
         for (int i = 1; i < coders.length; i++)
            coders[i].setInput(i);

         // The device is stopped and the resetUB call runs on each module before any acquisition
         // can start.
         pantherDevice.stop();
         Panther[] modules = pantherDevice.getModules();
         for (Panther pr : modules) {
            pr.getModule().resetUB();
         }
      } catch (AppliException | PropertyVetoException e) {
         throw new HALException(e);
      }

      // Caps the device data rate in bytes: 900 MiB is 943718400 and 330 MiB is 346030080, and
      // both fit in an int.
      if (fastNic) {
         pantherDevice.setDebitDatasMax(900 * 1024 * 1024);
      } else {
         pantherDevice.setDebitDatasMax(330 * 1024 * 1024);
      }

      // The mediator receives this instance, so it is created only after the device is open and
      // initialized.
      acquireEngineMediator = new AcquireEngineMediator(this);

      this.settingsGenerator = new SettingsGeneratorStandard(this.pantherDevice, this);
      boolean testCpu = false;
      {
         try {
            // Reads test.properties from the directory named by GEK_CFG_HOME. If that variable is
            // unset, File(null, name) resolves the name relative to the working directory. A
            // missing or unreadable file becomes a RuntimeException, so the constructor fails.
            File cgFile = new File(System.getenv().get("GEK_CFG_HOME"), "test.properties");
            Properties testProperties = new Properties();
            try (FileInputStream cgStream = new FileInputStream(cgFile)) {
               testProperties.load(cgStream);
            }
            // Absent the key, testCPUSurPcCuda defaults to false and the GPU is probed.
            testCpu = Boolean.parseBoolean(testProperties.getProperty("testCPUSurPcCuda", Boolean.FALSE.toString()));
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
         boolean hasGPU;
         // In CPU test mode the GPU is never tried: NOGPU is set and tfm is opened in CPU mode. On
         // failure it is closed and reopened once, with the second result ignored. hasGPU stays
         // false.
         if (testCpu) {
            hasGPU = false;
            System.setProperty("NOGPU", "true");
            tfm tfm = new tfm();
            if (tfm.open(hasGPU, new int[1])) {
               System.out.println("CPU open Success");
            } else {
               tfm.close();
               tfm.open(hasGPU, new int[1]);
               System.out.println("GPU open Failed");
            }
            tfm.close();
         } else {
            // Otherwise tfm is opened in GPU mode and hasGPU is that result. On failure NOGPU is
            // set and tfm is reopened in CPU mode. In both branches tfm is closed afterwards, so
            // only the probe outcome survives, passed into PlatformProperties.
            tfm tfm = new tfm();
            hasGPU = tfm.open(true, new int[1]);
            if (hasGPU) {
               System.out.println("GPU open Success");
            } else {
               System.setProperty("NOGPU", "true");
               tfm.close();
               tfm.open(hasGPU, new int[1]);
               System.out.println("GPU open Failed");
            }
            tfm.close();
         }
         platformProperties = new PlatformProperties(pantherDevice, hasGPU);
      }
   }

   /**
    * Creates the tmp root if absent and publishes its path as the fr.deli.application.tmp.dir
    * system property. mkdir creates only the last directory level and its result is not checked.
    */
   private void initProperty(File halRootFile) {
      if (!getTmpRootFile().exists()) {

         getTmpRootFile().mkdir();
      }
      System.setProperty("fr.deli.application.tmp.dir", getTmpRootFile().getPath());
   }

   @Override
   public String getSN() {
      return "PANTHER"
               + "-"
               + pantherDevice.getSerialNumber();
   }

   /**
    * Static, so the hardware count from the native EPROM library's detectHardware can be read
    * before any platform instance exists.
    */
   public static int getNbAppConnect(File halRootFile) {
      return EpromNative.getDll().detectHardware();
   }

   @Override
   public EnumPlatform getPlatform() {
      return useEmulation ? EnumPlatform.PANTHER_EMU : EnumPlatform.PANTHER;
   }

   @Override
   public EnumMuxUS getMuxUS() {
      return muxUS;
   }


   @Override
   public boolean isFirmwareAvailable(EnumFirmwareCategory category) {
      return true;
   }

   private final Map<EnumFirmwareCategory, IHALFirmwareProperties> fwPropMap = new HashMap<>();

   @Override
   public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category) {
      // Results are cached per category key, so TFM and TFM_HR each get their own FwTFMProperties
      // instance. Building a TFM entry also loads the ATFM file into a throwaway FwATFMProperties
      // and copies its interpolation flag into the static FwTFMTools.INTERPOLE, a side effect
      // shared by all users of that class. It happens only on the first TFM or TFM_HR lookup. A
      // null category makes the switch throw NullPointerException.
      IHALFirmwareProperties props = fwPropMap.get(category);
      if (props == null) {
         switch (category) {
            case STANDARD:
               props = new FwStandardProperties();
               break;
            case TFM:
            case TFM_HR:
               props = new FwTFMProperties(this.pantherDevice);
               FwATFMProperties fwATFMProperties = new FwATFMProperties();
               // STANDARD and TFM properties are not loaded from a file here; only ATFM data is
               // read, from fw_ATFM.properties.
               fwATFMProperties.load(getFWPropertiesFile(EnumFirmwareCategory.ATFM), null);
               FwTFMTools.INTERPOLE = fwATFMProperties.interpoleTFM();
               break;
            case ATFM:
               props = new FwATFMProperties();
               props.load(getFWPropertiesFile(category), null);
               break;
            default:
               throw new HALInternalException("Unknown category <" + category + ">!");
         }
         fwPropMap.put(category, props);
      }
      return props;
   }

   /**
    * Relative to the HAL root.
    */
   private static final String HAL_PLATFORM_DIRECTORY = "PlatformDesktop/Panther";

   /**
    * Maps a category to its file in the platform directory under the HAL root; ATFM, for example,
    * resolves to PlatformDesktop/Panther/fw_ATFM.properties.
    */
   private File getFWPropertiesFile(EnumFirmwareCategory category) {
      File propertiesDirFile = new File(getHalRootFile(), HAL_PLATFORM_DIRECTORY);
      switch (category) {
         case STANDARD:
            return new File(propertiesDirFile, "fw.properties");
         case TFM:
         case TFM_HR:
            return new File(propertiesDirFile, "fw_TFM.properties");
         case ATFM:
            return new File(propertiesDirFile, "fw_ATFM.properties");
         default:
            throw new UnsupportedOperationException();
      }
   }

   private final Map<EnumFirmwareCategory, IHALFirmwareTools> fwToolsMap = new HashMap<>();

   @Override
   public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category) {
      // Cached per category like the properties. The TFM tools are built from
      // getFirmwareProperties(category), so the TFM properties and the static interpolation flag
      // are set up first. The cast holds because TFM and TFM_HR always map to FwTFMProperties.
      IHALFirmwareTools tools = fwToolsMap.get(category);
      if (tools == null) {
         switch (category) {
            case STANDARD:
               tools = new FwStandardTools(this.pantherDevice);
               break;
            case TFM:
            case TFM_HR:
               tools = new FwTFMTools((FwTFMProperties) getFirmwareProperties(category), this.pantherDevice);
               break;
            case ATFM:
               tools = new FwATFMTools(this.pantherDevice);
               break;
            default:
               throw new HALInternalException("Unknown category <" + category + ">!");
         }
         fwToolsMap.put(category, tools);
      }
      return tools;
   }

   /**
    * Null means no firmware is selected; selectFirmware sets it and unselectFirmware clears it.
    */
   private EnumFirmwareCategory currentCategory = null;

   @Override
   public void selectFirmware(EnumFirmwareCategory category) {
      this.currentCategory = category;
   }

   @Override
   public IPlatformProperties getProperties() {
      return this.platformProperties;
   }

   @Override
   public IHALFirmwareProperties getFirmwareProperties() {
      // Falls back to STANDARD and stores it, so after this call isFirmwareSelected() returns
      // true. getFirmwareTools() has no such fallback and throws on a null category.
      if (currentCategory == null) {
         this.currentCategory = EnumFirmwareCategory.STANDARD;
      }
      return getFirmwareProperties(currentCategory);
   }

   @Override
   public IHALFirmwareTools getFirmwareTools() {
      return getFirmwareTools(currentCategory);
   }

   @Override
   public boolean isFirmwareSelected() {
      return currentCategory != null;
   }

   @Override
   public EnumFirmwareCategory getFirmwareCategory() {
      return currentCategory;
   }

   /**
    * Only a flag toggled by openFirmware and closeFirmware; no device call depends on it here.
    */
   private boolean fwOpened = false;
   private final PlatformProperties platformProperties;
   private SettingsGeneratorATFM settingsGeneratorATFM;
   /**
    * Holds the access most recently returned by openDataFile, replaced on each successful open.
    */
   public AcquireFrameAccess acquireFrameAccess;
   /**
    * Reset to zero by stop().
    */
   public int nbAppel;

   @Override
   public void openFirmware() {
      fwOpened = true;
   }

   @Override
   public boolean isFirmwareOpened() {
      return fwOpened;

   }

   @Override
   public void closeFirmware() {
      fwOpened = false;

   }

   @Override
   public void unselectFirmware() {
      currentCategory = null;
   }

   /**
    * AppliException from close is swallowed, but the finally block still releases the Windows
    * mutex. Nulling the handle ensures a second dispose does not release it again.
    */
   @Override
   public void dispose() {
      try {
         pantherDevice.close();
      } catch (AppliException e) {
         return;
      } finally {
         if (mutex != null) {
            Kernel32.INSTANCE.ReleaseMutex(mutex);
            mutex = null;
         }
      }

   }

   @Override
   public ISettingsGeneratorPanther getSettingsGenerator() {
      return getSettingsGenerator(currentCategory);
   }

   /**
    * ATFM gets a lazily created SettingsGeneratorATFM that is then reused. Every other category,
    * including null, gets the standard generator built in the constructor.
    */
   public ISettingsGeneratorPanther getSettingsGenerator(EnumFirmwareCategory category) {

      if (category == EnumFirmwareCategory.ATFM) {
         if (settingsGeneratorATFM == null) {
            settingsGeneratorATFM = new SettingsGeneratorATFM(this.pantherDevice, this);
         }
         return settingsGeneratorATFM;
      } else {
         return settingsGenerator;
      }
   }

   @Override
   public IPlatformAcquisitionEngine getAcquisitionEngine() {
      return this;
   }

   @Override
   public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData settings) {
      // Acquisition information is computed by the generator of the requested category, not the
      // selected one.
      return getSettingsGenerator(category).getAcquisitionInformation(settings);
   }

   /**
    * Hardware monitoring does nothing on this platform, and isHardwareMonitoringRunning always
    * reports false.
    */
   @Override
   public void startHardwareMonitoring(File outputDir, int nbHighSpeedReads) {

   }

   @Override
   public boolean isHardwareMonitoringRunning() {

      return false;
   }

   @Override
   public void stopHardwareMonitoring() {

   }

   /**
    * Only IOException is wrapped as "Bad file format.". The last
    * opened access is also kept in acquireFrameAccess.
    */
   @Override
   public IFrameAccess openDataFile(File filePath, IGeneralPlatformProperties properties) throws IOException {
      XmlClassLoader xmlClassLoader = new XmlClassLoader();
      new XmlReader(xmlClassLoader);
      IAcquiInfo acquiInfo = null;
      try {
         // The model is read from acquiInfo.xml inside the acquisition directory, then replaced by
         // the result of the coherency check against the given properties.
         acquiInfo = PantherAcquiInfo.read(filePath.getPath() + "/acquiInfo.xml");
         acquiInfo = PantherAcquiInfoCoherency.checkModel(acquiInfo, properties);

         AcquireFileDataAccess fileAccess = new AcquireFileDataAccess();
         // The file access is opened on the directory and fed the model's bursts (getRafales)
         // before both are wrapped in the frame access.
         fileAccess.open(filePath.getPath());
         fileAccess.initUsData(acquiInfo.getRafales());
         acquireFrameAccess = new AcquireFrameAccess(fileAccess, acquiInfo);

      } catch (IOException e) {
         throw new IOException("Bad file format.", e);
      }

      return acquireFrameAccess;
   }

   @Override
   public IHAL.IMergeResult mergeDataFiles(File targetAcqFileRef,
                                           Iterable<IHAL.IMergeInput> sources,
                                           IGeneralPlatformProperties properties) throws IOException {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean generateNewDataFiles(File currentAcquisitionFile, Set<Integer> framesToDelete, IGeneralPlatformProperties properties) throws IOException {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean doOneTrigger() {
      // Reports success without touching the device.
      return true;
   }

   @Override
   public void resetAllCoders() {
      // Resets every coder, including the time coder at index 0, by clearing its offset and
      // calling RAZ.
      for (Coder coder : pantherDevice.getCodersTempsMeca()) {
         coder.setOffset(0);
         coder.RAZ();
      }
   }

   @Override
   public boolean resetCoder(int input) {
      // Matches the raw device input, without the getPantherInput mapping, and stops at the first
      // match. With inputs equal to indices, resetCoder(1) resets coder 1. Returns false when no
      // coder has that input.
      for (Coder coder : pantherDevice.getCodersTempsMeca()) {
         if (coder.getInput() == input) {
            coder.setOffset(0);
            coder.RAZ();
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean incrementCoderValue(int input, int value) {
      // The HAL index is first mapped to a device input, then the value is added to every coder
      // with that input. Returns true even when nothing matched.
      input = getPantherInput(input);
      Coder[] coders = pantherDevice.getCodersTempsMeca();
      for (int i = 0; i < coders.length; i++) {
         if (coders[i].getInput() == input) {
            final PantherCoder coder = (PantherCoder) coders[i];
            coder.addValueFw(value);
         }
      }
      return true;
   }

   @Override
   public boolean decrementCoderValue(int input, int value) {
      input = getPantherInput(input);
      Coder[] coders = pantherDevice.getCodersTempsMeca();
      for (int i = 0; i < coders.length; i++) {
         if (coders[i].getInput() == input) {
            final PantherCoder coder = (PantherCoder) coders[i];
            // Decrementing is the same firmware add with the value negated.
            coder.addValueFw(-value);
         }
      }
      return true;
   }

   /**
    * Maps HAL coder indices to device inputs: 0 to 1, 1 to 2, 2 to 3, and 3 to 0. Any other value,
    * such as 5, is returned unchanged.
    */
   private int getPantherInput(int input) {
      switch (input) {
         case 0:
         case 1:
         case 2:
            input = input + 1;
            break;
         case 3:
            input = 0;
            break;
      }
      return input;
   }

   @Override
   public int[] getCoderValues(int[] coderValues) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setCoderValues(int[] coderValues) {
      // coderValues is indexed by coder position without input mapping and needs at least as many
      // entries as there are coders, or it throws ArrayIndexOutOfBoundsException.
      Coder[] coders = pantherDevice.getCodersTempsMeca();
      for (int i = 0; i < coders.length; i++) {
         coders[i].RAZ();
         // Coder 0 is never given the supplied value. It is only reset, and in simulation a value
         // of 0 seeds its offset with the current time in milliseconds.
         if (i == 0) {
            if (coderValues[i] == 0 && this.pantherDevice.isSimulation()) {

               coders[i].setOffset(System.currentTimeMillis());
            }
         } else {
            coders[i].setOffset(coderValues[i]);
         }
      }
   }

   @Override
   public int getCoderValue(int coderIndex) {
      coderIndex = getPantherInput(coderIndex);
      Coder[] coders = pantherDevice.getCodersTempsMeca();
      // Coder 0 is skipped, so the time coder is never returned. The result is the current value
      // times the coefficient, truncated toward zero: 250 with coefficient 0.5 gives 125. A
      // missing input also gives 0, which looks the same as a real zero.
      for (int i = 1; i < coders.length; i++) {
         if (coders[i].getInput() == coderIndex) {
            return (int) (coders[i].getCurrentValue() * coders[i].getCoeff());
         }
      }
      return 0;
   }

   @Override
   public void setCoderValue(int coderIndex, int value) {
      coderIndex = getPantherInput(coderIndex);
      Coder[] coders = pantherDevice.getCodersTempsMeca();
      for (int i = 1; i < coders.length; i++) {
         if (coders[i].getInput() == coderIndex) {
            final PantherCoder coder = (PantherCoder) coders[i];
            int value2Use = value;
            // A negative coefficient means the raw count runs opposite to the reported value, so
            // the target is negated first. The firmware then adds the difference: current 40,
            // target 100 and a positive coefficient adds 60, while a negative coefficient targets
            // -100 and adds -140.
            if (coder.getCoeff() < 0) {
               value2Use = -value;
            }
            coder.addValueFw(value2Use - coder.getCurrentValue());
         }
      }
   }

   @Override
   public void start(EAcquisitionMode mode) {
      try {
         // Both frame counters and the auto-stop flag are cleared before starting. A running
         // engine is stopped first, so start acts as a restart. Any failure is rethrown unchecked.
         frameIdLossLess = 0;
         frameIdVisu = 0;
         setRecordStoppedAutomatically(false);
         if (this.acquireEngineMediator.isStarted()) {
            this.acquireEngineMediator.stop();
         }
         acquireEngineMediator.start(mode);
      } catch (Exception e) {
         throw new RuntimeException(e);

      }

   }

   @Override
   public boolean isStarted() {
      return acquireEngineMediator.isStarted();
   }

   @Override
   public boolean isRecording() {
      // Only RECORDING and RECORDING_SNAPSHOT count as recording; RECORDING_PAUSED and the other
      // modes return false.
      if (acquireEngineMediator.getModeCourCapture() != EAcquisitionMode.RECORDING && acquireEngineMediator.getModeCourCapture() != EAcquisitionMode.RECORDING_SNAPSHOT) {
         return false;
      }
      return true;
   }

   @Override
   public EAcquisitionMode getCurrentMode() {
      return acquireEngineMediator.getModeCourCapture();
   }

   @Override
   public void enableExternalAcquisitionEvents(boolean skipIdenticalEvents) {
      // External acquisition events are not supported: enabling only logs a message, and
      // getExternalAcquisitionEvent always returns NoEvent.
      LogSettings.printLn("@Enable Acquisition à faire");
   }

   @Override
   public IAcquisitionEngine.EAcquisitionEvent getExternalAcquisitionEvent() {
      return IAcquisitionEngine.EAcquisitionEvent.NoEvent;
   }

   @Override
   public void pause() {
      acquireEngineMediator.pause();
   }

   @Override
   public boolean isPaused() {
      return acquireEngineMediator.isPaused();
   }

   @Override
   public void resume() {
      // Resuming maps to the mediator's reprise call.
      acquireEngineMediator.reprise();
   }

   @Override
   public void resetFrameCount() {
      frameIdLossLess = 0;
      frameIdVisu = 0;
   }

   @Override
   public void stop() {
      // The frame counters are left as they are; only start and resetFrameCount clear them.
      acquireEngineMediator.stop();
      nbAppel = 0;
   }

   @Override
   public boolean acquisitionFileExists() {
      // A running snapshot always reports a file. Otherwise a file exists once at least one
      // lossless frame id has been handed out.
      if (isStarted() && acquireEngineMediator.getModeCourCapture() == EAcquisitionMode.RECORDING_SNAPSHOT) {
         return true;

      }
      return frameIdLossLess > 0;
   }

   @Override
   public void saveAcquisitionFile(File filePath) {
      // The destination directory is created one level deep and its result is ignored. The four
      // data files are moved out of the tmp root, replacing existing targets, so afterwards they
      // no longer exist in the tmp root. A missing source throws NoSuchFileException, wrapped
      // unchecked, and files already moved stay moved.
      filePath = new File(filePath.getPath() + "/");
      File dest = new File(filePath.getPath() + "/");
      dest.mkdir();

      File source = new File(getTmpRootFile().getPath() + "/");
      try {
         File actualFile = new File(source.getPath() + "/acq_desc.bin");
         // A missing descriptor is only printed; the move that follows still throws.
         if (!actualFile.exists()) {
            System.out.println("File   " + actualFile.getPath());
         }
         File destFile = new File(dest.getPath() + "/acq_desc.bin");
         java.nio.file.Files.move(actualFile.toPath(), destFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

         actualFile = new File(source.getPath() + "/acq_data.bin");
         destFile = new File(dest.getPath() + "/acq_data.bin");
         java.nio.file.Files.move(actualFile.toPath(), destFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

         actualFile = new File(source.getPath() + "/acq_ad.bin");
         destFile = new File(dest.getPath() + "/acq_ad.bin");
         java.nio.file.Files.move(actualFile.toPath(), destFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

         actualFile = new File(source.getPath() + "/acq_desc.xml");
         destFile = new File(dest.getPath() + "/acq_desc.xml");
         java.nio.file.Files.move(actualFile.toPath(), destFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

         // acquiInfo.xml is written from the generator of the selected category, so a save after
         // the firmware selection changes writes the new category's model.
         PantherAcquiInfo.save(getSettingsGenerator().getAcquiInfo(), filePath.getPath() + "/acquiInfo.xml");
      } catch (JAXBException e) {
         throw new RuntimeException(e);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public void deleteAcquisitionFile() {
      // Removes the same four files saveAcquisitionFile moves, if present; delete results are
      // ignored. acquiInfo.xml is never written to the tmp root, so it is not deleted here.
      String tmpDirPath = this.getTmpRootFile().getPath();
      File tmpDir = new File(tmpDirPath);
      if (!tmpDir.exists())
         return;

      File f = new File(tmpDirPath + "/acq_desc.bin");
      if (f.exists()) {
         f.delete();
      }
      f = new File(tmpDirPath + "/acq_data.bin");
      if (f.exists()) {
         f.delete();
      }
      f = new File(tmpDirPath + "/acq_ad.bin");
      if (f.exists()) {
         f.delete();
      }
      f = new File(tmpDirPath + "/acq_desc.xml");
      if (f.exists()) {
         f.delete();
      }
   }

   @Override
   public EAcquisitionStatus checkAcquisitionStatus() {
      // No acquisition error is ever reported.
      return EAcquisitionStatus.NO_ERROR;
   }

   /**
    * Counts visualization unlocks; getVisualizationLockedFrameId returns it without changing it,
    * and start and resetFrameCount set it to zero.
    */
   public int frameIdVisu = 0;

   @Override
   public IFrame lockVisualizationData() {
      // Returns null when the provider has no readable cell or the lock fails. After a non-null
      // frame the caller releases it with unlockVisualizationData, which also advances
      // frameIdVisu.
      if (acquireEngineMediator.getDataProvider().getNbReadableCell() == 0) {
         return null;
      }

      if (acquireEngineMediator.getDataProvider().lockVizualisationFrame())
         return acquireEngineMediator.getDataProvider().getFrame();
      else {
         return null;
      }

   }

   @Override
   public void unlockVisualizationData() {
      acquireEngineMediator.getDataProvider().unlockVizualisationFrame();
      frameIdVisu++;

   }

   @Override
   public boolean hasDataReady() {
      throw new UnsupportedOperationException();
   }

   @Override
   public int getLosslessFrameUnProcessedCount() {

      return 0;
   }

   @Override
   public void markLosslessLockedFrameIdToRecording() {
      // frameIdLossLess - 1 is the id last returned by getLosslessLockedFrameId, so that call must
      // come first. After id 4 is returned the counter is 5 and frame 4 is marked. frameMark then
      // stops unlockLosslessFrame from trashing it.
      acquireEngineMediator.markFrameToWrite(frameIdLossLess - 1);
      this.frameMark = true;
   }

   @Override
   public int getLosslessFrameProcessedCount() {

      // The processed count is the provider's readable-cell count.
      return acquireEngineMediator.getDataProvider().getNbReadableCell();
   }

   @Override
   public int getFrameToBeRecordedCount() {

      return 0;
   }

   @Override
   public void removeFramesFromRecording(List<Integer> frameIds) {
      throw new UnsupportedOperationException();
   }

   /**
    * Set by lockLosslessFrame when a snapshot or auto-stop condition ends recording, and cleared
    * by start.
    */
   private boolean recordStoppedAutomatically = false;
   public IAutoStopCondition autoStopCondition;

   @Override
   public boolean isRecordStoppedAutomatically() {
      return recordStoppedAutomatically;
   }

   @Override
   public void setRecordStoppedAutomatically(boolean recordStoppedAutomatically) {
      this.recordStoppedAutomatically = recordStoppedAutomatically;
   }

   @Override
   public void configureAutoStopCondition(IAutoStopCondition condition) {
      this.autoStopCondition = condition;
   }

   @Override
   public void clearAutoStopCondition() {
      this.autoStopCondition = null;
   }

   @Override
   public void logFramePoolStats() {

   }

   @Override
   public int getLosslessFrameAvailableCountMax() {
      // Fixed maximum of 256, independent of the provider's real capacity.
      return 256;
   }

   @Override
   public int getLosslessFrameAvailableCount() {

      // Reports zero while the mediator is paused or in RECORDING_PAUSED, which makes
      // lockLosslessFrame return null in those states.
      if (acquireEngineMediator.getModeCourCapture() != EAcquisitionMode.RECORDING_PAUSED && !acquireEngineMediator.isPaused()) {
         return acquireEngineMediator.getDataProvider().getNbReadableCell();
      } else {
         return 0;
      }

   }

   @Override
   public IFrame lockLosslessFrame() {

      // Returns null without touching the provider when nothing is available or the engine is not
      // started. Each successful lock clears frameMark, so every frame starts unmarked.
      if (getLosslessFrameAvailableCount() == 0) {
         return null;
      }
      if (!acquireEngineMediator.isStarted()) {
         return null;
      }

      if (acquireEngineMediator.getDataProvider().lockLossLessFrame()) {
         this.frameMark = false;
         IFrame frame = acquireEngineMediator.getDataProvider().getFrame();
         // In snapshot mode, once more than one id has been handed out, the frame lock is released
         // here and the stop runs on a new thread, so this call does not wait for the mediator to
         // stop. The frame is still returned to the caller.
         if (acquireEngineMediator.getModeCourCapture() == EAcquisitionMode.RECORDING_SNAPSHOT && frameIdLossLess > 1) {

            Thread thread = new Thread() {
               @Override
               public void run() {
                  acquireEngineMediator.stop();
               }
            };
            unlockLosslessFrame();
            thread.start();
            setRecordStoppedAutomatically(true);
         } else if (autoStopCondition != null
                    && autoStopCondition.isAutoStopConditionReached()
                    && acquireEngineMediator.getModeCourCapture() == EAcquisitionMode.RECORDING) {
            // The auto-stop path applies only with a condition set, reached, and plain RECORDING
            // mode. The stop again runs on its own thread and the provider lock is released before
            // returning.
            setRecordStoppedAutomatically(true);
            new Thread() {
               @Override
               public void run() {
                  acquireEngineMediator.stop();
               }
            }.start();
            unlockLosslessFrame();
         }

         return frame;
      } else {
         return null;
      }

   }

   /**
    * Unless the frame was marked for recording, the id last handed out is sent to trash before the
    * provider lock is released.
    */
   @Override
   public void unlockLosslessFrame() {
      if (!this.frameMark) {
         acquireEngineMediator.markFrameToTrash(frameIdLossLess - 1);
      }

      acquireEngineMediator.getDataProvider().unlockLossLessFrame();

   }

   /**
    * Next lossless id to hand out. Its value minus one is the id of the frame being processed,
    * which the mark and trash calls rely on.
    */
   public int frameIdLossLess = 0;
   private boolean frameMark = false;
   private final SettingsGeneratorStandard settingsGenerator;
   private WinNT.HANDLE mutex;

   @Override
   public int getLosslessLockedFrameId() {
      // Post-increment: the first call returns 0, the next 1. Calling it twice for one frame skips
      // an id, and the mark and trash calls then target the second id.
      return frameIdLossLess++;
   }

   @Override
   public IFrameInfo getLosslessLockedFrameInfo() {
      // Lossless and visualization info and extractors all read the provider's single current
      // frame, so they reflect whichever frame was locked last.
      return acquireEngineMediator.getDataProvider().getFrameInfo();
   }

   @Override
   public IFrameExtractor getLosslessLockedFrameExtractor() {

      return acquireEngineMediator.getDataProvider().getFrameExtractor();
   }

   @Override
   public int getVisualizationLockedFrameId() {

      return frameIdVisu;
   }

   @Override
   public IFrameInfo getVisualizationLockedFrameInfo() {
      return acquireEngineMediator.getDataProvider().getFrameInfo();
   }

   @Override
   public IFrameExtractor getVisualizationLockedFrameExtractor() {

      return acquireEngineMediator.getDataProvider().getFrameExtractor();
   }

   @Override
   public void exportAllBuffers(File directory) {
      throw new UnsupportedOperationException();
   }

   @Override
   public int getHardwareTimestamp() {
      throw new UnsupportedOperationException();
   }

   public PantherDevice getDevice() {
      return pantherDevice;
   }

   public AcquireEngineMediator getAcquireEngineMediator() {
      return acquireEngineMediator;
   }

   @Override
   public void setFifoMaxFrameCount(int fifoMaxFrameCount) {


   }

   @Override
   public void resetFifoMaxFrameCount() {


   }

   @Override
   public IPlatformConnection getPlatformConnnection() {
      return this.platformConnection;
   }

   @Override
   public ICalibrationManager getCalibrationManager() {
      // A new manager is built on each call. It reports that nothing can be calibrated and no
      // calibration exists, and every other operation throws UnsupportedOperationException.
      return new ICalibrationManager() {

         @Override
         public boolean canBeCalibrated(Type type) {
            return false;
         }

         @Override
         public boolean hasCalibration(Type type, int channelMinus1) {
            return false;
         }

         @Override
         public boolean resetCalibration(Type type, int num) {
            throw new UnsupportedOperationException();
         }

         @Override
         public int getCalibrationTableCount(Type type) {
            throw new UnsupportedOperationException();
         }

         @Override
         public ICalibrationData getCalibrationTable(Type type, int num) {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean setCalibrationTable(Type type, int num, ICalibrationData data, boolean updateDate) {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean reloadCalibration(Type type, int num) {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean isCalibrated() {
            throw new UnsupportedOperationException();
         }

         @Override
         public Date getCalibrationDate() {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean resetCalibrationDate() {
            throw new UnsupportedOperationException();
         }

         @Override
         public boolean setCalibrationDate() {
            throw new UnsupportedOperationException();
         }
      };
   }

   @Override
   public void generateNativeCrash() {
      throw new UnsupportedOperationException();
   }

   private final EnumMuxUS muxUS;
   private final PantherDevice pantherDevice;
   private final boolean useEmulation;
   private final PantherPlatformConnection platformConnection;

   /**
    * Created once in the constructor after the device is initialized; every acquisition, pause,
    * frame and mode call delegates to it.
    */
   private final AcquireEngineMediator acquireEngineMediator;

}
