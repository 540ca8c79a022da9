// Stand-in for com.felicanetworks.mfc.BlockList (Mobile FeliCa client): the blocks one read asks for.
package com.felicanetworks.mfc;

import java.util.ArrayList;

public class BlockList extends ArrayList<Block> {
}
