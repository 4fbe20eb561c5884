/*
 * Polls the acquisition engine on a background thread and passes each available lossless frame to
 * the shared FrameAscanCapture window. init must run before start, because run reads engine and
 * platform. start sets the flag and spawns the thread. stop clears the flag, and the loop exits
 * after finishing its current pass.
 */
package fr.m2m.hal.platform.acquireaccess;

import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.platform.PlatformPanther;
import fr.m2m.lib.tools.ToolThread;

public
class ClientDataCaptureTest implements Runnable
{


    public  PlatformPanther                platform;
    public  IPlatformAcquisitionEngine     engine;
    public  FrameAscanCapture              frameCapture;
    /**
     * Written by start and stop on the caller's thread and read by the polling thread, hence
     * volatile.
     */
    private volatile boolean               isStarted;


    public ClientDataCaptureTest()
    {
        super();
        
        frameCapture = FrameAscanCapture.getInstance();
        isStarted    = false;
    }


    public
    void init(PlatformPanther platform)
    {
        this.platform = platform;
        this.engine   = platform.getAcquisitionEngine();
    }


    public
    void run()
    {
        int nbFrame;

        while(isStarted)
        {
            nbFrame = engine.getLosslessFrameAvailableCount();
            System.out.println("nbFrame : " + nbFrame);
            
            // With no frames ready, the loop sleeps 10 ms before polling again instead of
            // spinning.
            if(nbFrame == 0)
            {
                ToolThread.sleep(10);
                
                continue;
            }

            for(int i = 0 ; i < nbFrame ; i++)
            {
                // Each frame is locked before setFrame reads it and unlocked afterwards.
                engine.lockLosslessFrame();

                frameCapture.setFrame(platform);

                engine.unlockLosslessFrame();
            }
        }
    }


    public
    void start()
    {
        isStarted = true;
        
        new Thread(this).start();
    }


    public
    void stop()
    {
        isStarted = false;
    }
    

}
