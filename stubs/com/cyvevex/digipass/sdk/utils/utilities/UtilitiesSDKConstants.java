// Stand-in for the one-time-password SDK utilities library constants interface (vendor library, not served); no
// constant is referenced by name in the tree.
package com.cyvevex.digipass.sdk.utils.utilities;

public interface UtilitiesSDKConstants {
}
