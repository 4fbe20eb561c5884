/*
 * Answers capability and limit queries for the Panther platform. Channel counts, pulse tension
 * ranges, filter cutoff limits and the calibration date are read live from the PantherDevice given
 * at construction, so they follow that device's current state. Most other answers are fixed
 * constants, and several queries throw UnsupportedOperationException. The GPU flag from the
 * constructor is exposed only through a lazily created GPU properties object. The touch screen,
 * CPU and OS property objects are new anonymous instances on every call.
 */
package fr.m2m.hal.platform;

import fr.multi2000.deviceextend.PantherDevice;

import java.util.Calendar;
import java.util.Date;

/**
 * Panther platform properties.<br />
 * Returns all the fix properties of the platform.
 */
public class PlatformProperties implements IPlatformProperties {
    /**
     * Panther device used to compute specific parameters.
     */
    private final PantherDevice device;

    /**
     * Reported only through hasGPUCompatible of the object returned by getGPUProperties.
     */
    private final boolean hasGPU;

    /**
     * Create a new platform <code>PlatformProperties</code> to configure Panther properties.
     *
     * @param device the Panther device to compute specific parameters.
     * @param hasGPU true if the GPU is present.
     */
    public PlatformProperties(PantherDevice device, boolean hasGPU) {
        this.device = device;
        this.hasGPU = hasGPU;
    }

    @Override
    public EnumPlatform getPlatform() {
        return EnumPlatform.PANTHER;
    }

    @Override
    public int getCountOfMUXPAChannelReceptionMax() {
        // Delegates to the PA reception maximum, so the MUX value also follows
        // device.getNbVoies().
        return getCountOfPAChannelReceptionMax();
    }

    @Override
    public IFirmwareAvailableInfo getFirmwareAvailableInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCountOfPAChannelMax() {
        // The PA channel maximum, the PA reception maximum and the TOFD maximum all return the
        // device's getNbVoies().
        return device.getNbVoies();
    }

    @Override
    public int getCountOfPAChannelReceptionMax() {
        return device.getNbVoies();
    }

    @Override
    public int getCountOfPAChannelEmissionMax() {
        // The emission maximum uses getOuvertureCapteur instead; PlatformTools.checkAperture
        // checks emission and reception sets against these same two device values.
        return device.getOuvertureCapteur();
    }

    @Override
    public int getCountOfConvChannelMax() {
        // All three conventional channel counts are zero on this platform.
        return 0;
    }

    @Override
    public int getCountOfConvChannelEmissionMax() {
        return 0;
    }

    @Override
    public int getCountOfConvChannelReceptionMax() {
        return 0;
    }

    @Override
    public int getCountOfCustomChannelTofdMax() {
        return device.getNbVoies();
    }

    @Override
    public boolean hasConvCrossTalk(int emittingChannel, int receivingChannel) {
        // Returns false for every pair of channels.
        return false;
    }

    @Override
    public double getStorageSpeedMax() {
        return 300.0;
    }

    @Override
    public double getStorageReservedSize() {
        return 0;
    }

    @Override
    public ITouchScreenProperties getTouchScreenProperties() {
        // A new anonymous object is built on each call, so two calls never return the same
        // instance; all four capabilities report false.
        return new ITouchScreenProperties() {
            @Override
            public boolean hasTouchScreen() {
                return false;
            }

            @Override
            public boolean hasTestMode() {
                return false;
            }

            @Override
            public boolean hasLinearizationMode() {
                return false;
            }

            @Override
            public boolean hasCalibrationMode() {
                return false;
            }
        };
    }

    @Override
    public ICPUProperties getCPUProperties() {
        return new ICPUProperties() {
            @Override
            public Revision getRevision() {
                // The CPU reports revision C, the OS reports B, and the platform itself reports A;
                // all three are constants.
                return Revision.C;
            }
        };
    }

    @Override
    public IOSProperties getOSProperties() {
        return new IOSProperties() {
            @Override
            public boolean isRealSystem() {
                // Reported as not a real system, with no Windows access session.
                return false;
            }

            @Override
            public boolean hasWindowsAccessSession() {
                return false;
            }

            @Override
            public Revision getRevision() {
                return Revision.B;
            }
        };
    }

    @Override
    public Revision getRevision() {
        return Revision.A;
    }

    @Override
    public boolean isCalibrated() {
        // Reports calibrated whatever the EPROM holds.
        return true;
    }

