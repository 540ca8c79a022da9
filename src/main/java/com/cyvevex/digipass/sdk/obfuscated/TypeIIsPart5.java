package com.cyvevex.digipass.sdk.obfuscated;

/** Empty: the white-box table data is not in the tree. */
final class TypeIIsPart5 {
    /**
     * A compile-time constant: readers inline it, so rebuild them after changing it.
     */
    static final String HEX = "";
}
