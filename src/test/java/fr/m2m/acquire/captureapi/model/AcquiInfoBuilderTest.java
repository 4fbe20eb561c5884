/*
 * Round trip of the acquisition info. M2kDataBuilder reads the M2k config resource and
 * AcquiInfoBuilder builds from it. PantherAcquiInfo saves the result as XML into a temporary
 * folder and reads it back, and the read copy is what gets checked.
 */
package fr.m2m.acquire.captureapi.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.hal.platform.access.acquiinfoimpl.PantherAcquiInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AcquiInfoBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesAndReadsAcquiInfoBuiltFromM2kData() throws Exception {
		IM2kData m2kData = M2kDataBuilder.build(new File(getClass().getResource("/m2k/M2kConfig.xml").toURI()).getPath());
		String path = new File(folder.getRoot(), "acquiInfo.xml").getPath();
		// Checking the reread copy rather than the built object covers both the builder and the
		// save and read path.
		PantherAcquiInfo.save(AcquiInfoBuilder.buildAcquiInfo(m2kData), path);

		IAcquiInfo acquiInfo = PantherAcquiInfo.read(path);
		assertFalse(acquiInfo.isAcquiTime());
		// Coder resolutions and acquisition offsets are compared with delta 0, so each must come
		// back exactly.
		assertArrayEquals(new double[] { 4, 1 }, acquiInfo.getCodeurResolution(), 0);
		assertArrayEquals(new double[] { 5, 0 }, acquiInfo.getAcquiOffsets(), 0);
		IRafaleAcquiInfo rafale = acquiInfo.getRafales()[0];
		assertEquals(IRafaleAcquiInfo.ETypeReglage.REGLAGE_PA, rafale.getTypeReglage());
		assertEquals(2, rafale.getNbTirTotal());
		assertEquals(16, rafale.getNbVoiesReception());
		IPorteAcquiInfo porte = rafale.getPorteAcqui()[0];
		assertTrue(porte.getSaveAscan() && porte.getSaveAD());
		assertEquals(2, porte.getCompressionFactor());
	}
}
