/*
 * Holds one trigger's time and coder values; init sets them, and setting coderOffsetInterne to 1
 * adds a leading coder whose value is always 0.
 */
package fr.m2m.hal.access;

public class AcquireTrigger implements IFrameExtractor.ITrigger
{
	public float time;
	public int coderCount;
	public int[] values;
	public int coderOffsetInterne = 0;
	
	public float getTime() {
		return time;
	}

	public int getCoderCount() {
		return coderCount + coderOffsetInterne;
	}

	public int getCoderValue(int index) {
		
		// Values {5, 7} with offset 1 give a count of 3 and coder values 0, 5, 7.
		if( coderOffsetInterne == 1)
		{
			if(index == 0) return 0;
			return values[index-1];
		}
		
		return values[index];
	}

	public void init(float time, int[] values) {
		this.time = time;
		this.values = values;
		if( values == null ) coderCount = 0;
		else coderCount = values.length;
	}


}
