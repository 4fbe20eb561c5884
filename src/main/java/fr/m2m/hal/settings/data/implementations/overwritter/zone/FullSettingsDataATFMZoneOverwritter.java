package fr.m2m.hal.settings.data.implementations.overwritter.zone;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * Les réglages ATFM donnés, avec leurs zones d'image recalculées pour que l'eau et le matériau
 * se raccordent. La sonde est à la hauteur d'eau au-dessus de la surface (z = 0, z vers le bas) :
 * <ul>
 * <li>la zone d'eau va de la sonde à la surface (centre z = -h / 2, hauteur h, h la hauteur d'eau
 * de la zone d'eau donnée) et couvre en x la zone matériau, où le profil de la surface est
 * cherché ; ses pas, interpolations, vitesse et enveloppe sont ceux de la zone d'eau donnée ;</li>
 * <li>la zone matériau est celle donnée, sous la même hauteur d'eau.</li>
 * </ul>
 * Sans zone matériau, les deux zones restent celles données.
 */
public class FullSettingsDataATFMZoneOverwritter implements IFullSettingsDataATFM {

	private final IFullSettingsDataATFM settings;
	private final IATFMZone materialZone;
	private final IATFMZone waterZone;

	public FullSettingsDataATFMZoneOverwritter(IFullSettingsDataATFM settings) {
		this.settings = settings;
		IATFMZone material = settings.getMaterialZone();
		IATFMZone water = settings.getWaterZone();
		if (material == null) {
			materialZone = material;
			waterZone = water;
		} else {
			double waterHeight = water.getWaterHeight();
			waterZone = new Zone(material.getCenterX(), -waterHeight / 2, material.getSizeX(), waterHeight, waterHeight, water);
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
	 * Une zone placée et dimensionnée à neuf, sous une hauteur d'eau donnée, le reste repris d'une
	 * zone donnée.
	 */
	private static class Zone implements IATFMZone {

		private final double centerX;
		private final double centerZ;
		private final double sizeX;
		private final double sizeZ;
		private final double waterHeight;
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