    @Override
    public Date getCalibrationDate() {
        // The EPROM stores the year as an offset that is added to 2000; month and day are passed
        // to Calendar.set as stored.
        int year = 2000 + device.getEprom().getAnneeEtalonnage();
        int month = device.getEprom().getMoisEtalonnage();
        int day = device.getEprom().getJourEtalonnage();
        // Calendar.getInstance starts at the current instant and set(year, month, day) replaces
        // only the date fields, so the returned Date keeps the time of day of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Override
    public double getPrfMin() {
        // The PRF range is fixed at 1 to 40000.
        return 1;
    }

    @Override
    public double getPrfMax() {
        return 40000;
    }

    @Override
    public double getMonoFIRFreqMin() {
        // The mono and PA filter limits both come from the same cutoff min and max of the device's
        // IIR filter, so they are always equal.
        return device.getMux().getFiltreIIRPanther().getFreqCoupureMin();
    }

    @Override
    public double getMonoFIRFreqMax() {
        return device.getMux().getFiltreIIRPanther().getFreqCoupureMax();

    }

    @Override
    public double getPaFIRFreqMin() {
        return device.getMux().getFiltreIIRPanther().getFreqCoupureMin();
    }

    @Override
    public double getPaFIRFreqMax() {
        return device.getMux().getFiltreIIRPanther().getFreqCoupureMax();

    }

    @Override
    public double getPaPulseTensionMin() {
        // PA and conventional pulse tension limits both read the mux getTensionMin and
        // getTensionMax.
        return device.getMux().getTensionMin();
    }

    @Override
    public double getPaPulseTensionMax() {
        return device.getMux().getTensionMax();
    }

    @Override
    public int getPaPulseTensionGroupCount() {
        // Per-group tension queries are not supported; only the overall min and max are available.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPaPulseTensionMinPerGroup(int group) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPaPulseTensionMaxPerGroup(int group) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getConvPulseTensionMin() {
        return device.getMux().getTensionMin();
    }

    @Override
    public double getConvPulseTensionMax() {
        return device.getMux().getTensionMax();
    }

    @Override
    public int getBatteryFullLevel() {
        // Battery levels descend: full 100, warning 30, critical 5, shutdown 2.
        return 100;
    }

    @Override
    public int getBatteryWarningLevel() {
        return 30;
    }

    @Override
    public int getBatteryCriticalLevel() {
        return 5;
    }

    @Override
    public int getBatteryShutdownLevel() {
        return 2;
    }

    @Override
    public double getSystemTemperatureWarningLevel() {
        // System temperature thresholds are 60 for warning and 80 for shutdown; the battery
        // thresholds are 40 and 50 for any sensorName.
        return 60;
    }

    @Override
    public double getSystemTemperatureShutdownLevel() {
        return 80;
    }

    @Override
    public double getBatteryTemperatureWarningLevel(String sensorName) {
        return 40;
    }

    @Override
    public double getBatteryTemperatureShutdownLevel(String sensorName) {
        return 50;
    }

    @Override
    public Revision getTemperatureCutSensorRevision() {
        return Revision.A;
    }

    @Override
    public int getCountOfCoderMax() {
        // Matches the six coders reported by the trigger readers in PantherFrameExtractor.
        return 6;
    }

    @Override
    public boolean getFIRApodizationEnabled() {
        // Apodization is reported as disabled and every coefficient getter throws, so callers must
        // test this flag before asking for coefficients.
        return false;
    }

    @Override
    public double getFIRApodizationCoefA0() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFIRApodizationCoefA1() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFIRApodizationCoefA2() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFIRApodizationCoefA3() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFIRApodizationCoefA4() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPhysicalMemoryReservedFreeSpaceSize() {
        // The memory and FIFO size limits are not supported on this platform.
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPagingFileReservedFreeSpaceSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFifoFrameUnprocessedSizeMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFifoFrameProcessedSizeMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getFifoFameToWriteSizeMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFrameSimulataneousUpdatedCountMax() {
        return 8192;
    }

    /**
     * Created on the first call and returned again on every later call.
     */
    private IGPUProperties gpuProperties;
    @Override
    public IGPUProperties getGPUProperties() {
        if (gpuProperties == null) {
            gpuProperties = new IGPUProperties() {
                @Override
                public boolean hasGPUCompatible() {
                    return hasGPU;
                }
            };
        }
        return gpuProperties;
    }

    @Override
    public double getGainAnaEltMax() {
        // The analog element gain maximum is 40 for both normal use and calibration.
        return 40;
    }

    @Override
    public double getGainAnaEltMaxForCalibration() {
        return 40;
    }
}
