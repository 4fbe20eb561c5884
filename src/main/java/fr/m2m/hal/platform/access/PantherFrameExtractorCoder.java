package fr.m2m.hal.platform.access;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.multi2000.sequencer.Coder;
import fr.multi2000.deviceextend.LinearCoder;

import java.nio.ByteBuffer;

/**
 * Frame content extractor for panther.<br />
 * Extracts compressed data directly from Panther fifo.
 * <p> <b> Warning: all values from this data are only valid during calls to this object </b></p>
 */
public class PantherFrameExtractorCoder extends PantherFrameExtractor {
//<editor-fold desc="ATTRIBUTES">
//<editor-fold desc="VARIABLES">
    private static final int INDEX_TIME = 3;
//</editor-fold>

//<editor-fold desc="FUNCTIONS">
    public PantherTriggerCoder triggerCoder = new PantherTriggerCoder();

    /**
     * Only the platform is set here, and the overridden trigger needs nothing else. Coder slot 0
     * becomes the time reference, starting from the current wall-clock time.
     */
    public void init(PlatformPanther platform) {
        this.platform = platform;
        // set time reference
        Coder[] valeursCodeurs = platform.getDevice().getCodersTempsMeca();
        valeursCodeurs[0].setOffset(System.currentTimeMillis());
    }

//<editor-fold desc="TRIGGER READER CLASS CODER">
    protected class PantherTriggerCoder implements ITrigger {
        public PantherTriggerCoder() {
        }

        @Override
        public float getTime() {
            Coder[] valeursCodeurs = platform.getDevice().getCodersTempsMeca();
            // Slot 0 must be a LinearCoder, otherwise this cast throws.
            double offset = ((LinearCoder) valeursCodeurs[0]).getOffset();
            // Example: 1500 ms after init gives 1.5.
            return (float) ((System.currentTimeMillis() - offset) / 1000.0); // ms -> s
        }

        @Override
        public int getCoderCount() {
            return 6;
        }

        @Override
        public int getCoderValue(int index) {
            if (index == INDEX_TIME) {
                Coder[] valeursCodeurs = platform.getDevice().getCodersTempsMeca();
                double offset = ((LinearCoder) valeursCodeurs[0]).getOffset();
                // At the time index, the value is milliseconds since init rather than a coder
                // reading.
                return (int) (System.currentTimeMillis() - offset);
            }
            // Only indexes 0 to 4 read hardware. Index 5 is counted by getCoderCount but always
            // reads 0.
            if (index > 4)
                return 0;

            int newValue = 0;
            try {
                newValue = platform.getDevice().getDll().readCodeurDuringAcqui(index);

                Coder[] valeursCodeurs = platform.getDevice().getCodersTempsMeca(); //index 0 -> valeursCodeurs[1]
                index = index + 1;
                // Skips slot 0 (time) and maps past the time index: 0→1, 1→2, 2→3, 4→4.
                if (index > INDEX_TIME)
                    index = index - 1;
                Coder codeur = valeursCodeurs[index]; //index 0 -> valeursCodeurs[1]

                newValue = (int) codeur.getValue(newValue);
                codeur.setCurrentValue(newValue);  //update coder current value
            } catch (AppliException e) {
                throw new RuntimeException(e);
            }
            return newValue;
        }
    }
//</editor-fold>

//<editor-fold desc="OVERRIDDEN">
    @Override
    /**
     * Gets the trigger data for coder.
     *
     * @param inputBuffer the compressed fifo.
     * @return the decoded data.
     */
    public ITrigger extractTrigger(ByteBuffer inputBuffer) {
        return triggerCoder;
    }

    /**
     * Reinit the reference.
     */
    public void stop() {
        // Resets the time reference, so getTime afterwards counts from the epoch.
        platform.getDevice().getCodersTempsMeca()[0].setOffset(0.0);
    }
//</editor-fold>
//</editor-fold>
//</editor-fold>
}
