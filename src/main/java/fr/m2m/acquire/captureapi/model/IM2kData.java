/*
 * Declares a read-only view of an acquisition configuration as nested interfaces that mirror its
 * tree. The root gives the version string, the rafales, the mechanical parameters, the acquisition
 * section and the control section. Each rafale nests its general parameters with their gates, its
 * probe frame, its sequences of shots and its TFM and ATFM zones. Rafales, sequences and shots are
 * exposed both as whole arrays and through index accessors. The one setter in the whole view
 * replaces a rafale's probe frame.
 */
package fr.m2m.acquire.captureapi.model;

/**
 * Read-side model of an M2K acquisition configuration (M2kConfig.xml): its rafales, mechanical
 * parameters, acquisition scenario and control frames. {@link M2kData} implements it over the XML
 * tree; {@link M2kDataBuilder} builds it from a file.
 */
public interface IM2kData {

	String getVersionStr();

	IRafale[] getRafales();

	/**
	 * Indexed form of getRafales(). The array form gives the count that bounds the index.
	 */
	IRafale getRafales(int index);

	IAcquisition getAcquisition();

	IParametresMecanique getParametresMecanique();

	IControle getControle();

	/**
	 * One rafale (salvo): its general settings, sequences of shots and probe frame.
	 */
	interface IRafale {

		IParametresGeneraux getParametresGeneraux();

		IRepereSonde getRepereSonde();

		/**
		 * This is the only mutator declared anywhere in this view. It replaces the frame that
		 * getRepereSonde returns, so a rafale is not read only through this interface.
		 */
		void setRepereSonde(IRepereSonde repereSonde);

		/**
		 * Count to use when iterating with getSequences(int). The array overload below gives all
		 * sequences in one call.
		 */
		int getSequencesLength();

		ISequence getSequences(int i);

		ISequence[] getSequences();

		double getProbePositionX();

		double getProbePositionY();

		double getProbePositionZ();

		double getOffsetCartoColonne();

		double getOffsetCartoLigne();

		ITFMParam getTFMParam();

		IATFMParam getATFMParam();

		int getNbTirsTotal();

		double getTofdProbesSpacingTheorical();

		double getTofdTofw();

		interface IParametresGeneraux {

			double getGainBalayage();

			double getGainNumerique();

			int getTypeReglage();

			double getTensionEmmission();

			double getLargeurPulse();

			double getRetardNumerisation();

			double getLongueurNumerisation();

			double getFrequenceNumReelle();

			boolean getModeEnveloppe();

			boolean getModeRedresse();

			IPorte[] getPortes();

			boolean getCompressionActif();

			int getTauxRedresse();

			double getHauteurCouplant();

			boolean getWaveSelectedL();

			/**
			 * One gate (porte) of the rafale and what is saved for it.
			 */
			interface IPorte {

				int getSynchroStart();

				int getMode();

				boolean getSaveAD();

				boolean getSaveAscan();

				int getIndex();

				boolean getSaveVoiesElem();

				int getNbEcho();

				boolean getSaveTfm();

				/**
				 * Count of the per-index HR distance flags. getDistanceModeHRs(int) reads them one
				 * by one, because no array form is declared.
				 */
				int getDistanceModeHRsLength();

				boolean getDistanceModeHRs(int i);
			}
		}

		interface IRepereSonde {

			double getRotation();

			double getOffsetScanningRef();

			double getOffsetIncrementRef();

			double getOffsetZRef();
		}

		interface ISequence {

			/**
			 * Count to use with getTirs(int), in the same pattern as the sequence accessors of a
			 * rafale.
			 */
			int getTirsLength();

			ITir getTirs(int i);

			ITir[] getTirs();

			/**
			 * One shot (tir): its reception channels and ray paths.
			 */
			interface ITir {

				/**
				 * The reception channels come back as an array, and getNbVoiesReception is
				 * declared as a separate count beside it.
				 */
				int[] getVoieReceptions();

				int getNbVoiesReception();

				/**
				 * The L and T paths are split into one array per axis, with separate arrays for
				 * the rebound legs. Readers index the X, Y and Z arrays together.
				 */
				double[] getPathLXRebonds();

				double[] getPathLXs();

				double[] getPathLYs();

				double[] getPathLZs();

				double[] getPathLYRebonds();

				double[] getPathLZRebonds();

				double[] getPathTXRebonds();

				double[] getPathTXs();

				double[] getPathTYs();

				double[] getPathTZs();

				double[] getPathTYRebonds();

				double[] getPathTZRebonds();
			}
		}

		/**
		 * TFM zone of the rafale and its amplitude range.
		 */
		interface ITFMParam {

			/**
			 * Declares the same members, with the same types, as IATFMParam. Zone bounds are
			 * doubles, zone sizes in points are ints, and the amplitude range is floats.
			 */
			double getZoneMaxX();

			double getZoneMinX();

			double getZoneMaxY();

			double getZoneMinY();

			int getZoneWidthPt();

			int getZoneHeightPt();

			float getAmplitudeRangeMin();

			float getAmplitudeRangeMax();
		}

		/**
		 * ATFM profile zone of the rafale and its amplitude range.
		 */
		interface IATFMParam {

			double getZoneMaxX();

			double getZoneMinX();

			double getZoneMaxY();

			double getZoneMinY();

			int getZoneWidthPt();

			int getZoneHeightPt();

			float getAmplitudeRangeMin();

			float getAmplitudeRangeMax();
		}
	}

	interface IParametresMecanique {

		/**
		 * Coders come as a whole array, while trajectories are only reachable one at a time by
		 * index.
		 */
		ICoder[] getCoders();

		ITrajectoire getTrajectoires(int i);

		interface ITrajectoire {

			String getAxe();

			double getDebut();
		}

		interface ICoder {

			String getName();

			double getResolution();
		}
	}

	interface IAcquisition {

		/**
		 * The primary and secondary trajectories are ints. getHasTrajSecondaire says whether the
		 * secondary one applies.
		 */
		int getTrajPrimaire();

		int getTrajSecondaire();

		boolean getHasTrajSecondaire();

		int getDeviceSerial();

		int getDeviceType();

		int getDeviceNbVoies();

		double getOffsetColonne();

		double getOffsetLigne();
	}

	interface IControle {

		/**
		 * Only the dynamic amplitude is read directly here. The two nested frame interfaces are
		 * declared but get no accessor in IControle.
		 */
		int getDynamicAmplitude();

		interface IReperePlatine {

			double getOffsetScanning();

			double getOffsetIncrement();
		}

		interface IReperePiece {

			int getTypeOrigine();

			int getTypeCoord();

			double getOffsetX();

			double getOffsetY();

			double getOffsetZ();

			double getOffsetR();

			double getOffsetTheta();

			double getRayonPiece();

			boolean getReverseX();

			boolean getReverseY();

			int getCoeffXDefault();

			int getCoeffYDefault();
		}
	}
}
