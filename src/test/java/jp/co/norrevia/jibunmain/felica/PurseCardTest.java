package jp.co.norrevia.jibunmain.felica;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PurseCardTest {

    @Test
    public void balancesReadFromRawBlocksAreLittleEndian() {
        byte[] history = new byte[16];
        history[10] = 0x10;
        history[11] = 0x27;
        CyclicPurseCard cyclic = new CyclicPurseCard(
                new ArrayList<>(Collections.singletonList(new byte[]{0x0f, 0x09})),
                new ArrayList<>(Collections.singletonList(history)));
        assertEquals(10000, cyclic.getBalance());
    }
}
