/*
 * Stand-in for the linear coder of the device layer (fr.multi2000 library, not available here):
 * a module counter whose value grows linearly with its tops, such as the time coder, whose tops
 * are clock ticks.
 */
package fr.multi2000.deviceextend;

import fr.multi2000.panther.PantherCoder;

public class LinearCoder extends PantherCoder {
}
