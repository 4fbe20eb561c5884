/*
 * Stand-in for the TFM treatment of the acquisition engine (fr.m2m.multi2000 library, not
 * available here). On the last shot of each range in TFM mode it adds the range's image (block
 * 50, one int per pixel, row after row, of the size of its TFM settings' material zone): the
 * reflector seen by the sequencer, a spot at the centre of the zone whose amplitude is the echo's
 * summed over the zone's weighted contributions and normalised by the settings' capture
 * coefficient, the scale of the TFM amplitudes the generators declare (32767 per contribution of a
 * full aperture); then the image's echoes: per column (51) and per row (52), the index of its
 * largest pixel and that pixel, two ints.
 */
package fr.m2m.multi2000.sequencer;

import fr.multi2000.deviceextend.PantherDevice;
import fr.multi2000.deviceinterface.TFMSettingsBase.TfmParametres;

import java.nio.ByteBuffer;
import java.util.stream.IntStream;

public class TFMTreatment implements ITreatment {

	/** Half width of the reflector's spot, in pixels */
	private static final double SPOT_WIDTH = 1.5;

	@Override
	public void process(Sequencer.Frame frame) {
		PantherDevice device = frame.device;
		for (int plage : device.getPlagesIndex())
			if (device.isModeTFMActive(plage))
				addImage(frame, plage, device.getTFMSettingsEditable(plage).getTfmParametresMateriau());
	}

	/**
	 * Adds the spot image of the range and its echoes to the range's last shot.
	 */
	static void addImage(Sequencer.Frame frame, int plage, TfmParametres zone) {
		int[] tirs = frame.device.getNumTirPlage(plage);
		int dernierTir = tirs[tirs.length - 1];
		int width = zone.getTFMWidthPt();
		int height = zone.getTFMHeightPt();
		double amplitude = amplitude(frame, plage, dernierTir, zone);
		ByteBuffer image = Sequencer.Frame.allocate(4 * width * height);
		for (int row = 0; row < height; row++)
			for (int column = 0; column < width; column++) {
				double dx = column - (width - 1) / 2.0;
				double dy = row - (height - 1) / 2.0;
				image.putInt(4 * (row * width + column), (int) (amplitude * Math.exp(-(dx * dx + dy * dy) / (2 * SPOT_WIDTH * SPOT_WIDTH))));
			}
		frame.addData(dernierTir, 50, image);
		frame.addData(dernierTir, 51, echoes(image, width, height, true));
		frame.addData(dernierTir, 52, echoes(image, width, height, false));
	}

	/**
	 * @return the shot's echo summed over the zone's weighted contributions, normalised as the
	 *         range's settings say
	 */
	static double amplitude(Sequencer.Frame frame, int plage, int tir, TfmParametres zone) {
		return Sequencer.amplitude(frame.device, tir) * IntStream.of(zone.getV_weights()).sum()
				* frame.device.getTFMSettingsEditable(plage).getCoeffNormalisationCapture();
	}

	/**
	 * @return per column (or per row) of the image, the index of its largest pixel and that pixel
	 */
	static ByteBuffer echoes(ByteBuffer image, int width, int height, boolean parColonne) {
		int nbEchoes = parColonne ? width : height;
		int nbPixels = parColonne ? height : width;
		ByteBuffer echoes = Sequencer.Frame.allocate(8 * nbEchoes);
		for (int echo = 0; echo < nbEchoes; echo++) {
			int max = 0;
			for (int i = 1; i < nbPixels; i++)
				if (pixel(image, width, parColonne, echo, i) > pixel(image, width, parColonne, echo, max))
					max = i;
			echoes.putInt(8 * echo, max).putInt(8 * echo + 4, pixel(image, width, parColonne, echo, max));
		}
		return echoes;
	}

	private static int pixel(ByteBuffer image, int width, boolean parColonne, int echo, int i) {
		return parColonne ? image.getInt(4 * (i * width + echo)) : image.getInt(4 * (echo * width + i));
	}
}
