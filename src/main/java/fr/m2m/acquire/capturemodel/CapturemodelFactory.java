/*
 * Gives one static creator for each capture-model class. The copy methods in Probe and
 * ElementDicing use these creators to build their new parts. Every creator only calls the
 * no-argument constructor. The result therefore holds Java defaults (zeros, false and null
 * references, including null arrays and null sub-objects) until setters fill it.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Creates the objects of the capture model. Each call returns a new, empty instance.
 */
public final class CapturemodelFactory {

	/**
	 * A private constructor keeps the class a holder of static methods.
	 */
	private CapturemodelFactory() {
		// Forbid instanciation
	}

	/**
	 * A new SalvoSweep has type 0, the sectorial code, but a null sectorialSweep. Callers must set
	 * the sweep object that matches the type.
	 */
	public static SalvoSweep createSalvoSweep() {
		return new SalvoSweep();
	}

	public static LinearSweep createLinearSweep() {
		return new LinearSweep();
	}

	public static SectorialSweep createSectorialSweep() {
		return new SectorialSweep();
	}

	public static CompoundSweep createCompoundSweep() {
		return new CompoundSweep();
	}

	public static CustomSweep createCustomSweep() {
		return new CustomSweep();
	}

	public static TofdSetting createTofdSetting() {
		return new TofdSetting();
	}

	/**
	 * A new Transducer already owns an empty probe list, unlike the array-backed classes, whose
	 * arrays start as null.
	 */
	public static Transducer createTransducer() {
		return new Transducer();
	}

	public static Wedge createWedge() {
		return new Wedge();
	}

	public static AngledWedge createAngledWedge() {
		return new AngledWedge();
	}

	public static Probe createProbe() {
		return new Probe();
	}

	public static Voie createVoie() {
		return new Voie();
	}

	public static ElementBalancing createElementBalancing() {
		return new ElementBalancing();
	}

	public static ElementDicing createElementDicing() {
		return new ElementDicing();
	}

	public static RectangularDicing createRectangularDicing() {
		return new RectangularDicing();
	}

	public static CircularDicing createCircularDicing() {
		return new CircularDicing();
	}

	public static Material createMaterial() {
		return new Material();
	}

	/**
	 * A new Geometry has type 0 (plane) but a null plane, so readers must not assume that the
	 * shape matching the type is present.
	 */
	public static Geometry createGeometry() {
		return new Geometry();
	}

	public static Plane createPlane() {
		return new Plane();
	}

	public static Cylinder createCylinder() {
		return new Cylinder();
	}

	public static Assembly createAssembly() {
		return new Assembly();
	}

	/**
	 * A new Weld has type 0 (butt) but a null basicWeld until setBasicWeld is called.
	 */
	public static Weld createWeld() {
		return new Weld();
	}

	public static BasicWeld createBasicWeld() {
		return new BasicWeld();
	}

	/**
	 * A new TeeWeld has null arrays. Its setWeldChamfersAt and setWeldBeadsAt throw until the
	 * matching array setter has been called.
	 */
	public static TeeWeld createTeeWeld() {
		return new TeeWeld();
	}

	public static NozzleWeld createNozzleWeld() {
		return new NozzleWeld();
	}

	public static Haz createHaz() {
		return new Haz();
	}

	public static WeldBead createWeldBead() {
		return new WeldBead();
	}

	public static WeldChamfer createWeldChamfer() {
		return new WeldChamfer();
	}

	public static WeldMultiChamfer createWeldMultiChamfer() {
		return new WeldMultiChamfer();
	}

	public static WeldUChamfer createWeldUChamfer() {
		return new WeldUChamfer();
	}

	public static WeldVChamfer createWeldVChamfer() {
		return new WeldVChamfer();
	}
}
