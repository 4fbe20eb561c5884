/*
 * Stand-in for the ATFM treatment of the acquisition engine (fr.m2m.multi2000 library, not
 * available here). On the last shot of each range in ATFM mode it adds, as the TFM treatment, the
 * material image and its echoes (50, 51, 52), then the couplant image (53, of the couplant zone):
 * the water-to-part surface, a line on the row whose height (v_zp) is nearest 0, the surface's
 * height in the zone's coordinates; and the profile found in it (54): per column, its position
 * (v_xp) and the height of its largest pixel, two floats.
 */
package fr.m2m.multi2000.sequencer;

import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceinterface.TFMSettingsBase;
import fr.multi2000.deviceinterface.TFMSettingsBase.TfmParametres;

import java.nio.ByteBuffer;

public class ATFMTreatment implements ITreatment {

	@Override
	public void process(Sequencer.Frame frame) {
		PantherDevice device = frame.device;
		for (int plage : device.getPlagesIndex()) {
			if (!device.isModeATFMActive(plage))
				continue;
			TFMSettingsBase settings = device.getTFMSettingsEditable(plage);
			TFMTreatment.addImage(frame, plage, settings.getTfmParametresMateriau());
			addCouplant(frame, plage, settings.getTfmParametresCouplant());
		}
	}

	private static void addCouplant(Sequencer.Frame frame, int plage, TfmParametres couplant) {
		int[] tirs = frame.device.getNumTirPlage(plage);
		int dernierTir = tirs[tirs.length - 1];
		int width = couplant.getTFMWidthPt();
		int height = couplant.getTFMHeightPt();
		double[] xp = couplant.getV_xp();
		double[] zp = couplant.getV_zp();
		int surface = height / 2;
		for (int row = 0; zp != null && row < height; row++)
			if (Math.abs(zp[row]) < Math.abs(zp[surface]))
				surface = row;
		double amplitude = TFMTreatment.amplitude(frame, plage, dernierTir, couplant);
		ByteBuffer image = Sequencer.Frame.allocate(4 * width * height);
		for (int row = 0; row < height; row++)
			for (int column = 0; column < width; column++)
				image.putInt(4 * (row * width + column), (int) (amplitude * Math.exp(-(row - surface) * (row - surface) / 2.0)));
		frame.addData(dernierTir, 53, image);
		ByteBuffer columns = TFMTreatment.echoes(image, width, height, true);
		ByteBuffer profile = Sequencer.Frame.allocate(8 * width);
		for (int column = 0; column < width; column++) {
			int row = columns.getInt(8 * column);
			profile.putFloat(8 * column, (float) (xp == null ? column : xp[column]));
			profile.putFloat(8 * column + 4, (float) (zp == null ? row - surface : zp[row]));
		}
		frame.addData(dernierTir, 54, profile);
	}
}
