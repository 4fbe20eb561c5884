/*
 * Finds acquisition modules through the USB driver, through fibre links or through the driver's
 * simulation mode, and keeps one EPROM record per module in the eproms field. Every connect method
 * first calls disconnect, then asks the driver for a module count, then fills eproms, either by
 * reading records through readEproms or, in simulation, by building them. The index-based getters
 * and createDevices read eproms, so they need a successful connect first. detectFiber probes every
 * host of the local IPv4 /24 subnet in turn and groups the links it finds by serial number. Fibre
 * links are saved to and loaded from a properties file under the tmp folder of halRoot.
 */
package fr.m2m.hal.platform;

import com.sun.jna.Pointer;

import fr.cea.impact.core.utils.collection.CollectionUtil;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.deli.application.errtrace.AppliException;
import fr.deli.application.main.ApplicationServeur;
import fr.deli.xml.dtd2java.XmlClassLoader;
import fr.deli.xml.dtd2java.XmlReader;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.multi2000.eprom.EpromNative;
import fr.m2m.multi2000.eprom.EpromSelector;
import fr.multi2000.chassisextend.ChassisServerEx;
import fr.multi2000.deviceextend.Eprom;
import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceextend.PantherMuxDevice;
import fr.multi2000.multiplexeur.Multiplexeur;
import fr.multi2000.panther.PantherEprom;
import fr.multi2000.panther.PanthersManager;
import fr.multi2000.panther.drvusb.JDrvUsbPanther;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PantherPlatformConnection
		implements IPlatformConnection
{

	/**
	 * directory for temporary files.
	 */
	private static final String HAL_DIR_TMP = "tmp";

	/**
	 * directory for ressources plateforme : file user architecture.
	 */
	private static final String HAL_PLATFORM_DIRECTORY = "PlatformDesktop/Panther";

	/**
	 * File name to store connection to fiber information.
	 */
	private static final String PANTHER_CONNECTION_FILE = "pantherConnection.properties";

	private final File halRoot;
	private final File platformRoot;

	private final EpromNative dll;
	private final JDrvUsbPanther drv;

	/**
	 * Null means not connected. disconnect only calls the driver when this is set, and
	 * getModuleCount then reports 0.
	 */
	private PantherEprom[] eproms = null;

	public PantherPlatformConnection(File halRoot)
	{
		// initialisation
		this.halRoot = halRoot;
		this.platformRoot = new File(halRoot, HAL_PLATFORM_DIRECTORY);

		// Both settings are made before the native libraries below are loaded. The install
		// directory points at the platform resource folder.
		ApplicationServeur.setArgs(new String[] { "signalHR" });
		System.setProperty("fr.deli.application.install.dir", platformRoot.getPath());

		// chargement des libraries JVM
		System.loadLibrary("JDll_x64");
		System.loadLibrary("EpromDll_x64");
		System.loadLibrary("DriverUsbCypress_x64");
		System.loadLibrary("panther_x64");
		System.loadLibrary("DriverF1Usb_x64");
		System.loadLibrary("sf1_filter_calc_x64");

		// These properties are set after the explicit loads above and before the native wrappers
		// are obtained below; keep that order.
		System.setProperty("fr.deli.jdll.library.no_load", "true");
		System.setProperty("fr.m2m.multi2000.eprom.library.no_load", "true");
		System.setProperty("fr.multi2000.panther.drvusb.library.no_load", "true");
		System.setProperty("fr.m2m.filtresiir.library.no_load", "true");

		this.dll = EpromNative.getDll();
		this.drv = JDrvUsbPanther.getInstance();
	}

	@Override
	public InetAddress getDefaultLocalAddress()
	{
		// A fixed default, not taken from the interfaces found by scanNetworks.
		return InetAddressDecoder.decode("192.168.0.160");
	}

	@Override
	public InetAddress getDefaultDeviceAddress()
	{
		return InetAddressDecoder.decode("192.168.0.0");
	}

	@Override
	public int getDefaultDevicePort()
	{
		// The same port that detectFiber probes, and the default that PantherConnectionProperties
		// gives when no module port is stored.
		return 15560;
	}

	@Override
	public List<Network> scanNetworks() throws IOException
	{
		// Enumere les ip locale et recherche l'interface réseau associée
		// "fiter" (address ip6 et lien réseaux hostname->ip pas pris en compte)

		// Récupere l'adresse IP de la machine hébergeant la calculatrice
		InetAddress[] localNetwork = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

		// Liste des interfaces réseaux
		List<Network> networks = new ArrayList<>();

		// Only addresses resolved from the local host name are checked. IPv4 addresses with no
		// matching interface are dropped, so the list may be empty.
		for (InetAddress address : localNetwork)
		{

			if (address instanceof Inet4Address)
			{
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
				if (networkInterface != null)
				{
					// Ajout de l'interface réseau
					networks.add(new Network(networkInterface.getDisplayName(), address));
				}
			}
		}

		return networks;
	}

	@Override
	public Map<Integer, List<FiberConnection>> detectFiber(final Network network, Supplier<Boolean> stopped, Consumer<String> update)
	{
		// Keyed by serial number. Each list collects the fibre links filed under that serial.
		Map<Integer, List<FiberConnection>> devicesByNetwork = new HashMap<>();

		// Obtention de l'adresse ip
		byte[] address = network.getAddress().getAddress();
		// Si ipv6 lance une exception,...
		if (address.length == 4)
		{
			int[] address4byte = new int[4];
			// cast en int pour éviter les problemes de byte
			address4byte[0] = address[0] & 0xFF;
			address4byte[1] = address[1] & 0xFF;
			address4byte[2] = address[2] & 0xFF;
			// The last octet is kept so that the probe loop can skip the local host's own address.
			address4byte[3] = address[3] & 0xFF;

			// algo de détection des voies fibres
			for (int addr = 1; addr < 255; addr++)
			{

				// Interruption ?
				if (stopped.get())
				{
					// The stop flag is read once per address before probing, so a driver call in
					// progress finishes first. Links found before the stop are still returned.
					break;
				}

				// Construction des tableaux de ip
				String[] hosts = new String[1];
				// The driver takes parallel arrays, so each probe passes arrays of one element.
				int[] ports = new int[1];
				int[] localHosts = new int[1];

				// Calcul de l'adresse le dernier élements est compris entre 1
				// et 255 le remplacement de cette entrée permet, de détecter en
				// 254 itération les effecteurs panther connectés via fibre.
				if (addr != address4byte[3])
				{
					// modification de l'adresse web
					hosts[0] = "" + address4byte[0] + "." + address4byte[1] + "." + address4byte[2] + "." + addr;
					ports[0] = 15560;

					// le driver prend des integrer ip poure définir les machine
					// distantes
					for (int i = 0; i < 4; i++)
					{
						// Packs the local IPv4 address into one int with the first octet in the
						// top byte. Example: octets 1, 2, 3, 4 give 0x01020304. The array is new
						// on each pass, so it starts from 0.
						localHosts[0] |= (address[i] & 0xFF) << 8 * (3 - i);
					}
					update.accept("checking address " + hosts[0] + " ...");

					// appel du driver
					final int count = drv.detectFibre(localHosts, hosts, ports);
					// algo simple pour trouver une panther et fermer la
					// connexion
					if (count > 0)
					{
						// Recherche des Panther
						try
						{
							// The driver's positive count sets how many EPROM records are read in
							// fibre mode. A read failure closes the driver and is rethrown with
							// code 1000.
							for (PantherEprom eprom : readEproms(count, true))
							{
								// Modules in mode 2 are filed under their associated serial, and
								// all others under their own serial. A module in mode 2 therefore
								// shares a key with the module whose serial it is associated with.
								if (eprom.getMasterSlaveMode() == 2)
								{
									// Module esclave
									final int idx = eprom.getAssociatedSerial();
									InetAddress localAddress = network.getAddress();
									InetAddress moduleAddress = InetAddressDecoder.decode(formatIpAddress(eprom.getIPAddress()));
									int modulePort = 15560;
									FiberConnection connection = new FiberConnection(localAddress, moduleAddress, modulePort);

									devicesByNetwork.computeIfAbsent(idx, k -> new ArrayList<FiberConnection>());
									devicesByNetwork.get(idx).add(connection);
								} else
								{
									// Module pas esclave
									final int idx = eprom.getSerialNumber();
									InetAddress localAddress = network.getAddress();
									InetAddress moduleAddress = InetAddressDecoder.decode(formatIpAddress(eprom.getIPAddress()));
									int modulePort = 15560;
									FiberConnection connection = new FiberConnection(localAddress, moduleAddress, modulePort);

									devicesByNetwork.computeIfAbsent(idx, k -> new ArrayList<FiberConnection>());
									devicesByNetwork.get(idx).add(connection);
								}
							}

						} catch (AppliException e)
						{
							drv.disconnect();
							throw new HALPlatformConnectionException(1000, e);
						}
					} else if (count < 0)
					{
						// A negative driver count is negated into the exception code, so -3
						// becomes code 3.
						throw new HALPlatformConnectionException(-count);
					}

					// todo supprimer tous les effecteurs ?
					drv.disconnect();

				}
			}
		} else
		{
			// todo gerer ipv6
			throw new HALException("ip6 address not supported");
		}
		// Retourne la liste des interfaces
		return devicesByNetwork;
	}

	@Override
	public void saveFiberConnection(List<FiberConnection> connections) throws IOException
	{
		// The same tmp folder and file name are used by loadFiberConnection.
		File root = new File(halRoot.getAbsolutePath(), HAL_DIR_TMP);

		if (!root.exists())
		{
			root.mkdirs();
		}

		File configurationFile = new File(root, PANTHER_CONNECTION_FILE);

		// save data in properties file
		PantherConnectionProperties instrumentConfiguration = new PantherConnectionProperties();
		// Each connection's list index is the suffix of its keys. loadFiberConnection rebuilds the
		// list by counting up to moduleCount, so the two must use the same indices.
		instrumentConfiguration.setModuleCount(connections.size());
		for (int index : CollectionUtil.rangeOver(connections))
		{
			FiberConnection connection = connections.get(index);
			instrumentConfiguration.setLocalIp(index, connection.getLocalAddress().getHostAddress());
			instrumentConfiguration.setModuleIp(index, connection.getModuleAddress().getHostAddress());
			instrumentConfiguration.setModuleUdpPort(index, connection.getPort());
		}
		instrumentConfiguration.save(configurationFile);
	}

	@Override
	public List<FiberConnection> loadFiberConnection() throws IOException
	{
		File root = new File(halRoot.getAbsolutePath(), HAL_DIR_TMP);
		File configurationFile = new File(root, PANTHER_CONNECTION_FILE);

		// When no file exists an empty immutable list is returned. A module whose port key is
		// missing falls back to 15560.
		if (configurationFile.exists())
		{
			// reading configuration file.
			PantherConnectionProperties properties = new PantherConnectionProperties();
			properties.load(configurationFile);

			// reading FiberConnection.
			List<FiberConnection> connections = new ArrayList<>();

			for (int index : MathUtil.count(properties.getModuleCount()))
			{
				InetAddress localIP = InetAddressDecoder.decode(properties.getLocalIp(index));
				InetAddress deviceIP = InetAddressDecoder.decode(properties.getModuleIp(index));
				int devicePort = properties.getModuleUdpPort(index);

				// create connection
				FiberConnection instrumentConnection = new FiberConnection(localIP, deviceIP, devicePort);
				connections.add(instrumentConnection);
			}

			return connections;
		}
		return Collections.emptyList();
	}

	@Override
	public boolean connectUSB() throws HALPlatformConnectionException
	{
		// Closes any earlier session and clears eproms before a new detection.
		disconnect();

		// appel du driver usb
		int count = drv.detect(0, 0);
		if (count > 0)
		{
			// Recherche des Panther
			try
			{
				eproms = readEproms(count, false);

				// reset le firmware de com qui n'ont pas été reset
				boolean reloadEpromRequired = false;

				for (int index = 0; index < count; index++)
				{
					// A negative device type triggers a COM firmware reset, and then all records
					// are read again. Evo modules are reset as well, but they do not force a
					// second read.
					if (eproms[index].getTypeAppareil() < 0)
					{
						Pointer drvHandle = drv.getHandle(index);
						drv.resetComFW(drvHandle);
						reloadEpromRequired = true;
					} else if (eproms[index].isPantherEvo())
					{
						Pointer drvHandle = drv.getHandle(index);
						drv.resetComFW(drvHandle);
					}
				}

				if (reloadEpromRequired)
				{
					eproms = readEproms(count, false);
				}
			} catch (AppliException e)
			{
				throw new HALPlatformConnectionException(1000, e);
			}
			return true;
		} else if (count == 0)
		{
			return false;
		} else
		{
			// A negative count becomes a positive exception code, as in detectFiber.
			throw new HALPlatformConnectionException(-count);
		}
	}

	/**
	 * Each code in deviceList picks a type and channel pair: 1 gives 19/64, 2 gives 19/128, 3
	 * gives 20/16, 4 gives 20/32 and 5 gives 21/64. getDeviceType maps these pairs back to the
	 * same codes, and any other code throws. Serial numbers start at 1.
	 */
	public boolean connectSimu(int[] deviceList) throws HALPlatformConnectionException
	{
		disconnect();

		// appel du driver en simulation
		int count = drv.detect(1, deviceList.length);
		if (count > 0)
		{
			eproms = new PantherEprom[count];
			for (int i = 0; i < count; i++)
			{
				eproms[i] = new PantherEprom(0);
				eproms[i].setIndexSimulation(i);
				eproms[i].setSerialNumber((i + 1));

				switch (deviceList[i])
				{
				case 1:
				{
					eproms[i].setTypeAppareil(19);
					eproms[i].setNbVoies(64);
					break;
				}
				case 2:
				{
					eproms[i].setTypeAppareil(19);
					eproms[i].setNbVoies(128);
					break;
				}
				case 3:
				{
					eproms[i].setTypeAppareil(20);
					eproms[i].setNbVoies(16);
					break;
				}
				case 4:
				{
					eproms[i].setTypeAppareil(20);
					eproms[i].setNbVoies(32);
					break;
				}
				case 5:
				{
					eproms[i].setTypeAppareil(21);
					eproms[i].setNbVoies(64);
					break;
				}
				default:
					throw new UnsupportedOperationException();
				}

				// A single module gets mode 0. When there are several, the first gets mode 1 and
				// the rest get mode 2, the value detectFiber files under the associated serial.
				if (count == 1)
				{
					eproms[i].setMasterSlaveMode(0);
				} else if (i == 0)
				{
					eproms[i].setMasterSlaveMode(1);
				} else
				{
					eproms[i].setMasterSlaveMode(2);
				}
			}

			return true;
		} else if (count == 0)
		{
			return false;
		} else
		{
			throw new HALPlatformConnectionException(-count);
		}
	}

	@Override
	public boolean connectFiber(List<FiberConnection> connections) throws HALPlatformConnectionException
	{

		disconnect();

		// Construction des tableaux de ip
		String[] hosts = new String[connections.size()];
		int[] ports = new int[connections.size()];
		int[] localHosts = new int[connections.size()];

		// The local address is split on dots and packed the same way as in detectFiber. On the
		// last octet, indexOf returns -1, so the substring runs to the end. The address must be an
		// IPv4 dotted quad, or parseInt throws.
		for (int i = 0; i < connections.size(); i++)
		{
			hosts[i] = connections.get(i).getModuleAddress().getHostAddress();
			ports[i] = connections.get(i).getPort();
			String host = connections.get(i).getLocalAddress().getHostAddress();
			int adr = 0;
			int pos1 = 0;
			int pos2 = host.indexOf(".");
			for (int j = 0; j < 4; j++)
			{
				String str = "";
				if (pos2 > 0)
				{
					str = host.substring(pos1, pos2);
				} else
				{
					str = host.substring(pos1);
				}
				pos1 = pos2 + 1;
				pos2 = host.indexOf(".", pos1);
				adr = Integer.parseInt(str);
				localHosts[i] |= (adr & 0xFF) << 8 * (3 - j);
			}

		}

		// appel du driver
		int count = drv.detectFibre(localHosts, hosts, ports);
		if (count > 0)
		{
			// Recherche des Panther
			try
			{
				eproms = readEproms(count, true);
			} catch (AppliException e)
			{
				throw new HALPlatformConnectionException(1000, e);
			}
			return true;
		} else if (count == 0)
		{
			return false;
		} else
		{
			throw new HALPlatformConnectionException(-count);
		}
	}

	/**
	 * Safe to call again, since it only acts when eproms is set.
	 */
	@Override
	public void disconnect()
	{
		if (eproms != null)
		{
			drv.disconnect();
			eproms = null;
		}
	}

	@Override
	public int getModuleCount()
	{
		return (eproms != null) ? eproms.length : 0;
	}

	/**
	 * This getter and the other index-based getters below read eproms directly. They need a prior
	 * successful connect and an index below getModuleCount.
	 */
	@Override
	public String getDeviceName(int index)
	{
		return eproms[index].getDeviceName();
	}

	@Override
	public String getMacAddress(int index)
	{
		return formatMacAddress(eproms[index].getMacAddress());
	}

	@Override
	public String getIpAddress(int index)
	{
		return formatIpAddress(eproms[index].getIPAddress());
	}

	@Override
	public int getSerielNumer(int index)
	{
		return eproms[index].getSerialNumber();
	}

	/**
	 * Type 21 maps to 5 whatever its channel count. Types 19 and 20 also need a matching channel
	 * count, and every other combination throws.
	 */
	@Override
	public int getDeviceType(int index)
	{
		switch (eproms[index].getTypeAppareil())
		{
		case 19:
		{
			switch (eproms[index].getNbVoies())
			{
			case 64:
				return 1;
			case 128:
				return 2;
			default:
				throw new UnsupportedOperationException();
			}
		}
		case 20:
		{
			switch (eproms[index].getNbVoies())
			{
			case 16:
				return 3;
			case 32:
				return 4;
			default:
				throw new UnsupportedOperationException();
			}
		}
		case 21:
		{
			return 5;
		}
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getDeviceRevision(int index)
	{
		return eproms[index].getDeviceRevision();
	}

	@Override
	public int getCPUCardRevision(int index)
	{
		return eproms[index].getCarteCPURevision();
	}

	@Override
	public int getERCardCount(int index)
	{
		return eproms[index].getNbCardER();
	}

	@Override
	public int getERCardRevision(int index, int erIndex)
	{
		// Only two ER card slots are handled, at index 0 and index 1.
		switch (erIndex)
		{
		case 0:
			return eproms[index].getEr1Card().revision;
		case 1:
			return eproms[index].getEr2Card().revision;
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getCOMCardRevision(int index)
	{
		return eproms[index].getComCard().revision;
	}

	@Override
	public List<PantherDevice> createDevices() throws AppliException
	{
		// Needs a connected state. For each module this picks the multiplexer XML by device type
		// and the CPU and ER firmware files by the evo flag.
		ChassisServerEx.StructInitApp[] apps = new ChassisServerEx.StructInitApp[eproms.length];
		for (int i = 0; i < eproms.length; i++)
		{
			apps[i] = new ChassisServerEx.StructInitApp();
			apps[i].eprom = eproms[i];
			apps[i].typeApp = eproms[i].getTypeAppareil();
			apps[i].nbVoies = eproms[i].getNbVoies();
			switch (apps[i].typeApp)
			{
			case 19:
				apps[i].muxFileAuto = "panther.xml";
				break;
			case 20:
				apps[i].muxFileAuto = "panther_mux.xml";
				break;
			case 21:
				apps[i].muxFileAuto = "panther_mux_64x128.xml";
				break;
			default:
				throw new UnsupportedOperationException();
			}

			if (eproms[i].isPantherEvo())
			{
				apps[i].hexFileCPU = "URS_COM_156MHz.bin";
				apps[i].hexFileER = "URS_ER64_156MHz.bin";
			} else
			{
				apps[i].hexFileCPU = "URS_COM_125MHz.bin";
				apps[i].hexFileER = "URS_ER64_125MHz.bin";
			}
		}

		// The manager may return a different array, and the devices are built from that returned
		// array, not from eproms.
		apps = PanthersManager.getInstance().validConfiguration(apps);

		// start device
		List<PantherDevice> devices = new ArrayList<>(apps.length);
		for (ChassisServerEx.StructInitApp app : apps)
		{
			// All resource files are resolved under the platform folder set in the constructor.
			File muxPath = new File(platformRoot, app.muxFileAuto);
			File cpuPath = new File(platformRoot, app.hexFileCPU);
			File erPath = new File(platformRoot, app.hexFileER);

			// Construction d'un lecteur solen/xml (multiplexeur)
			// Chargement de la classe multiplexeur
			XmlClassLoader loader = new XmlClassLoader();

			// instanciation du multiplexeur
			XmlReader reader = new XmlReader(loader);
			Object rootObjet = reader.read(muxPath);
			// The XML root must be a multiplexer object, or this cast throws.
			Multiplexeur multiplexeur = (Multiplexeur) rootObjet;

			PantherDevice panther;
			// Type 19 gets the base device class, and types 20 and 21 get the mux subclass.
			switch (app.typeApp)
			{
			case 19:
				panther = new PantherDevice(multiplexeur, PantherDevice.ESoftwarePlatform.Capture);
				break;
			case 20:
			case 21:
				panther = new PantherMuxDevice(multiplexeur, PantherDevice.ESoftwarePlatform.Capture);
				break;
			default:
				throw new UnsupportedOperationException();
			}
			panther.setHexFileCPU(cpuPath.getPath());
			panther.setHexFileER(erPath.getPath());

			panther.setEprom(app.eprom);
			panther.setSerialNumber(app.eprom.getSerialNumber());

			devices.add(panther);
		}
		return devices;
	}

	/**
	 * lecture des epromns
	 * 
	 * @param count count
	 * @param fiber fiber
	 * @return eproms
	 * @throws AppliException appli exception
	 */
	private PantherEprom[] readEproms(int count, boolean fiber) throws AppliException
	{
		long[] drvHandles = new long[count];
		// Hardware detection must run before the handles are filled. The array size comes from the
		// driver count passed in by the caller.
		dll.detectHardware();
		dll.fillEpromPtr(drvHandles);

		PantherEprom[] eproms = new PantherEprom[count];
		for (int i = 0; i < count; i++)
		{
			// Each handle is wrapped by position. The fiber flag and index are passed through, and
			// any record that is not of the expected device type throws.
			Eprom epromTemp = EpromSelector.createEprom(dll, drvHandles[i], fiber, i);

			if (epromTemp instanceof PantherEprom)
			{
				eproms[i] = (PantherEprom) epromTemp;
			} else
			{
				throw new UnsupportedOperationException();
			}
		}
		return eproms;
	}

	private String formatMacAddress(int[] macAddress)
	{
		// %02x prints each byte as two hex digits, so 10 prints as 0a.
		return String.format("%02x:%02x:%02x:%02x:%02x:%02x", macAddress[0], macAddress[1], macAddress[2], macAddress[3], macAddress[4], macAddress[5]);
	}

	private String formatIpAddress(int[] ipAddress)
	{
		// Each entry is printed in decimal, so the array is expected to hold four octet values.
		return String.format("%d.%d.%d.%d", ipAddress[0], ipAddress[1], ipAddress[2], ipAddress[3]);
	}

}
