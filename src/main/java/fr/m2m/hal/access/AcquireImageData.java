/*
 * Presents a ByteBuffer as a row-major grid of 4-byte integers read as floats; init must set the
 * buffer and dimensions before any read.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

public class AcquireImageData implements IFrameExtractor.IImageData 
{
	private int nbRow;
	private int nbCol;
	private ByteBuffer bufferData;
	
	public void init( int nbRow, int nbCol, ByteBuffer bufferData)
	{
		this.nbRow = nbRow;
		this.nbCol = nbCol;
		this.bufferData = bufferData;
	}

	public int getColumnCount() {
		return nbCol;
	}

	public int getRowCount() {
		
		return nbRow;
	}

	public float getValue(int column, int row) {

		// With 4 columns, column 2 of row 1 is read at byte 24.
		return bufferData.getInt( (column+(row * nbCol)) * 4);
	}				                      

}
