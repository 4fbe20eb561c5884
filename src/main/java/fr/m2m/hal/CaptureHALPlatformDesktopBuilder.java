/*
 * Builds the desktop Panther platform. A named Windows mutex decides whether this process may hold
 * the real device or must use emulation. A connection is then tried over USB, then fiber, then
 * emulation, as the requested platform allows. On success, the connected module types are mapped
 * back to a multiplexer layout and passed to the new platform, along with the mutex when a real
 * device is held. The optional helper is told about entry on success and about the end of creation
 * on every exit, including the early null return and exceptions.
 */
package fr.m2m.hal;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.FiberConnection;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.PantherPlatformConnection;
import fr.m2m.hal.platform.PantherPlatformFrameService;
import fr.m2m.hal.platform.PlatformPanther;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class CaptureHALPlatformDesktopBuilder implements IPlatformBuilder {

	private static final String HAL_MUTEX_NAME = "CAP_HAL_PANTHER_MUTEX";
	
	@Override
	public IPlatform createPlatform(File fileConf, File profilGage, File fileConfExtraAxis, EnumPlatform casePlatform,
			EnumMuxUS muxUS, Optional<IPlatformUiHelper> optHelper) {

		WinNT.HANDLE mutex = null;
		boolean isEmu = false;
		boolean keepMutex = false;
		try {
			
			// Non-desktop hardware gets no platform, but the finally block still runs and calls
			// leaveCreation with PANTHER.
			if (!HwIdentification.get().getPlatform().isDesktop()) {
				return null;
			}
			
			// Prevent to run twice Panther
			mutex = Kernel32.INSTANCE.OpenMutex(1048576 /* SYNCHRONIZE */, false, HAL_MUTEX_NAME);
			// OpenMutex returns null when no mutex of that name exists, so this process creates it
			// already owned (second argument true).
			if (mutex == null) { // Mutex did not exist
				mutex = Kernel32.INSTANCE.CreateMutex(null, true, HAL_MUTEX_NAME);
				if (mutex == null) {
					throw new HALException("Failed to create mutex !");
				}
			} else { // Mutex exist, Panther already run
				// A zero timeout polls without blocking; any result other than the three handled
				// codes is raised as an error.
				int res = Kernel32.INSTANCE.WaitForSingleObject(mutex, 0);
				switch (res) {
				case 0: // WAIT_OBJECT_0: OK
					break;
				case 128: // WAIT_ABANDONED
				case 258: // WAIT_TIMEOUT
					// Emulation follows, so the platform gets a null mutex and the finally block
					// releases it.
					casePlatform = EnumPlatform.PANTHER_EMU;
					break;
				default:
					throw new HALException("Failed to lock mutex! Error code:" + res);
				}
			}
			
			
			PantherPlatformConnection  pantherConnection = new PantherPlatformConnection(fileConf);
			boolean connected = false;
			boolean isFiber = false;
			
			// AUTO and PANTHER both try USB first, then fiber links; PANTHER has no emulation
			// fallback below, so a failed connection there ends in the not-found error.
			if (casePlatform == EnumPlatform.PANTHER || casePlatform == EnumPlatform.AUTO) {
				connected = pantherConnection.connectUSB();
				if (connected) {
					isEmu = false;
					isFiber = false;
				} else {
					try {
						List<FiberConnection> links = pantherConnection.loadFiberConnection();
						// When the configuration lists no fiber link, one link built from the
						// connection's default addresses and port is tried.
						if (links.isEmpty()) {
							links = Collections.singletonList(new FiberConnection(pantherConnection.getDefaultLocalAddress(),
									pantherConnection.getDefaultDeviceAddress(), pantherConnection.getDefaultDevicePort()));
						}
						connected = pantherConnection.connectFiber(links);
						if (connected) {
							isEmu = false;
							isFiber = true;
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}

			if ((casePlatform == EnumPlatform.PANTHER_EMU || casePlatform == EnumPlatform.AUTO) && !connected) {
				// MUX_AUTO is resolved from hardware identification, because getDeviceTypes has no
				// case for it and would throw.
				muxUS = muxUS == EnumMuxUS.MUX_AUTO ? HwIdentification.get().getMuxUS() : muxUS;
				connected = pantherConnection.connectSimu(getDeviceTypes(muxUS));
				isEmu = true;
				isFiber = false;
			}

			if (!connected) {
				throw new RuntimeException("No Panther Device Found");
			} else {
				EnumPlatform platform = isEmu ? EnumPlatform.PANTHER_EMU : EnumPlatform.PANTHER;
				optHelper.ifPresent(h -> h.entryCreation(platform));
				// The layout passed on comes from the device types the connected modules report,
				// not from the muxUS argument; for example, two modules reporting 0x04 give
				// MUX_64x256.
				EnumMuxUS connectedMuxUS = getMux(IntStream.range(0, pantherConnection.getModuleCount()).map(pantherConnection::getDeviceType).toArray());
				// Only a real device keeps the mutex: the handle goes to PlatformPanther and the
				// finally block skips releasing it.
				keepMutex = !isEmu;
				return new PlatformPanther(pantherConnection, fileConf, fileConfExtraAxis, connectedMuxUS, isEmu, isFiber, keepMutex ? mutex : null);
			}
		} finally {
			// Unless a real device's platform keeps it (emulation, forced, requested or fallen
			// back to, or no device found), the mutex is released here.
			if (!keepMutex) {
				Kernel32.INSTANCE.ReleaseMutex(mutex);
			}
			EnumPlatform platform = isEmu ? EnumPlatform.PANTHER_EMU : EnumPlatform.PANTHER;
			optHelper.ifPresent(h -> h.leaveCreation(platform));
		}
	}

	@Override
	public IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform casePlatform) {
		// Only the two Panther variants get a frame service; every other value, AUTO included,
		// gets null.
		switch (casePlatform) {
		case PANTHER, PANTHER_EMU -> {
			return new PantherPlatformFrameService();
		}
		default -> {
			return null;	
		}
		}
	}

	/**
	 * Gives the module device types the simulator starts with for a layout, mirroring getMux:
	 * MUX_128x256 gives {0x05, 0x05}, which getMux maps back.
	 */
	private static int[] getDeviceTypes(EnumMuxUS muxUS) {
		switch (muxUS) {
		case MUX_64x64:
			return new int[] { 0x01 };
		case MUX_128x128:
			return new int[] { 0x02 };
		case MUX_256x256:
			return new int[] { 0x02, 0x02 };
		case MUX_16x64:
			return new int[] { 0x03 };
		case MUX_32x128:
			return new int[] { 0x04 };
		case MUX_64x256:
			return new int[] { 0x04, 0x04 };
		case MUX_64x128:
			return new int[] { 0x05 };
		case MUX_128x256:
			return new int[] { 0x05, 0x05 };
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Accepts one module, or two of the same type; zero modules, more than two, a mismatched pair
	 * or an unlisted type throw UnsupportedOperationException.
	 */
	private static EnumMuxUS getMux(int[] deviceTypes) {
		if (deviceTypes.length == 1) {
			switch (deviceTypes[0]) {
			case 0x01:
				return EnumMuxUS.MUX_64x64;
			case 0x02:
				return EnumMuxUS.MUX_128x128;
			case 0x03:
				return EnumMuxUS.MUX_16x64;
			case 0x04:
				return EnumMuxUS.MUX_32x128;
			case 0x05:
				return EnumMuxUS.MUX_64x128;
			default:
				throw new UnsupportedOperationException();
			}
		} else if (deviceTypes.length == 2 && deviceTypes[0] == deviceTypes[1]) {
			switch (deviceTypes[0]) {
			case 0x02:
				return EnumMuxUS.MUX_256x256;
			case 0x04:
				return EnumMuxUS.MUX_64x256;
			case 0x05:
				return EnumMuxUS.MUX_128x256;
			default:
				throw new UnsupportedOperationException();
			}
		}
		throw new UnsupportedOperationException();
	}
}
