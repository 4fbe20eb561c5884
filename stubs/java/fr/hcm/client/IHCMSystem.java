/*
 * Stand-in for the HCM client library's system interface (fr.hcm.client, not available here): the
 * state a platform reports of it.
 */
package fr.hcm.client;

public interface IHCMSystem {

	boolean isFullyInitialized();
}
