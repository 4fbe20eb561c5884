/*
 * Shows a singleton Swing window with an A-scan curve and four PORTE readouts, each with an
 * Amplitude and a Tof label, filled from a locked lossless frame. setFrame reads two items from
 * the platform: a signal curve and a peak. For each item it takes the address and byte size from
 * IFrameInfo, copies that range into a direct native-order buffer through
 * PantherFrameInfo.readDataPart, and decodes the buffer with IFrameExtractor. The curve goes to
 * the drawing panel, which guards it with a lock against concurrent painting. The peak goes to the
 * labels of the first readout.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameExtractor.ICurveData;
import fr.m2m.hal.access.IFrameExtractor.IPeakData;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.hal.platform.access.PantherFrameInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public
class FrameAscanCapture extends JFrame
{

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FrameAscanCapture frame;
    private        JPanelAscan       panelAscan;

    /**
     * One label per readout, created by createPanelPortes. setFrame writes only index 0 of each
     * array.
     */
    private JLabel[]                 labelAmplitude;
    private JLabel[]                 labelDistance;


    private
    FrameAscanCapture()
    {}


    public static
    FrameAscanCapture getInstance()
    {
        if(frame == null)
        {
            frame = new FrameAscanCapture();
            // init uses the static frame field, so it must follow the assignment.
            frame.init();
        }

        return frame;
    }


    private
    void init()
    {
        frame.setLayout(new BorderLayout());
        frame.setTitle("IFrame access");
        
        panelAscan = new JPanelAscan();
        panelAscan.setPreferredSize(new Dimension(900, 600));
        frame.add(panelAscan, BorderLayout.CENTER);
        
        // createPanelPortes also creates the label arrays, so it must run before any setFrame
        // call.
        frame.add(createPanelPortes(), BorderLayout.EAST);

        
        frame.pack();
        frame.setLocationRelativeTo(null);

        frame.setVisible(true);
    }

    
    private JPanel createPanelPortes()
    {
        JPanel panel = new JPanel();
        Box box = Box.createVerticalBox();
        panel.add(box);

        // Sets the length of both label arrays. Each readout adds three rows to the vertical box:
        // its title, its amplitude and its Tof.
        final int nbPorte = 4;

        this.labelAmplitude = new JLabel[nbPorte];
        this.labelDistance = new JLabel[nbPorte];

        for (int i = 0; i < nbPorte; i++)
        {
            JPanel pan = new JPanel();
            pan.add(new JLabel("PORTE " + (i + 1)));
            box.add(pan);

            pan = new JPanel();
            pan.add(new JLabel("Amplitude"));
            // Placeholder text until a peak is read.
            this.labelAmplitude[i] = new JLabel("00.00");
            this.labelAmplitude[i].setPreferredSize(new Dimension(50, 20));
            pan.add(this.labelAmplitude[i]);
            box.add(pan);

            pan = new JPanel();
            pan.add(new JLabel("Tof  "));
            this.labelDistance[i] = new JLabel("00.0");
            this.labelDistance[i].setPreferredSize(new Dimension(50, 20));
            pan.add(this.labelDistance[i]);
            box.add(pan);
        }

        return panel;
    }
    
    
    private
    class JPanelAscan extends JPanel
    {
        /**
         * Kept as the extractor's object. paint calls getValue on it for each sample.
         */
        public     ICurveData curve;
        public     int        nbPoints;
        public     int[]      posX;
        public     int[]      posY;

        private final Object lock = new Object();
        
        public
        void setAscan(ICurveData curve)
        {
            synchronized(lock)
            {
                this.curve = curve;

                // The sample count comes from the curve. The coordinate arrays are reallocated
                // when they are missing or when the count changes.
                nbPoints = curve.getSampleCount();

                if((posX == null) ||
                   (posX.length != nbPoints))
                {
                    posX     = new int[nbPoints];
                    posY     = new int[nbPoints];
                }
            }
        }

        @Override
        public
        void paint(Graphics g)
        {
            Graphics2D g2d = (Graphics2D) g;

            int width = this.getWidth();
            int height = this.getHeight();

            g2d.setColor(Color.BLACK);
            g2d.fillRect(0, 0, width, height);

            synchronized(lock)
            {
                // Nothing is drawn over the black fill until setAscan has run.
                if(curve == null)
                {
                    return;
                }

                g2d.setColor(Color.YELLOW);

                // With width 900 and 450 samples, coefX is 2, so sample i is drawn at x = 2i.
                double coefX = (double)width/(double)nbPoints;
                double coefY = (double)height/65536.d;

                for(int i = 0 ; i < nbPoints ; i++)
                {
                    posX[i] = (int)(i*coefX);
                    // Flipped so larger values rise. With height 600, a value of 0 lands at y 300
                    // and 32767 near the top.
                    posY[i] = height - (int)((32768f+curve.getValue(i))*coefY);
                }

                g2d.drawPolyline(posX, posY, nbPoints);
            }
        }
    }
    
    // ==================================================================
    //   Lecture des données de la trame verrouillée : IFrameInfo donne
    // l'adresse et la taille des données, IFrameExtractor les range
    // ensuite avec leur type.
    // ==================================================================
    public
    void setFrame(PlatformPanther platform)
    {
        // ClientDataCaptureTest calls setFrame between lockLosslessFrame and unlockLosslessFrame,
        // so these accessors refer to the frame held by that lock.
        IFrameInfo frameInfo = platform.getLosslessLockedFrameInfo();
        
        IFrameExtractor extractor = platform.getLosslessLockedFrameExtractor();
        
        {

            // ==================================================================
            //   Voici l'exemple en ce qui concerne les données Ascan
            // ==================================================================
            int ascanDataType = 0;
            // The same data type, acquisition, signal and frame ids go to the address, size and
            // extraction calls, so changing one means changing it in every call. hasSignalData
            // checks only the type and the signal.
            int signalId = 32;
            int acqId    = 0;
            int frameId  = 1;
            
            
            // ==================================================================
            //   Je veux tester si la donnée existe
            // ==================================================================
            if(frameInfo.hasSignalData(ascanDataType, signalId))
            {
                // ==================================================================
                //   C'est le cas là, j'extrais l'addresse de début et la taille de 
                // la donnée dans ma zone mémoire
                // ==================================================================
                long dataAddress = frameInfo.getSignalDataAddress(
                                       acqId , 0, 
                                       signalId, frameId, 
                                       ascanDataType);

                // The byte size also sets the capacity of the buffer below.
                int  dataSize    = frameInfo.getSignalDataSize(
                                       acqId , 0, 
                                       signalId, frameId, 
                                       ascanDataType);
                
                
                // ==================================================================
                //   Je vais devoir dédier un ByteBuffer qui stockera les données 
                // transférées
                // ==================================================================
                ByteBuffer buff = ByteBuffer.allocateDirect(dataSize);
                // Native order makes multi-byte values decode in the host's byte order.
                buff.order(ByteOrder.nativeOrder());
                
                
                // ==================================================================
                //   Je peux enfin faire mon transfert. 
                // ==================================================================
                ((PantherFrameInfo)frameInfo).readDataPart(dataAddress,
                        dataSize,
                        buff);
                
                
                // ==================================================================
                //   J'utilise un FrameExtractor pour remplir les données avec la 
                // valeur du buffer. Précisément, je vais enfin avoir mes données 
                // rangées avec leur type
                // ==================================================================
                ICurveData curve = extractor.extractSignalData(buff,
                        acqId ,
                        signalId, frameId, 
                        ascanDataType);

                // The panel stores the curve under its lock, and the repaint draws it later on the
                // Swing thread.
                panelAscan.setAscan(curve);
                panelAscan.validate();
                panelAscan.repaint();
            }
        }

        
        {
            // ==================================================================
            //   Même procédure pour les données de pic : c'est le 
            // FrameExtractor sur le peak qui remplit l'amplitude et l'indice
            // d'échantillon.
            // ==================================================================
            
            int signalId = 0;
            // The peak calls take acquisition, frame, signal and then 0, an order different from
            // the signal calls above. Frame 0 is used here, while the curve used frame 1.
            int acqId    = 0;
            int frameId  = 0;
            
            if(frameInfo.hasPeakData(0, signalId))
            {
                long dataAddress = frameInfo.getPeakDataAddress(
                        acqId, frameId, 
                        signalId, 
                        0);

                int  dataSize    = frameInfo.getPeakDataSize(
                        acqId, frameId, 
                        signalId, 
                        0);

                // As for the curve, a direct buffer of exactly the reported size receives the
                // copied bytes.
                ByteBuffer buff = ByteBuffer.allocateDirect(dataSize);
                buff.order(ByteOrder.nativeOrder());

                ((PantherFrameInfo)frameInfo).readDataPart(dataAddress,
                        dataSize,
                        buff);

                IPeakData peak = extractor.extractPeakData(buff,
                        acqId,
                        signalId, 
                        0);

                // The sample index goes to the Tof label and the amplitude to the Amplitude label
                // of the first readout, both as plain string conversions.
                int index = peak.getSampleIndex();
                float amplitude = peak.getValue();
                
                labelAmplitude[0].setText(""+amplitude);
                labelDistance[0].setText(""+index);
            }
        }
        
    }
}
