package com.facebook.crypto.d;

import com.facebook.crypto.util.SystemNativeCryptoLibrary;

/**
 * Stand-in for Conceal's native crypto library loader under its obfuscated name: the served
 * Conceal 1.1.3 {@link SystemNativeCryptoLibrary} does the work.
 */
public class c extends SystemNativeCryptoLibrary {
}
