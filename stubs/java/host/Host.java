/*
 * Host stand-in. The ultrasonic-testing host application that loads this plug-in is not here:
 * this main does the host's part, one command per job, calling the plug-in's classes the way the
 * host does and printing what comes back. Run it through stubs/host (see README.md).
 */
package host;

public final class Host {

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "";
		switch (command) {
		default:
			System.err.println("usage: stubs/host COMMAND [ARGS] (commands: see README.md)");
			System.exit(2);
		}
	}
}
