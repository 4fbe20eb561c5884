/*
 * Serves frame reads from acquisition files by mapping one flat address space onto three regions:
 * trigger data below the AD start address, AD data up to the data start address, and sample data
 * from there on. Frame counts and ids come straight from the trigger count of the file-data
 * access. readFramePart routes each request by address to the matching reader and rebases the
 * offset to the start of its region. createFrameExtractor packs the acquisition timing flag and
 * coder counts into a TriggerDesc, so the extractor can decode the trigger floats written here.
 */
package fr.m2m.hal.access;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AcquireFrameAccess implements IFrameAccess
{
	private enum EFileType
	{
		FILE_DESC,
		FILE_DATA,
		FILE_AD,
		FILE_DATA_TRIGGER;
	}
	
	private final AcquireFileDataAccess fileDataAccess;
	private final IAcquiInfo acquiInfo;
	private final AcquireFrameInfo frameInfo;
	
	public int[] triggersId = null;
	public ByteBuffer bufferTrigger;
	
	public static class TriggerDesc
	{
		public boolean isAcquiTime;
		public int nbCoderMeca;
		public int nbCoderFull;
		
		public TriggerDesc()
		{
			
		}
	}

	public AcquireFrameAccess(final AcquireFileDataAccess fileDataAccess, final IAcquiInfo acquiInfo)
	{
		this.fileDataAccess = fileDataAccess;
		this.acquiInfo = acquiInfo;
		this.frameInfo = new AcquireFrameInfo(this.fileDataAccess, acquiInfo);
	}

	@Override
	public ByteBuffer allocateBuffer(final int capacity)
	{
		// A direct buffer in native byte order, the same order used by the float writes in
		// readFramePartTrigger and by the extractor's reads.
		final ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}

	@Override
	public IFrameInfo getFrameInfo()
	{
		return this.frameInfo;
	}

	@Override
	public int getAvailableFrameCount()
	{
		return this.fileDataAccess.getNbTriggers();
	}

	@Override
	public int getAvailableFrameId(final int frameId)
	{
		// Ids are passed through unchanged; range checking is left to isFrameAvailable.
		return frameId;
	}

	@Override
	public boolean isFrameAvailable(final int frameId)
	{
		// Valid ids run from 0 to count-1; with 10 triggers, id 10 is rejected.
		if (frameId < 0 || frameId >= getAvailableFrameCount())
		{
			return false;
		}
		return true;
	}

	@Override
	public void readFrame(final int frameId, final ByteBuffer buffer) throws IOException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void readFramePart(final int frameId, final long offset, final int size, final ByteBuffer buffer) throws IOException
	{
		final EFileType fileType = getFileTypeFromAddress(offset);

		switch (fileType)
		{
		case FILE_DATA_TRIGGER:
			readFramePartTrigger(frameId, offset, size, buffer);
			break;
		case FILE_DATA:
			readFramePartData(frameId, offset, size, buffer);
			break;
		case FILE_AD:
			readFramePartAD(frameId, offset, size, buffer);
			break;
		// getFileTypeFromAddress returns only the three types handled above, so this branch is not
		// reached.
		default:
			break;
		}
	}

	private EFileType getFileTypeFromAddress(final long address)
	{
		// The comparisons are strict, so each boundary address belongs to the next region; with AD
		// at 100 and data at 500, address 50 is trigger, 100 is AD and 500 is data.
		if (address < this.frameInfo.getADFirstAddress())
		{
			return EFileType.FILE_DATA_TRIGGER;
		}
		else if (address < this.frameInfo.getDataFirstAddress())
		{
			return EFileType.FILE_AD;
		}
		else
		{
			return EFileType.FILE_DATA;
		}
	}

	private void readFramePartAD(final int frameId, final long address, final int size, final ByteBuffer buffer) throws IOException
	{
		// Rebases the address into the AD region and narrows it to int; address 120 with AD at 100
		// gives position 20.
		final int position = (int) (address - this.frameInfo.getADFirstAddress());
		this.fileDataAccess.readAD(frameId, buffer, position, size);
	}

	private void readFramePartData(final int frameId, final long address, final int size, final ByteBuffer buffer) throws IOException
	{
		final int position = (int) (address - this.frameInfo.getDataFirstAddress());
		this.fileDataAccess.readData(frameId, buffer, position, size);
	}

	private void readFramePartTrigger(final int frameId, long address, int size, ByteBuffer buffer) throws IOException
	{
		final double[] coders = this.fileDataAccess.getCoderPos(frameId, null);
		// Rewind resets the position to 0; the puts below use absolute indexes, so coder i always
		// lands at byte i*4.
		buffer.rewind();
		if (coders != null)
		{
			for(int i = 0; i < coders.length; i++)
			{
				buffer.putFloat(i * 4, (float) coders[i]);
			}
		}

	}

	@Override
	public void close()
	{
		try
		{
			this.fileDataAccess.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IFrameExtractor createFrameExtractor()
	{
		final TriggerDesc triggerDesc = new TriggerDesc();
		triggerDesc.isAcquiTime = this.acquiInfo.isAcquiTime();
		// Coders are 4-byte floats, so 12 bytes of coder data give 3 coders.
		triggerDesc.nbCoderFull = this.fileDataAccess.getCodersSize() / 4;
		// Every branch sets nbCoderMeca to nbCoderFull.
		if (triggerDesc.isAcquiTime)
		{
			triggerDesc.nbCoderMeca = triggerDesc.nbCoderFull;
		}
		else
		{
			if(triggerDesc.nbCoderFull > 2)
			{
				triggerDesc.nbCoderMeca = triggerDesc.nbCoderFull;
			}
			else
			{
				triggerDesc.nbCoderMeca = triggerDesc.nbCoderFull;
			}
		}
		
		return new AcquireFrameExtractor(this.frameInfo, getRafales(), triggerDesc);
	}
	
	public IRafaleAcquiInfo[] getRafales()
	{
		return this.acquiInfo.getRafales();
	}

}
