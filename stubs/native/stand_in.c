/*
 * Stand-in for the native libraries of the Panther driver stack and of the gates plug-in, which
 * are not available here. The Java stand-ins in stubs/java do their work; the build compiles this
 * empty file into each library that the code loads by name or by path, so that loading succeeds.
 */
