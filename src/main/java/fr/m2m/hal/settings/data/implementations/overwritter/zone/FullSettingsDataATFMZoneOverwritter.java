/*
 * Wraps a set of ATFM settings and returns the same values, except for the two image zones, which
 * the constructor builds once. When a material zone exists, both new zones take the water zone's
 * water height. Their centre and size are fixed at construction. Their steps, interpolations,
 * speed and envelope flag are read from the original zones on every call. Every other getter
 * passes straight through to the wrapped settings on each call. Nothing here is recomputed after
 * construction, so a change to the wrapped zones' placement or water height afterwards is not
 * seen.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.zone;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * The given ATFM settings with their image zones computed again so that water and material
 * meet. The probe is at the water height above the surface (z = 0, z downwards):
 * <ul>
 * <li>the water zone goes from the probe to the surface (centre z = -h / 2, height h, h the water
 * height of the given water zone) and covers in x the material zone, where the surface profile
 * is searched; its steps, interpolations, speed and envelope are the given water zone's;</li>
 * <li>the material zone is the given one, under the same water height.</li>
 * </ul>
 * Without a material zone, both zones stay as given.
 */
public class FullSettingsDataATFMZoneOverwritter implements IFullSettingsDataATFM {

	/**
	 * Wrapped settings; every getter except the two zone getters delegates to it on each call.
	 */
	private final IFullSettingsDataATFM settings;
	/**
	 * Null exactly when the given material zone is null; otherwise a new Zone.
	 */
	private final IATFMZone materialZone;
	/**
	 * The given water zone itself when there is no material zone; otherwise a new Zone built from
	 * it.
	 */
	private final IATFMZone waterZone;

	public FullSettingsDataATFMZoneOverwritter(IFullSettingsDataATFM settings) {
		this.settings = settings;
		IATFMZone material = settings.getMaterialZone();
		IATFMZone water = settings.getWaterZone();
		// With no material zone there is nothing to take the water zone's x placement from, so
		// both zones are kept as given, including the null material zone.
		if (material == null) {
			materialZone = material;
			waterZone = water;
		} else {
			// The water zone must be non-null on this branch, because its height is read here.
			// That single height sets both new zones.
			double waterHeight = water.getWaterHeight();
			// Example: water height 20 with material centre x 5 and width 40 gives a water zone
			// centred at (5, -10), 40 wide and 20 high. It spans z from -20 to 0, so its bottom
			// edge lies on the surface.
			waterZone = new Zone(material.getCenterX(), -waterHeight / 2, material.getSizeX(), waterHeight, waterHeight, water);
			// Centre and size stay the material zone's own. Only its water height is replaced by
			// the water zone's.
			materialZone = new Zone(material.getCenterX(), material.getCenterZ(), material.getSizeX(), material.getSizeZ(), waterHeight, material);
		}
	}

	@Override
	public IATFMZone getMaterialZone() {
		return materialZone;
	}

	@Override
	public IATFMZone getWaterZone() {
		return waterZone;
	}

	@Override
	public ICoder getCoder() {
		return settings.getCoder();
	}

	@Override
	public ITrigger getTrigger() {
		return settings.getTrigger();
	}

	@Override
	public double getPRF() {
		return settings.getPRF();
	}

	@Override
	public ITransducerEmission getTransducerEmission() {
		return settings.getTransducerEmission();
	}

	@Override
	public ITransducerReception getTransducerReception() {
		return settings.getTransducerReception();
	}

	@Override
	public double getSamplingDepth() {
		return settings.getSamplingDepth();
	}

	@Override
	public double getAnalogicGainOnElementaryChannel() {
		return settings.getAnalogicGainOnElementaryChannel();
	}

	@Override
	public double getFirstNumericGainOnSum() {
		return settings.getFirstNumericGainOnSum();
	}

	@Override
	public double getSecondNumericGainOnSum() {
		return settings.getSecondNumericGainOnSum();
	}

	@Override
	public double getTransducerPitch() {
		return settings.getTransducerPitch();
	}

	@Override
	public double getTransducerTilt() {
		return settings.getTransducerTilt();
	}

	@Override
	public double getNumericGainOnSumOfProfil() {
		return settings.getNumericGainOnSumOfProfil();
	}

	@Override
	public int getProfilerPolynomeOrder() {
		return settings.getProfilerPolynomeOrder();
	}

	@Override
	public double getProfilerPolynomRange() {
		return settings.getProfilerPolynomRange();
	}

	@Override
	public double getProfilerAmplitudeThreshold() {
		return settings.getProfilerAmplitudeThreshold();
	}

	/**
	 * A zone placed and sized anew, under a given water height, the rest taken from a given
	 * zone.
	 */
	private static class Zone implements IATFMZone {

		private final double centerX;
		private final double centerZ;
		private final double sizeX;
		private final double sizeZ;
		private final double waterHeight;
		/**
		 * Source of the steps, interpolations, speed and envelope flag, which are read from it on
		 * each call rather than copied.
		 */
		private final IATFMZone zone;

		Zone(double centerX, double centerZ, double sizeX, double sizeZ, double waterHeight, IATFMZone zone) {
			this.centerX = centerX;
			this.centerZ = centerZ;
			this.sizeX = sizeX;
			this.sizeZ = sizeZ;
			this.waterHeight = waterHeight;
			this.zone = zone;
		}

		@Override
		public double getCenterX() {
			return centerX;
		}

		@Override
		public double getCenterZ() {
			return centerZ;
		}

		@Override
		public double getSizeX() {
			return sizeX;
		}

		@Override
		public double getSizeZ() {
			return sizeZ;
		}

		@Override
		public double getRawStepX() {
			return zone.getRawStepX();
		}

		@Override
		public double getRawStepZ() {
			return zone.getRawStepZ();
		}

		@Override
		public double getInterpolationX() {
			return zone.getInterpolationX();
		}

		@Override
		public double getInterpolationZ() {
			return zone.getInterpolationZ();
		}

		/**
		 * Returns the height passed to the constructor, not the source zone's own.
		 */
		@Override
		public double getWaterHeight() {
			return waterHeight;
		}

		@Override
		public double getSpeed() {
			return zone.getSpeed();
		}

		@Override
		public boolean isEnvelopEnabled() {
			return zone.isEnvelopEnabled();
		}
	}
}
