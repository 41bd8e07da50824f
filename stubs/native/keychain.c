/*
 * Stand-in for the native library "keychain" when the app runs on a JVM (Robolectric). It defines
 * no JNI function: System.loadLibrary("keychain") in KeyChain then succeeds, the native
 * KeyChain.func_crypt throws UnsatisfiedLinkError, and DesDecryptor goes on with its own fallback.
 *
 * Build:  gcc -shared -fPIC -o <dir>/libkeychain.so keychain.c
 * Run the JVM with -Djava.library.path=<dir>.
 */
typedef int keychain_stub_unit;
