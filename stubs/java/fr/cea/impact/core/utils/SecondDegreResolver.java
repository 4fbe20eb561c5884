/*
 * Stand-in for the impact library's quadratic equation solver (not available here): the real
 * roots of a x^2 + b x + c = 0.
 */
package fr.cea.impact.core.utils;

public class SecondDegreResolver {

	private final int countOfRealSolution;
	private final double x1;
	private final double x2;

	public SecondDegreResolver(double a, double b, double c) {
		if (a == 0) {
			// First degree: one root when b is not 0
			countOfRealSolution = b == 0 ? 0 : 1;
			x1 = x2 = -c / b;
			return;
		}
		double delta = b * b - 4 * a * c;
		if (delta < 0) {
			countOfRealSolution = 0;
			x1 = x2 = Double.NaN;
		} else if (delta == 0) {
			countOfRealSolution = 1;
			x1 = x2 = -b / (2 * a);
		} else {
			countOfRealSolution = 2;
			x1 = (-b - Math.sqrt(delta)) / (2 * a);
			x2 = (-b + Math.sqrt(delta)) / (2 * a);
		}
	}

	/**
	 * @return 0, 1 or 2
	 */
	public int getCountOfRealSolution() {
		return countOfRealSolution;
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}
}
