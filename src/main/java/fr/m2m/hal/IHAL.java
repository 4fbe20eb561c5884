package fr.m2m.hal;

/**
 * The HAL as the host sees it. Only the types of acquisition file merging are used here.
 */
public interface IHAL {

	/**
	 * One acquisition file to merge.
	 */
	interface IMergeInput {
	}

	/**
	 * The outcome of a merge.
	 */
	interface IMergeResult {
	}
}
