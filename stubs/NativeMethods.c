/*
 * Stand-in for the NativeMethods library that jason.client.Ans loads in its
 * static block. No Java method of the project is native, so the library is
 * empty; the build makes libNativeMethods.so from this file with gcc.
 */
