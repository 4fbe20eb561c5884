/*
 * Holds the dicing type, the element count and the dicing shape. setEqualTo copies another dicing
 * deeply, building new shape objects through the factory.
 */
package fr.m2m.acquire.capturemodel;

/**
 * Dicing of a probe's active face. Type 0 is rectangular (rectangularDicing), type 1 circular
 * (circularDicing).
 */
public class ElementDicing {

	private int type;
	private int elementCount;
	private RectangularDicing rectangularDicing;
	private CircularDicing circularDicing;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getElementCount() {
		return elementCount;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public RectangularDicing getRectangularDicing() {
		return rectangularDicing;
	}

	public void setRectangularDicing(RectangularDicing rectangularDicing) {
		this.rectangularDicing = rectangularDicing;
	}

	public CircularDicing getCircularDicing() {
		return circularDicing;
	}

	public void setCircularDicing(CircularDicing circularDicing) {
		this.circularDicing = circularDicing;
	}

	/**
	 * Makes this dicing a deep copy of the given one.
	 */
	public void setEqualTo(ElementDicing elementDicing) {
		// The type and both shape objects are copied whatever the type is, so a source that holds
		// both shapes yields a copy with both.
		type = elementDicing.type;
		elementCount = elementDicing.elementCount;
		// The field is reset before the check, so that an old shape is dropped when the source has
		// none.
		rectangularDicing = null;
		if (elementDicing.rectangularDicing != null) {
			// The new object is filled by RectangularDicing.setEqualTo, which also clones the
			// element array.
			rectangularDicing = CapturemodelFactory.createRectangularDicing();
			rectangularDicing.setEqualTo(elementDicing.rectangularDicing);
		}
		circularDicing = null;
		if (elementDicing.circularDicing != null) {
			// A CircularDicing holds only its diameter, so a new instance plus setDiameter is a
			// full copy.
			circularDicing = CapturemodelFactory.createCircularDicing();
			circularDicing.setDiameter(elementDicing.circularDicing.getDiameter());
		}
	}
}
