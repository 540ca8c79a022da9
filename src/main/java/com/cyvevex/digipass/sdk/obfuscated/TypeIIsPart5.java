package com.cyvevex.digipass.sdk.obfuscated;

/**
 * Hex part of a white-box table that WhiteBoxTables joins. The table data is not in the tree, so
 * the part is empty and the table it feeds stays zero.
 */
final class TypeIIsPart5 {
    static final String HEX = "";
}
