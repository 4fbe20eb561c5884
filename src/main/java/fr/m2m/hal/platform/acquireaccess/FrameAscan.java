/*
 * Shows a singleton Swing window that draws either an A-scan curve or a grayscale TFM image from
 * FIFO output descriptors. The DataListener returned by getDisplay receives dataChanged calls. It
 * looks first for raw (id 5) and then for corrected (id 7) A-scan data in FIFO 0. Failing both, it
 * looks for TFM data (id 50) in the last FIFO. It copies the bytes into reused arrays, hands them
 * to the matching panel and shows that panel while hiding the other. Each panel guards its data
 * with its own lock, because painting runs on the Swing thread while data arrives on whatever
 * thread calls dataChanged.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.deli.jdll.ByteBufferUtil;
import fr.m2m.m2kapi.acqaccessorextend.DataDesc;
import fr.m2m.multi2000.sequencer.AssynchronousDisplayStartStop;
import fr.m2m.multi2000.sequencer.FifoOutDesc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public
class FrameAscan extends JFrame
{
    
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static FrameAscan frame;
    private        JPanelAscan panelAscan;
    private        JPanelTFM  panelTfm;
    
    private        DataListener dataListener;
    
    private 
    FrameAscan()
    {
    }
    
    public static
    FrameAscan getInstance()
    {
        if(frame == null)
        {
            frame = new FrameAscan();
            // init works through the static frame field, so it must run after the assignment
            // above.
            frame.init();
        }
        
        return frame;
    }
    
    
    private
    void init()
    {
        frame.setLayout(new BorderLayout());
        frame.setTitle("Acquire Direct Access");
        
        panelAscan = new JPanelAscan();
        panelAscan.setPreferredSize(new Dimension(800,600));
        frame.add(panelAscan, BorderLayout.CENTER);
        
        panelTfm = new JPanelTFM();
        panelTfm.setPreferredSize(new Dimension(800,600));
        frame.add(panelTfm, BorderLayout.WEST);
        // Hidden until dataChanged receives TFM data. It then shows this panel and hides the
        // A-scan panel, until A-scan data comes again.
        panelTfm.setVisible(false);
        
        
        frame.pack();
        frame.setLocationRelativeTo(null);
        
        dataListener = new DataListener();
        // DataListener reaches the TFM panel through the enclosing instance but keeps its own
        // reference to the A-scan panel, which is set here.
        dataListener.panelAscan = panelAscan;
        
        frame.setVisible(true);
    }

    
    public
    AssynchronousDisplayStartStop getDisplay()
    {
        return dataListener;
    }

    
    
    
    private
    class JPanelAscan extends JPanel
    {
        /**
         * Signed 16-bit samples. posX and posY hold the polyline's pixel coordinates and are sized
         * to nbPoints.
         */
        private    short[]    ascan;
        public     int        nbPoints;
        public     int[]      posX;
        public     int[]      posY;

        private final Object lock = new Object();
        
        public JPanelAscan()
        {
        }
        
        public
        void setAscan(short[] ascan)
        {
            synchronized(lock)
            {
                this.ascan = ascan;
                
                // Reallocates the coordinate arrays only when the sample count changes, for
                // example from 1024 to 2048. Updates of the same length reuse them.
                if(nbPoints != ascan.length)
                {
                    nbPoints = ascan.length;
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
            g2d.fillRect(0,0,width,height);
            
            synchronized(lock)
            {
                // Before the first setAscan, only the black background is painted.
                if(ascan == null)
                {
                    return;
                }
                
                g2d.setColor(Color.YELLOW);
                
                double coefX = (double)width/(double)nbPoints;
                // coefX spreads the samples across the width. coefY maps the full 65536-value
                // range onto the height.
                double coefY = (double)height/65536.d;
                
                for(int i = 0 ; i < nbPoints ; i++)
                {
                    posX[i] = (int)(i*coefX);
                    // Adding 32768 moves the signed range to 0..65535, and subtracting from height
                    // flips it so larger values rise. With height 600, a sample of -32768 lands at
                    // y 600 and a sample of 0 at y 300.
                    posY[i] = height - (int)((32768+ascan[i])*coefY);
                }
                
                g2d.drawPolyline(posX, posY, nbPoints);
            }
        }
    }


    private
    class JPanelTFM extends JPanel
    {
        private     int[] tfm;
        /**
         * Created by setTfmSize, which must run before setTFM writes pixels into it.
         */
        public      BufferedImage bImage;

        private final Object lock = new Object();
        
        private
        void setTfmSize(int width, int height)
        {
            bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            JLabel l = new JLabel(new ImageIcon(bImage));
            add(l);
        }
        
        
        public
        void setTFM(int[] tfm)
        {
            synchronized(lock)
            {
                this.tfm = tfm;
                
                WritableRaster raster = bImage.getRaster();
                DataBufferInt dataBuffer = (DataBufferInt)raster.getDataBuffer();
                int[] data = dataBuffer.getData();
                
                double coef = 1/4096.d;
                
                int rval;
                
                // The loop runs over the image's pixel count (width times height), so tfm needs at
                // least that many entries.
                for(int i = 0 ; i < data.length ; i++)
                {
                    // Each value is divided by 4096, made positive and clamped to 255 as a gray
                    // level. For example, 8192 and -8192 both give 2, while 2,000,000 gives 488
                    // and is clamped to 255.
                    rval = Math.abs((int)(tfm[i]*coef));
                    
                    if(rval > 0xFF)
                    {
                        rval = 0xFF;
                    }
                    
                    data[i] = new Color(rval,rval,rval).getRGB();
                }
                
            }
        }
        
        @Override
        public
        void paint(Graphics g)
        {
            // Only the default painting runs, which draws the label holding bImage. setTFM changes
            // that image's pixels in place.
            super.paint(g);
        }
    }
    
    
    private
    class DataListener implements AssynchronousDisplayStartStop
    {
        private JPanelAscan panelAscan;
        public  short[] ascan;
        public  int[]   tfm;

        
        @Override
        public
        void dataChanged(FifoOutDesc outDesc)
        {
            int fifoIndex = 0;
            
            // Data ids looked up in the output descriptor: 5 for raw A-scan, 7 for corrected
            // A-scan and 50 for TFM. Ids 51 and 52 below give the TFM dimensions.
            int rawDataId = 5;
            int correctedDataId = 7;
            int tfmDataId         = 50;
            
            int dataIndex;
            DataDesc curDesc;
            
            // A negative index means the id is absent, so the raw id is tried first and the
            // corrected id only as a fallback.
            dataIndex = outDesc.getIndiceFirstData(fifoIndex, rawDataId);
            
            if(dataIndex < 0)
            {
                dataIndex = outDesc.getIndiceFirstData(fifoIndex, correctedDataId);
            }

            if(dataIndex < 0)
            {
                // TFM data is searched in the last FIFO listed in shotOrder, not in FIFO 0.
                fifoIndex = outDesc.shotOrder.length-1;
                
                dataIndex = outDesc.getIndiceFirstData(fifoIndex, tfmDataId);
                
                if(dataIndex >= 0)
                {
                    FrameAscan.this.panelTfm.setVisible(true);
                    panelAscan.setVisible(false);
                    
                    curDesc = outDesc.fifoDataDesc[fifoIndex].datasDesc[dataIndex];
                    
                    // size is in bytes, so a 4096-byte TFM entry gives 1024 ints. The array is
                    // reused while the size stays the same.
                    if((tfm == null) || (tfm.length != curDesc.size/4))
                    {
                        tfm = new int[curDesc.size/4];
                    }
                    
                    ByteBufferUtil.get(tfm, 0, tfm.length, outDesc.fifoData.buff, curDesc.offset);
                    
                    // panelTfm.tfm stays null until the first setTFM, so the image is sized once,
                    // from the first TFM frame. Width and height are the byte sizes of entries 51
                    // and 52 divided by 8.
                    if(panelTfm.tfm == null)
                    {
                        int indexWidth = outDesc.getIndiceFirstData(fifoIndex, 51);
                        int width = outDesc.fifoDataDesc[fifoIndex].datasDesc[indexWidth].size/8;
                        
                        int indexHeight = outDesc.getIndiceFirstData(fifoIndex, 52);
                        int height = outDesc.fifoDataDesc[fifoIndex].datasDesc[indexHeight].size/8;
                        
                        
                        panelTfm.setTfmSize(width,height);
                    }
                    
                    panelTfm.setTFM(tfm);
                    panelTfm.validate();
                    panelTfm.repaint();
                }
                
                // Returns whether or not TFM data was found, so the A-scan path below runs only
                // when id 5 or id 7 exists.
                return;
            }
            
            curDesc = outDesc.fifoDataDesc[fifoIndex].datasDesc[dataIndex];

            // Two bytes per sample: a 2048-byte entry gives 1024 shorts.
            if((ascan == null) || (ascan.length != curDesc.size/2))
            {
                ascan = new short[curDesc.size/2];
            }
            
            ByteBufferUtil.get(ascan, 0, ascan.length, outDesc.fifoData.buff, curDesc.offset);
        
            // Showing the A-scan panel again undoes any earlier switch to the TFM view.
            FrameAscan.this.panelTfm.setVisible(false);
            panelAscan.setVisible(true);
            panelAscan.setAscan(ascan);
            panelAscan.validate();
            panelAscan.repaint();
        }

        /**
         * start and stop do nothing here; dataChanged carries all the work.
         */
        @Override
        public void start()
        {
        }

        @Override
        public void stop()
        {
        }
        
        /**
         * Repaints the A-scan panel with its current samples without reading new data.
         */
        public
        void draw()
        {
            panelAscan.validate();
            panelAscan.repaint();
        }
        
    }
}
