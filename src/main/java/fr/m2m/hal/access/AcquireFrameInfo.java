/*
 * Turns the acquisition description into byte addresses and sizes inside one acquisition file, so
 * a frame extractor can find trigger, peak, A-scan, image, echo, profile and per-channel data. The
 * constructor reads the salvo list and coder settings and fixes three areas: the trigger at 0, the
 * peak (AD) area right after it, and the data area 65536 bytes later. Gate-based getters first
 * turn a data id into a gate index with getIndicePorteFromDataId, then add an area start to an
 * offset from the file data access object. Data-id sets are built lazily and cached per salvo, and
 * frameIndex never changes a result.
 */
package fr.m2m.hal.access;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;

import java.nio.ByteBuffer;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class AcquireFrameInfo implements IFrameInfo {
    final static public long OFFSET_ADDRESS_DESC = 0;
    /**
     * 10 * 1024 * 1024 is 10,485,760 and the line below gives 104,857,600; both products fit in an
     * int before widening to long.
     */
    final static public long OFFSET_ADDRESS_AD = 10 * 1024 * 1024;
    final static public long OFFSET_ADDRESS_DATA = 100 * 1024 * 1024;
    
	/**
	 * Supplies the trigger size and every per-salvo offset and size; the addresses returned here
	 * only add an area start to those offsets.
	 */
	private final AcquireFileDataAccess fileDataAccess;
	/**
	 * Salvo descriptions taken once at construction; every salvoIndex argument indexes this array,
	 * so it must lie between 0 and length-1.
	 */
	private final IRafaleAcquiInfo[] tabSalvo;
	private final IAcquiInfo acquiInfo;
	 
	private long triggerAddress;
	private int triggerSize;
	/**
	 * Single trigger instance reused by extractTrigger; each call overwrites it, so a caller must
	 * copy what it needs before the next extraction.
	 */
	private final AcquireTrigger trigger = new AcquireTrigger();
	
	/**
	 * When true, the first float of each trigger record is read as a time rather than as a coder
	 * value.
	 */
	private boolean acquiTemps = false;
	private double[] coderResolution;
	private double[] acquiOffset;
	
	
	/**
	 * Data-id sets keyed by salvo index, filled by getDataIds so each salvo's set is built once.
	 */
	private final HashMap<Integer,Set<Integer>> datasIdSet = new HashMap<Integer,Set<Integer>>();
	
	private long adFirstAddress;
	private long dataFirstAddress;
	
	public AcquireFrameInfo( AcquireFileDataAccess fileDataAccess, IAcquiInfo acquiInfo){
		super();
		this.fileDataAccess = fileDataAccess;
		this.acquiInfo = acquiInfo;
		this.tabSalvo = acquiInfo.getRafales();
		
    	initAddress();
	}

	private void initAddress(){
		// Trigger record length in bytes, equal to the coder block size reported by the file data
		// access.
		triggerSize = fileDataAccess.getCodersSize();
		
		triggerAddress = 0;
		acquiTemps = acquiInfo.isAcquiTime();
		this.acquiOffset = acquiInfo.getAcquiOffsets();
		 this.coderResolution = acquiInfo.getCodeurResolution();
		
		// Example: a 12-byte trigger gives adFirstAddress 12 and dataFirstAddress 65548, since the
		// AD area is a fixed 65536 bytes.
		adFirstAddress = triggerAddress + triggerSize;
    	dataFirstAddress = adFirstAddress + 65536;
	}
	
	public Set<Integer> salvos = null;
	/**
	 * Lazily builds a read-only view of salvo indices 0 to n-1 without storing them; later calls
	 * return the same view.
	 */
	public Set<Integer> getSalvoIds() {
		if( salvos == null)
		{
		    salvos = new AbstractSet<Integer>() {

               @Override
               public Iterator<Integer> iterator()
               {
                 return new Iterator<Integer>() {

                    private int salvoIndex=0;
                    // The count is fixed when the iterator is created, while size() below reads
                    // the salvo array on each call.
                    private final int nbRafale = acquiInfo.getRafales().length;
                    
                    @Override
                    public boolean hasNext() {
                        return salvoIndex<nbRafale;
                    }

                    @Override
                    public Integer next() {
                        return salvoIndex++;
                    }
                    
                };
              
               }

               @Override
               public int size()
               {
                return acquiInfo.getRafales().length;
               }

               @Override
               public boolean contains(Object o) {
                   // o must be a non-null Integer or the cast or unboxing throws; with 3 salvos, 2
                   // is contained and 3 is not.
                   final int intValue = ((Integer)o).intValue();
                   return ( intValue >= 0 ) && ( intValue < size());
               }
                
            };
		}
        return salvos;
	}

	/**
	 * Each frame is one trigger record, so frame size equals trigger size whatever the index.
	 */
	public long getFrameSize(final int frameIndex) {
		return triggerSize;
	}
	public long getTriggerAddress(final int frameIndex) {
		return triggerAddress;
	}

	public int getTriggerSize(final int frameIndex) {
		return triggerSize;
	}

	public IFrameExtractor.ITrigger extractTrigger(final int frameIndex,final ByteBuffer buffer) {
		// Number of 4-byte floats in the record; a 12-byte trigger yields 3.
		final int size = getTriggerSize(frameIndex)/4;
		
		for(int i=0; i<size; i++)
		{
			// Absolute reads at 4*i leave the buffer position unchanged, so the buffer must start
			// at the trigger record.
			final float valueFloat = buffer.getFloat(4*i);
			
			// With time acquisition, float 0 becomes the time and the others are scaled by the
			// coder resolution at the same index and truncated to int, e.g. 2.75 with resolution 2
			// gives 5; trigger.values and coderResolution need at least size entries.
			if( acquiTemps && ( i == 0 ))
				trigger.time = valueFloat;
			else
				trigger.values[i] = (int) ( valueFloat * coderResolution[i] );
		}
		
		return trigger;
	}

	public int getShotCount(final int salvoIndex) {
		return tabSalvo[salvoIndex].getNbTirTotal();
	}

	/**
	 * Gain data is never reported here; the address and size below return -1 and 0 to match.
	 */
	public boolean hasGain(final int salvoIndex) {
	    return false;
	}

	public long getGainAddress(int salvoIndex, int typeGain) {
		return -1;
	}

	public int getGainSize(int salvoIndex, int typeGain) {
		return 0;
	}

	public Set<Integer> getDataIds(final int salvoIndex) {
	    // A cached set is returned as is, so the salvo type and gate layout are read only on the
	    // first call.
	    Set<Integer> result = datasIdSet.get(salvoIndex);
	    if( result != null )
	        return result;
	    
		// TFM salvos expose a single data id, 0.
		if( tabSalvo[salvoIndex].getTypeReglage()== IRafaleAcquiInfo.ETypeReglage.REGLAGE_TFM)
		{
		    result = new AbstractSet<Integer>(){

		        private final int nbData = 1;
		        
               @Override
               public Iterator<Integer> iterator()
               {
                 return new Iterator<Integer>(){

                    private int dataId = 0;
                    
                    @Override
                    public boolean hasNext() {
                        return dataId<nbData;
                    }

                    @Override
                    public Integer next() {
                        return dataId++;
                    }
                     
                 };
               }

               @Override
               public int size()
               {
                 return nbData;
               }

               @Override
               public boolean contains(Object o) {
                   final int intValue = ((Integer)o).intValue();
                   return ( intValue >= 0 ) && (intValue < nbData);
               }
	            
		    };
		}
		else if( tabSalvo[salvoIndex].getTypeReglage()== IRafaleAcquiInfo.ETypeReglage.REGLAGE_ATFM)
		{
            // ATFM salvos expose ids 30 then 29 in that order, and contains accepts only those two
            // values.
            result = new AbstractSet<Integer>(){

                private final int nbData = 2;
                private final int[] tabDataId = {30, 29};
                
               @Override
               public Iterator<Integer> iterator()
               {
                 return new Iterator<Integer>(){

                    private int dataId = 0;
                    
                    @Override
                    public boolean hasNext() {
                        return dataId<nbData;
                    }

                    @Override
                    public Integer next() {
                        return tabDataId[dataId++];
                    }
                     
                 };
               }

               @Override
               public int size()
               {
                 return nbData;
               }

               @Override
               public boolean contains(Object o) {
                   final int intValue = ((Integer)o).intValue();
                   for( int i=0; i<nbData; i++)
                       if( tabDataId[i] == intValue )
                           return true;
                   return false;
               }
                
            };
		}
		else
		{
		    // Other salvos expose one id per gate, numbered by init() on the first iteration or
		    // lookup.
		    result = new AbstractSet<Integer>(){

		        // Gate count read when the set is built; iteration and contains stop after this
		        // many entries of listGateId.
		        private final int nbData = tabSalvo[salvoIndex].getPorteAcqui().length;
                public int indiceGateSynchro = -1;
                public int indiceGateNumerization = -1;
                
                private boolean initDone = false;
                
                public ArrayList<Integer> listGateId = new ArrayList<Integer>();
                
                private void init() {
                    // Runs once; when the gate array is null it returns without setting initDone,
                    // so the next call tries again.
                    if( initDone )
                        return;
                    
                    listGateId.clear();
                    
                    IPorteAcquiInfo[] porte = tabSalvo[salvoIndex].getPorteAcqui();
                    if( porte == null )
                        return;
                    
                    // First pass records the first gate with id 32 and, from the first gate with a
                    // positive synchroStart, the synchro gate index synchroStart-1.
                    for( int i=0; i<porte.length; i++) {
                        if( (porte[i].getGateId() == 32) && (indiceGateNumerization < 0 ))
                            indiceGateNumerization = i;
                        
                        if( (porte[i].getSynchroStart() > 0) && (indiceGateSynchro < 0))
                            indiceGateSynchro = porte[i].getSynchroStart()-1;
                    }
                    
                    // Second pass numbers gates 0, 1, 2 in order, gives the synchro gate id 31
                    // instead, and inserts 32 just before the numerization gate's own entry. Five
                    // gates with synchro index 2 give 0, 1, 31, 2, 3; three gates whose gate 1 has
                    // id 32 give 0, 32, 1, 2, of which only the first three are iterated.
                    int id = 0;
                    for( int i=0; i<porte.length; i++) {
                        if( i == indiceGateNumerization)
                            listGateId.add(32);
                        
                        if( i != indiceGateSynchro) {
                            listGateId.add(id++);
                        } else
                            listGateId.add(31);
                    }
                    
                    initDone = true;
                }

                @Override
               public Iterator<Integer> iterator()
               {
                    init();

                    return new Iterator<Integer>(){

                    private int numPorte = 0;
                    
                    @Override
                    public boolean hasNext() {
                        return numPorte<nbData;
                    }

                    @Override
                    public Integer next() {
                        return listGateId.get(numPorte++);
                    }
                     
                };
               }

               @Override
               public int size()
               {
                 return nbData;
               }

               @Override
               public boolean contains(Object o) {
                   init();
                   final int intValue = ((Integer)o).intValue();
                   for( int i = 0; i<nbData; i++)
                       if( listGateId.get(i) == intValue)
                           return true;
                   return false;
               }
                
            };
		}
		
		// The set is kept for the life of this object, and once init has run its id list does not
		// change.
		datasIdSet.put(salvoIndex, result);
		return result;	
	}
	
	public int getIndicePorteFromDataId(int salvoIndex, int dataId)
	{
        // Maps a data id to an index into the salvo's gate array, which the other getters use to
        // read gate flags and file offsets.
        IPorteAcquiInfo[] gates = tabSalvo[salvoIndex].getPorteAcqui();
        
        int indiceSynchroPorte = -1;
        int indiceNumeriPorte = -1;
        boolean has31 = false;
        // The scan stops at the first gate with id 31 or a positive synchroStart. Only gates
        // before that point are checked for id 32, except for data id 32, which is looked up
        // over all gates.
        for( int i=0; i<gates.length; i++ )
        {
            if( gates[i].getGateId() == 32 )
            {
                indiceNumeriPorte = i;
                if( dataId == 32 )
                    return i;
            }
            
            if( gates[i].getGateId() == 31 && dataId != 32 )
            {
                indiceSynchroPorte = i;
                has31 = true;
                break;
            }
            
            if( gates[i].getSynchroStart() > 0 && dataId != 32 )
            {
                indiceSynchroPorte = gates[i].getSynchroStart() - 1;
                break;
            }
        }
        
        int offset = 0;
        // For id 32 when no gate has id 32, offset stays 0 and the early return below gives 32
        // itself.
        if( indiceNumeriPorte >= 0 )
            offset = 1;
        
        // Sans porte synchro, le data id correspond à l'indice de la porte
        // (décalé de la porte de numerisation éventuelle)
        if( indiceSynchroPorte < 0 )
            return dataId+offset;
        
        // Id 31 names the synchro gate itself.
        if( dataId == 31 )
            return indiceSynchroPorte;

        // Once a gate with id 31 has been found, every other id moves one place further; with no
        // numerization gate, id 0 gives 1.
        if( has31 )
            return dataId + offset + 1;
        
        // Ids before the synchro gate keep their place and later ids skip over it; with no
        // numerization gate and synchro index 2, id 1 gives 1, id 2 gives 3 and id 31 gives 2.
        if( dataId < indiceSynchroPorte )
            return dataId+offset;
        
        return dataId + offset + 1;
	}

    @Override
	public boolean hasSignalData(int salvoIndex, int dataId) 
	{
	    // The mapped index must fall inside the gate array or the lookup throws
	    // ArrayIndexOutOfBoundsException.
	    int indice = getIndicePorteFromDataId(salvoIndex, dataId);	    
	    return tabSalvo[salvoIndex].getPorteAcqui()[indice].getSaveAscan();
	}
    
    public SortedSet<Integer> getSignalCompressionFactors(int salvoIndex, int dataId) 
    {
        int indice = getIndicePorteFromDataId(salvoIndex, dataId);
        IPorteAcquiInfo porteAcqui = tabSalvo[salvoIndex].getPorteAcqui()[indice];
        
        // Sans compression sur cette porte, on prend celle de la porte du data id 0
        if( porteAcqui.getCompressionFactor() == 0 ) {
            indice = getIndicePorteFromDataId(salvoIndex, 0);
            porteAcqui = tabSalvo[salvoIndex].getPorteAcqui()[indice];        
            porteAcqui.getCompressionFactor();
        }
            
        // The set always holds exactly one factor, taken either from this gate or from the gate of
        // data id 0.
        TreeSet<Integer> result = new TreeSet<Integer>();
        result.add(porteAcqui.getCompressionFactor());
        
        return result;
    }
	
    @Override
    public long getSignalDataAddress(int frameIndex, int salvoIndex,
            int dataId, int complementaryIndex, int shotIndex)
    {
        // The signal offset for this shot and gate is placed inside the data area, and
        // complementaryIndex does not affect it.
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        return dataFirstAddress + fileDataAccess.getAscanGateDataAddress(salvoIndex, shotIndex, indicePorte);
    }

    @Override
    public int getSignalDataSize(int frameIndex, int salvoIndex, int dataId,
            int complementaryIndex, int shotIndex)
    {
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        return fileDataAccess.getAscanGateDataSize(salvoIndex, shotIndex, indicePorte);
    }

    public boolean hasPeakEchoData(int salvoIndex, int dataId)
	{
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
       return tabSalvo[salvoIndex].getPorteAcqui()[indicePorte].getSaveAD();
	}

	public long getPeakEchoDataAddress(int frameIndex, int salvoIndex, int dataId) {
	    int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
	    
        // Peak data is addressed from the AD area and always uses complementary index 0.
        return adFirstAddress + fileDataAccess.getPeakGateDataAddress(salvoIndex, 0, indicePorte);
	}

	public int getPeakEchoDataSize(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        // Size is the gate's peak size times the shot count, e.g. 100 shots times 8 gives 800.
        int nbShot = getShotCount(salvoIndex);
	    return nbShot * fileDataAccess.getPeakGateDataSize(salvoIndex, 0, indicePorte);
	}

	public boolean hasImageData(final int salvoIndex, final int dataId) {
	    final IPorteAcquiInfo[] gates = tabSalvo[salvoIndex].getPorteAcqui();
	   IPorteAcquiInfo porteAcqui = gates[0];
	   
	   // Only ids 0, 29 and 30 can carry images; any other id returns false before saveTFM is
	   // read.
	   if((dataId != 0) && (dataId != 30) && (dataId != 29))
	       return false; 
	                 
	   // L'enregistrement des images dépend de getSaveTFM de la première porte
	   return porteAcqui.getSaveTFM();
	}
	
	public double getTFMAmplitudeMinValue(final int salvoIndex)
	{
	    return tabSalvo[salvoIndex].getTFMAmplitudeMinValue();
	}
	
    public double getTFMAmplitudeMaxValue(final int salvoIndex)
    {
        return tabSalvo[salvoIndex].getTFMAmplitudeMaxValue();
    }
    
    public double getTFMAmplitudeRefValue(final int salvoIndex)
    {
        return tabSalvo[salvoIndex].getTFMAmplitudeRefValue();
    }

    public int getIndiceImageFromDataId(final int dataId)
	{
        int indice = dataId;
       
        // Ids 29 and 30 map to the AcquireFileDataAccess image index constants; any other id, such
        // as 0, passes through unchanged.
        if( indice == 29 )
            indice = AcquireFileDataAccess.INDEX_TFM_IMAGE;
            
        if( indice == 30 )
            indice = AcquireFileDataAccess.INDEX_ATFM_PROFILE_IMAGE;
  
        return indice;
	}
	
	public long getImageDataAddress(int frameIndex, int salvoIndex, int dataId) {
	    int indicePorte = getIndiceImageFromDataId(dataId);
	    
        // Images, like the H and V echoes below, sit in the data area and use complementary index
        // 0.
        return dataFirstAddress + fileDataAccess.getImageGateDataAddress(salvoIndex, 0, indicePorte);
	}

	public int getImageDataSize(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndiceImageFromDataId(dataId);
	    
        return fileDataAccess.getImageGateDataSize(salvoIndex, 0, indicePorte);
	}
	
	public boolean hasHEchoData(int salvoIndex, int dataId)
	{
	    // dataId is not checked here; presence depends only on the first gate's saveTFM, the same
	    // rule as for V echoes.
	    final IPorteAcquiInfo[] gates = tabSalvo[salvoIndex].getPorteAcqui();
	   IPorteAcquiInfo porteAcqui = gates[0];


	    return porteAcqui.getSaveTFM();
	}
	
	public long getHEchoDataAddress(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndiceImageFromDataId(dataId);
        
        return dataFirstAddress + fileDataAccess.getEchoHGateDataAddress(salvoIndex, 0, indicePorte);
	}

	public int getHEchoDataSize(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndiceImageFromDataId(dataId);
	    
        return fileDataAccess.getEchoHGateDataSize(salvoIndex, 0, indicePorte);
	}
	
	
	public boolean hasVEchoData(int salvoIndex, int dataId)
	{
	    final IPorteAcquiInfo[] gates = tabSalvo[salvoIndex].getPorteAcqui();
	   IPorteAcquiInfo porteAcqui = gates[0];
	   
	   // The first gate's saveTFM flag decides presence for every data id.
	   return porteAcqui.getSaveTFM();
	}
	
	public long getVEchoDataAddress(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndiceImageFromDataId(dataId);
	    
        return dataFirstAddress + fileDataAccess.getEchoVGateDataAddress(salvoIndex, 0, indicePorte);
	}

	public int getVEchoDataSize(int frameIndex, int salvoIndex, int dataId) {
        int indicePorte = getIndiceImageFromDataId(dataId);
	    
        return fileDataAccess.getEchoVGateDataSize(salvoIndex, 0, indicePorte);
	}

	public boolean hasProfileData(final int salvoIndex, final int dataId) {
	    final IPorteAcquiInfo porteAcqui = tabSalvo[salvoIndex].getPorteAcqui()[0];
	    
        boolean hasATFM = porteAcqui.getSaveTFM();
                 
        // Profiles exist only for ATFM salvos, and then only when the first gate's saveTFM is set.
        if( tabSalvo[salvoIndex].getTypeReglage()!= IRafaleAcquiInfo.ETypeReglage.REGLAGE_ATFM)
            return false;
		
		return hasATFM;
	}
	
    public double getATFMProfileAmplitudeMinValue(final int salvoIndex)
    {
        return tabSalvo[salvoIndex].getATFMProfileAmplitudeMinValue();
    }
    
    public double getATFMProfileAmplitudeMaxValue(final int salvoIndex)
    {
        return tabSalvo[salvoIndex].getATFMProfileAmplitudeMaxValue();
    }
    
    public double getATFMProfileAmplitudeRefValue(final int salvoIndex)
    {
        return tabSalvo[salvoIndex].getATFMProfileAmplitudeRefValue();
    }
    
    public long getProfileDataAddress(int frameIndex, int salvoIndex, int dataId) {
        // Profile offsets are looked up with the raw data id, not with a gate or image index.
        return dataFirstAddress + fileDataAccess.getProfileEchoDataAddress(salvoIndex, 0, dataId);
    }

    public int getProfileDataSize(int frameIndex, int salvoIndex, int dataId) {
        return fileDataAccess.getProfileEchoDataSize(salvoIndex, 0, dataId);
    }
    
    public boolean hasChannelData(int salvoIndex, int dataId)
    {
        // Channel presence is the saveAscanElem flag of the mapped gate.
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        return tabSalvo[salvoIndex].getPorteAcqui()[indicePorte].getSaveAscanElem();
    }

    public int getChannelCount(int frameIndex, int salvoIndex, int dataId) {
        return tabSalvo[salvoIndex].getNbVoiesReception();
    }

    public long getChannelDataAddress(int frameIndex, int salvoIndex, int dataId,
            int channelIndex, int shotIndex) {
        
        // -1 marks absent channel data; otherwise the offset is looked up with the raw data id,
        // while the presence check used the mapped gate index.
        if( !hasChannelData(salvoIndex, dataId))
            return -1;
        
        return dataFirstAddress + fileDataAccess.getVoieElemGateDataAddress(salvoIndex, channelIndex, dataId, shotIndex);
    }

    public int getChannelDataSize(int frameIndex, int salvoIndex, int dataId,
            int complementaryId, int shotIndex) {
        // complementaryId is passed as the channel index, and shotIndex does not affect the size.
        return fileDataAccess.getVoieElemGateDataSize(salvoIndex, complementaryId, dataId);
    }

    public long getTriggerAddress() {
        return triggerAddress;
    }

    public long getADFirstAddress() {
        return adFirstAddress;
    }

    public long getDataFirstAddress() {
        return dataFirstAddress;
    }

    @Override
    public boolean hasPeakData(int salvoIndex, int dataId)
    {
        // Peak presence is the same as peak-echo presence.
        return hasPeakEchoData(salvoIndex, dataId);
    }

    @Override
    public long getPeakDataAddress(int frameIndex, int salvoIndex, int dataId,
            int complementaryIndex)
    {
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        // Unlike getPeakEchoDataAddress, this passes the complementary index through instead of 0.
        return adFirstAddress + fileDataAccess.getPeakGateDataAddress(salvoIndex, complementaryIndex, indicePorte);
    }

    @Override
    public int getPeakDataSize(int frameIndex, int salvoIndex, int dataId, int complementaryId)
    {
        int indicePorte = getIndicePorteFromDataId(salvoIndex, dataId);
        
        return fileDataAccess.getPeakGateDataSize(salvoIndex, complementaryId, indicePorte);
    }

    public double[] getCoderResolution() {
        // Returns the stored array itself, so a change made by a caller is seen by extractTrigger.
        return coderResolution;
    }

    public double[] getAcquisitionOffset() {
        return acquiOffset;
    }

    /**
     * Saturation queries are not supported, and each of these methods throws
     * UnsupportedOperationException.
     */
    public boolean hasChannelSaturationData(int salvoIndex, int dataId) {
        throw new UnsupportedOperationException();
    }

    public long getChannelSaturationDataAddress(int frameIndex, int salvoId,
            int gateId, int channelId) {
        throw new UnsupportedOperationException();
    }

    public int getChannelSaturationDataSize(int frameIndex, int salvoId,
            int gateId, int channelId) {
        throw new UnsupportedOperationException();
    }

    public boolean hasSampleSaturationData(int salvoIndex, int dataId) {
        throw new UnsupportedOperationException();
    }

    public long getSampleSaturationDataAddress(int frameIndex, int salvoId,
            int gateId, int extraValue) {
        throw new UnsupportedOperationException();
    }

    public int getSampleSaturationDataSize(int frameIndex, int salvoId,
            int gateId, int extraValue) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Shot, frame and data statistics are not supported either, and every method from here to the
     * end of the class throws.
     */
    public boolean hasShotStatistics(int salvoIndex, int dataId) {
        throw new UnsupportedOperationException();
    }
    
    public long getShotStatisticsDataAddress(int frameIndex, int salvoIndex, int dataId, int shotIndex) {
        throw new UnsupportedOperationException();
    }
    
    public int getShotStatisticsDataSize(int frameIndex, int salvoIndex, int dataId, int shotIndex) {
        throw new UnsupportedOperationException();
    }

	public boolean hasFrameStatistics() {
		throw new UnsupportedOperationException();
	}

	public long getFrameStatisticsDataAddress(int frameIndex) {
		throw new UnsupportedOperationException();
	}

	public int getFrameStatisticsDataSize(int frameIndex) {
		throw new UnsupportedOperationException();
	}
	

	public boolean hasDataStatistics(int salvoIndex, int dataId) {
		throw new UnsupportedOperationException();
	}

	public long getDataStatisticsDataAddress(int frameIndex, int salvoId,
			int gateId) {
		throw new UnsupportedOperationException();
	}

	public int getDataStatisticsDataSize(int frameIndex, int salvoId,
			int gateId) {
		throw new UnsupportedOperationException();
	}
}
