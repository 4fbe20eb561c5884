package fr.m2m.hal.platform;

import fr.m2m.resources.ImpactProperties;

/**
 * Provides access to the Connection Properties for Panther File
 *
 */
public class PantherConnectionProperties extends ImpactProperties {

    /**
     * Every per-module key gets the module index appended, as in moduleIp0 and moduleIp1.
     * moduleCount tells a reader how many indices to read back.
     */
    private static final String MODULE_COUNT = "moduleCount";
    private static final String MODULE_IP_ADDRESS_KEY = "moduleIp";
    private static final String MODULE_UDP_PORT_KEY = "moduleUdpPort";
    private static final String LOCAL_IP_ADDRESS_KEY = "localIp";

    /**
     * Gets the number of module
     *
     * @return gets the number of module
     */
    public int getModuleCount() {
        // A missing count reads as 0, so no module is loaded back.
        return getIntegerProperty(MODULE_COUNT, 0);
    }

    /**
     * Sets the number of modules of Panther
     *
     * @param moduleCount module count of panther
     */
    public void setModuleCount(int moduleCount) {
        setIntegerProperty(MODULE_COUNT, moduleCount);
    }

    /**
     * Gets the IP address of Panther module
     *
     * @param moduleIndex index of module
     * @return IP address of Panther module
     */
    public String getModuleIp(int moduleIndex) {
        // Returns null when no address is stored for that index.
        return getProperty(MODULE_IP_ADDRESS_KEY + moduleIndex, null);
    }

    /**
     * Sets the IP address of Panther module
     *
     * @param moduleIndex index of module
     * @param moduleIp    IP of module
     */
    public void setModuleIp(int moduleIndex, String moduleIp) {
        setProperty(MODULE_IP_ADDRESS_KEY + moduleIndex, moduleIp);
    }

    public int getModuleUdpPort(int moduleIndex) {
        // The port defaults to 15560, the same port used when probing and connecting modules.
        return getIntegerProperty(MODULE_UDP_PORT_KEY + moduleIndex, 15560);
    }

    public void setModuleUdpPort(int moduleIndex, int moduleUdpPort) {
        setIntegerProperty(MODULE_UDP_PORT_KEY + moduleIndex, moduleUdpPort);
    }

    /**
     * Gets the local IP address for Panther Module
     *
     * @param moduleIndex index of module
     * @return local IP
     */
    public String getLocalIp(int moduleIndex) {
        return getProperty(LOCAL_IP_ADDRESS_KEY + moduleIndex, null);
    }

    /**
     * Sets the local IP Address for Panther module
     *
     * @param moduleIndex index of module
     * @param localIp     local Ip of module
     */
    public void setLocalIp(int moduleIndex, String localIp) {
        setProperty(LOCAL_IP_ADDRESS_KEY + moduleIndex, localIp);
    }

}
