/*
 * Turns an encoded string back into text by running it through one of ten code-point shifting
 * decoders: six take one char argument and four take two. The interned entry points decodeWith and
 * encodeAt delegate to encodeWith and decodeAt. Those two build both decoder lists on first use
 * and treat the last char argument as a list index. They return an empty string when the index is
 * out of range or decoding throws. Each decoder walks the input one code point at a time, maps it
 * to a compact value through CodecTable, adds or subtracts an offset built from the char arguments
 * and the code point's position, and expands the sum back. The public static key, step, modulus
 * and check fields, and each decoder's own static fields, are only read and reassigned by guard
 * tests and never enter a returned string.
 */
package codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CodecRegistry {

    /**
     * Holds the six single-argument decoders in shuffled order; it stays null until initialize()
     * runs, so it must only be read after encodeWith has called initialize().
     */
    private static ArrayList<CharDecoder> codecs;
    /**
     * Holds the four two-argument decoders in shuffled order, built by the same initialize() call
     * as codecs.
     */
    private static ArrayList<TripleDecoder> tripleCodecs;

    // Fixed seed so that the lists are always shuffled the same way
    private static int seed = 55;
    
    public static int modulus = 2;
    public static int step = 1;
    public static int key = 4;
    /**
     * Has no initializer, so it is 0 when the static block below runs.
     */
    public static int check;

    static {
        
        try {
            // With the initial values, (4 + 1) * 4 = 20 and 20 % 2 = 0, which equals check (0), so
            // key stays 4 and check stays 0 at class load.
            if ((key + step) * key % modulus != check) {
                key = offsetB();
                check = 47;
            }
        } catch (Exception ex) {
            // Any runtime exception rethrown here aborts class initialization and reaches the
            // first caller as ExceptionInInitializerError.
            throw ex;
        }

    }

    /**
     * True means the decoder lists have not been built yet; initialize() clears it on its first
     * run.
     */
    private static boolean ready = true;

    
        /**
         * The constant helpers one, zero, two and offsetB supply operands and assigned values for
         * the guard tests only.
         */
        public static int one() {
            
        return 1;
    }
    public static int zero() {
        
        
        
        return 0;
    }

    /**
     * Passes its arguments on in a new order: seedCodec becomes encodeWith's offset argument and
     * comboCodec becomes its list index.
     */
    public static String decodeWith(final String data, final char seedCodec, final char comboCodec) {
        
        
        
        // With key 4 and check 0 this is 20 % 2 = 0 against 0, so the branch is skipped; when it
        // is taken, both the inner and outer assignments leave key and check at 38.
        if ((key + step) * key % modulus != check) {

            if ((step + key) * key % modulus != check) {
                key = offsetB();
                check = offsetB();
            }

            key = offsetB();
            check = offsetB();
        }

        // Interning makes equal results share one String instance, so callers can compare them by
        // reference.
        return encodeWith(data, seedCodec, comboCodec).intern();
    }

    
    
        public static int offsetB() {
            
        return 38;
    }
    
    

    /**
     * Despite the parameter names, comboCodec is the offset handed to the decoder and finalCodec
     * picks the decoder; initialize() must run first because codecs is null until then.
     */
    public static String encodeWith(final String data, final char comboCodec, final char finalCodec) {
        initialize();
        CharDecoder codec;
        
        
        
        // Evaluates to 20 % 2 = 0 against check 0 with the initial values, so key and check are
        // left alone.
        if ((step + key) * key % modulus != check) {
            key = 65;
            check = offsetB();
        }
        
        try {
            // The char is widened to an int index into the shuffled list, so only values 0 to 5
            // are valid; anything larger throws IndexOutOfBoundsException and yields an empty
            // string.
            codec = codecs.get(finalCodec);
        } catch (Exception ex) {
            return new String(""); // unknown codec
        }
        
        // Compares with the literal 0 rather than check; 4 * 5 = 20 and 20 % 2 = 0, so nothing is
        // reassigned with the initial values.
        if (key * (step + key) % modulus != 0) {
            key = offsetB();
            check = 46;
        }
        
        try {
            // The boxed Character is unboxed back to char for the call; any exception from decode,
            // such as IllegalArgumentException when an expanded value is not a valid code point,
            // turns into an empty string.
            return codec.decode(data, new Character(comboCodec));
        } catch (Exception ex) {
            return new String("");
        }
    }
    
    

    /**
     * Both seedCodec and comboCodec reach the two-argument decoder, and finalCodec selects it from
     * the shuffled list.
     */
    public static String decodeAt(final String data, final char seedCodec, final char comboCodec,
            final char finalCodec) {
        initialize();
        TripleDecoder codec;
        
     
        
        
        
        try {
            // Valid indexes are 0 to 3; a larger char value lands in the catch and returns an
            // empty string.
            codec = tripleCodecs.get(finalCodec);
        } catch (Exception ex) {
            return new String(""); // unknown codec
        }
        
        // Both checks use the key value read before either of them runs
        final int current = key;
        
        // With current = 4, (1 + 4) * 4 = 20 and 20 % 2 = 0, so key and check keep their values.
        if ((step + current) * current % two() != 0) {
            key = 75;
            check = 48;
        }

        if (current * (one() + current) % two() != 0) {
            key = offsetB();
            check = 42;
        }

        try {
            // Exceptions thrown while decoding, including an invalid code point passed to the
            // String constructor, produce an empty string instead of propagating.
            return codec.decode(data, new Character(seedCodec), new Character(comboCodec));
        } catch (Exception ex) {
            return new String("");
        }
    }

    /**
     * Only adds interning on top of decodeAt, which also takes care of building the decoder lists.
     */
    public static String encodeAt(final String data, final char seedCodec, final char comboCodec,
            final char finalCodec) {
         
        
        
        
        // Both checks use the product computed before either of them runs
        final int product = (key + step) * key;
          
        // With the initial values the product is 20, and 20 % 2 = 0 equals zero(), so both of
        // these branches are skipped.
        if (product % modulus != zero()) {
              key = offsetB();
              check = 38;
          }
        
        if (product % modulus != zero()) {
            key = offsetB();
            check = offsetB();
         }
        
        return decodeAt(data, seedCodec, comboCodec, finalCodec).intern();
    }

    
    
    
        public static int two() {
            
        return 2;
    }

    /**
     * Creates the list of supported codecs
     */
    private synchronized static void initialize() {
        // Every later call returns here; because the method is synchronized, two first callers
        // cannot build the lists twice, but each call still briefly takes the class lock.
        if (!ready) {
            return;
        }
        // Cleared before the lists are filled, while the lock is still held, so a second caller
        // waiting on the lock sees false and returns.
        ready = false;

        codecs = new ArrayList<CharDecoder>(7);
        tripleCodecs = new ArrayList<TripleDecoder>(4);

        // The order of these adds fixes each decoder's position before shuffling; reordering or
        // inserting one changes which decoder a given index selects.
        codecs.add(new DirectDecoder());
        codecs.add(new ReverseDecoder());
        codecs.add(new StepDecoder());
        // Evaluates to 20 % 2 = 0 against check 0 with the initial values, so the adds continue
        // with key and check unchanged.
        if ((key + step) * key % modulus != check) {
            key = offsetB();
            check = offsetB();
        }
        codecs.add(new PlainDecoder());
        codecs.add(new ForwardDecoder());
        codecs.add(new CountDecoder());

        tripleCodecs.add(new OffsetDecoder());
        tripleCodecs.add(new RangeDecoder());
        tripleCodecs.add(new ChecksumDecoder());
        tripleCodecs.add(new IndexDecoder());

        // Shuffle both lists with the same fixed seed
        Collections.shuffle(codecs, new Random(seed));
        // 4 * (1 + 4) = 20 and 20 % 2 = 0, so this branch is skipped with the initial values.
        if(key * (step + key) % modulus != 0) {
            key = 31;
            check = offsetB();
          }
        // A fresh Random with the same seed makes this permutation reproducible on every run and
        // independent of the shuffle of codecs.
        Collections.shuffle(tripleCodecs, new Random(seed));

    }

    /**
     * Decoders selected by encodeWith; decode receives the input and a single char used as the
     * offset.
     */
    public static abstract class CharDecoder {

        public abstract String decode(final String data, final char comboCodec);
    }

    /**
     * Decoders selected by decodeAt; decode receives the input plus two chars that both enter the
     * offset.
     */
    public static abstract class TripleDecoder {

        public abstract String decode(final String data, final char seedCodec, final char comboCodec);
    }

    /**
     * Subtracts comboCodec plus the code point's position from each compacted code point. Its
     * static fields are shared by every instance and are touched only by the guards.
     */
    public static class DirectDecoder extends CharDecoder {
        
        
        public static int shift = 20;
        
        public static int start = 1;
        
        public static int stride = 2;
        
        public static int state = 0;
        
        public static int seventySix(){
            
            return 76;
            
        }
        
        
        @Override
        public String decode(final String data, final char comboCodec) {
            // Sized by UTF-16 length, which is never less than the number of code points; nResult
            // counts code points, so it alone gives the real output length.
            final int[] result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();
                
                
                
                
                
                // (20 + 1) * 20 = 420 and 420 % 2 = 0, which equals state 0, so the fields are
                // left unchanged with their initial values.
                if (((DirectDecoder.shift + DirectDecoder.start) * DirectDecoder.shift) % DirectDecoder.stride != DirectDecoder.state) {
                    DirectDecoder.shift = seventySix();
                    DirectDecoder.state = seventySix();
                }
                
                
                // A table is chosen per code point, so compact and expand for one code point
                // always come from the same table.
                final CodecTable codepoints = CodecTable.tableFor(cp);
                
                
                
                
                if ((seventySix() * (DirectDecoder.start + seventySix())) % DirectDecoder.stride != 0) {
                    DirectDecoder.shift = seventySix();
                    DirectDecoder.state = seventySix();
                }
                
                
                // For example, with comboCodec 3 at the third code point (nResult 2) and a
                // compacted value of 100, c = 100 - 5 = 95 before it is expanded.
                final int c = codepoints.compact(cp) - (comboCodec + nResult);
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Adds comboCodec plus the position, the same offset as DirectDecoder with the opposite sign.
     */
    public static class PlainDecoder extends CharDecoder {
        
        public static int shift = 1;
        
        public static int start = 72;
        
        public static int state = 2;
        
        public static int fortyNine() {
            
            return 49;
        }
        
        public static int one() {
            
            return 1;
        }

        
        
        
        @Override
        public String decode(String data, char comboCodec) {

            // 49 * (1 + 49) = 2450 and 2450 % 2 = 0, so shift stays 1.
            if (fortyNine() * (PlainDecoder.shift + fortyNine()) % PlainDecoder.state != 0) {
                PlainDecoder.shift = 56;
            }
            
            final int[] result = new int[data.length()];

            final CodePointReader reader = new CodePointReader(data);

            
            
           
                
                // Sits outside the loop, so it runs once per call; 72 * 73 = 5256 is even, so
                // nothing changes.
                if (PlainDecoder.start * (one() + PlainDecoder.start) % PlainDecoder.state != 0) {
                    PlainDecoder.start = fortyNine();
                    PlainDecoder.shift = 16;
                }
            
            

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();
                CodecTable codepoints = CodecTable.tableFor(cp);
                // With comboCodec 3 at position 2, a compacted value of 95 becomes 95 + 5 = 100,
                // the reverse of the DirectDecoder example.
                int c = codepoints.compact(cp) + (comboCodec + nResult);
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Subtracts twice comboCodec plus the position from each compacted code point.
     */
    public static class ReverseDecoder extends CharDecoder {
        
        public static int zero() {
            
            return 0;
        }
        
        public static int eightyOne() {
            
            return 81;
        }
        
        public static int shift = 27;
        
        public static int start = 2;
        
        public static int state = 1;
        
        @Override
        public String decode(final String data, final char comboCodec) {
            final int[] result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (true) {
                // hasNext is read before the guard and the loop breaks only after it, so the guard
                // runs once more than there are code points, including once for empty input.
                final boolean hasNext = reader.hasNext();
                
                
                
                
              // 81 * (1 + 81) = 6642 and 6642 % 2 = 0, so the fields keep their values.
              if ((eightyOne() * (ReverseDecoder.state + eightyOne())) % ReverseDecoder.start != 0) {
                  ReverseDecoder.shift = 33;
                  ReverseDecoder.state = eightyOne();
              }
              
              if (!hasNext) {
                  break;
              }
                
                final int cp = reader.next();
                final CodecTable codepoints = CodecTable.tableFor(cp);

                // For example, comboCodec 10 at position 1 subtracts 2 * 10 + 1 = 21 from the
                // compacted value.
                final int c = codepoints.compact(cp) - (comboCodec * 2 + nResult);
                
                
                
                // (27 + 1) * 27 = 756 and 756 % 2 = 0 equals zero(), so the branch is skipped with
                // the initial values.
                if ((ReverseDecoder.shift + ReverseDecoder.state) * ReverseDecoder.shift % ReverseDecoder.start != zero()) {
                    ReverseDecoder.shift = 65;
                    ReverseDecoder.state = eightyOne();
                }
                
                
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Adds twice comboCodec plus the position, the same offset as ReverseDecoder with the opposite
     * sign.
     */
    public static class ForwardDecoder extends CharDecoder {
        
        
        public static int shift = 30;
        
        public static int start = 2;
        
        public static int state = 1;
        
        public static int two() {
            
            return 2;
        }
        
        public static int zero() {
            
            return 0;
        }
        
        
        @Override
        public String decode(final String data, final char comboCodec) {
            final int[] result = new int[data.length()];
            
            
            
            // Runs once per call, before the loop; (30 + 1) * 30 = 930 is even, so nothing is
            // reassigned.
            if ((ForwardDecoder.shift + ForwardDecoder.state) * ForwardDecoder.shift % ForwardDecoder.start != zero()) {
                ForwardDecoder.shift = 79;
                ForwardDecoder.state = 32;
            }
            
            
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();
                final CodecTable codepoints = CodecTable.tableFor(cp);

                
                
                
                
                if ((ForwardDecoder.shift + ForwardDecoder.state) * ForwardDecoder.shift % ForwardDecoder.start != zero()) {
                    ForwardDecoder.shift = two();
                    ForwardDecoder.state = two();
                }
                
                // With comboCodec 10 at position 1, a compacted value of 79 becomes 79 + 20 + 1 =
                // 100.
                final int c = codepoints.compact(cp) + comboCodec * 2 + nResult;
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Adds three times comboCodec plus the position to each compacted code point.
     */
    public static class CountDecoder extends CharDecoder {
        
        public static int shift = 50;
        
        public static int start = 2;
        
        public static int state = 1;
        
        public static int sixtyOne() {
            return 61;
        }

        
        @Override
        public String decode(final String data, final char comboCodec) {
            final int[] result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();
                
                
                
                
               // The same test runs twice per code point; 50 * (1 + 50) = 2550 is even, so neither
               // branch fires with the initial values.
               if (CountDecoder.shift * (CountDecoder.state + CountDecoder.shift) % CountDecoder.start != 0) {
                    CountDecoder.shift = 83;
                    CountDecoder.state = sixtyOne();
                }
                
                
                final CodecTable codepoints = CodecTable.tableFor(cp);
                
                
                // With comboCodec 2 at position 0 the offset is 2 + 2 + 2 + 0 = 6.
                int c = codepoints.compact(cp) + (comboCodec + comboCodec + comboCodec + nResult);
                
                if (CountDecoder.shift * (CountDecoder.state + CountDecoder.shift) % CountDecoder.start != 0) {
                    CountDecoder.shift = sixtyOne();
                    CountDecoder.state = 36;
                }
                
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }
    
    

    /**
     * Subtracts three times comboCodec plus the position, mirroring CountDecoder.
     */
    public static class StepDecoder extends CharDecoder {
        
        
        public static int shift = 59;
        
        public static int start = 2;
        
        public static int state = 1;
        
        
        public static int ninety() {
            
            return 90;
        }
        
        @Override
        public String decode(String data, char comboCodec) {
            final int[] result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            
            
            
            while (reader.hasNext()) {
                int cp = reader.next();
                
                
                final CodecTable codepoints = CodecTable.tableFor(cp);
                
                int c = codepoints.compact(cp) - (comboCodec + comboCodec + comboCodec + nResult);
                result[nResult++] = codepoints.expand(c);
                
                // These guards run after the result is stored, so they cannot alter it; 59 * 60 =
                // 3540 is even, so neither fires initially.
                if ((StepDecoder.shift * (StepDecoder.state + StepDecoder.shift)) % StepDecoder.start != 0) {
                StepDecoder.shift = ninety();
                StepDecoder.state = 83;
                }
                
                if ((StepDecoder.shift * (StepDecoder.state + StepDecoder.shift)) % StepDecoder.start != 0) {
                StepDecoder.shift = 61;
                StepDecoder.state = ninety();
                }
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Subtracts seedCodec plus the position and adds comboCodec to each compacted code point.
     */
    public static class OffsetDecoder extends TripleDecoder {
        
        
        public static int shift = 88;
        
        public static int start = 2;
        
        public static int stride = 1;
        
        public static int state = 0;
        
        public static int two() {
            
            return 2;
        }

        
        
        public static int one() {
            
            return 1;
        }
        
        public static int twentyThree() {
            
            return 23;
        }
        
        
        
        
        @Override
        public String decode(String data, char seedCodec, char comboCodec) {
            final int[] result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();
                final CodecTable codepoints = CodecTable.tableFor(cp);
                
                // For example, seedCodec 5, comboCodec 2 and position 3 give a net shift of -(5 +
                // 3) + 2 = -6.
                final int c = codepoints.compact(cp) - (seedCodec + nResult) + comboCodec;
                
                
                
               // (88 + 1) * 88 = 7832 and 7832 % 2 = 0 equals state 0, so the whole block is
               // skipped; when entered, the outer assignments overwrite the inner ones.
               if ((OffsetDecoder.shift + one()) * OffsetDecoder.shift % OffsetDecoder.start != OffsetDecoder.state) {
               
               if ((OffsetDecoder.shift * (OffsetDecoder.stride + OffsetDecoder.shift)) % two() != 0) {
                   OffsetDecoder.shift = 19;
                   OffsetDecoder.state = twentyThree();
               }
                   
               OffsetDecoder.shift = 72;
               OffsetDecoder.state = twentyThree();
               
               }
                
               
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Adds seedCodec plus the position and subtracts comboCodec, the same offset as OffsetDecoder
     * with the opposite sign.
     */
    public static class RangeDecoder extends TripleDecoder {
        
        
        public static int shift = 71;
        
        public static int start = 1;
        
        public static int stride = 2;
        
        public static int state = 0;
        
        public static int thirtyTwo() {
            
            return 32;
        }
        
        
        @Override
        public String decode(String data, char seedCodec, char comboCodec) {

            int[] result;
            result = new int[data.length()];

            final CodePointReader reader = new CodePointReader(data);
            
            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();

                final CodecTable codepoints = CodecTable.tableFor(cp);
                
                
                if (RangeDecoder.shift * (RangeDecoder.start + RangeDecoder.shift) % RangeDecoder.stride != 0) {
                RangeDecoder.shift = thirtyTwo();
                RangeDecoder.state = 30;
                }

                // With seedCodec 5, comboCodec 2 and position 3 the shift is +6, reversing the
                // OffsetDecoder example.
                int c = codepoints.compact(cp) + (seedCodec + nResult) - comboCodec;
                
                
                result[nResult++] = codepoints.expand(c);
            }

            String ret = new String(result, 0, nResult);
            
            
            
            
            // Runs after ret is built, so it cannot change the returned string; (71 + 1) * 71 =
            // 5112 is even and state is 0, so it is skipped.
            if ((RangeDecoder.shift + RangeDecoder.start) * RangeDecoder.shift % RangeDecoder.stride != RangeDecoder.state) {
                RangeDecoder.shift = 76;
                RangeDecoder.state = thirtyTwo();
                
            }
            
            return ret;
        }
    }

    /**
     * Subtracts seedCodec plus the position and also subtracts comboCodec.
     */
    public static class ChecksumDecoder extends TripleDecoder {
        
        public static int shift = 13;
        
        public static int start = 1;
        
        public static int stride = 2;
        
        public static int state = 0;
        
        public static int two() {
            
            return 2;
        }
        
        public static int thirtyFive() {
            
            return 35;
        }
        
        @Override
        public String decode(String data, char seedCodec, char comboCodec) {

            int[] result;
            result = new int[data.length()];

            final CodePointReader reader = new CodePointReader(data);

            int nResult;
            nResult = 0;
            while (reader.hasNext()) {
                int cp;
                cp = reader.next();

               
                
                // 13 * (1 + 13) = 182 and 182 % 2 = 0 equals state 0, so neither block runs with
                // the initial values.
                if (ChecksumDecoder.shift * (ChecksumDecoder.start + ChecksumDecoder.shift) % two() != ChecksumDecoder.state) {
                    
                if (ChecksumDecoder.shift * (ChecksumDecoder.start + ChecksumDecoder.shift) % ChecksumDecoder.stride != 0) {
                    ChecksumDecoder.shift = thirtyFive();
                    ChecksumDecoder.state = 39;
                }
                
                
                ChecksumDecoder.shift = thirtyFive();
                ChecksumDecoder.state = 5;
                
                
                }
                
                final CodecTable codepoints;
                codepoints = CodecTable.tableFor(cp);
                
                final int c;
                // For example, seedCodec 4, comboCodec 1 and position 0 subtract 5 from the
                // compacted value.
                c = codepoints.compact(cp) - (seedCodec + nResult) - comboCodec;
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }

    /**
     * Adds seedCodec plus the position and comboCodec, the same offset as ChecksumDecoder with the
     * opposite sign.
     */
    public static class IndexDecoder extends TripleDecoder {
        
        public static int shift = 70;
        
        public static int start = 1;
        
        public static int stride = 2;
        
        public static int state = 0;
        
        
        public static int twelve() {
            
            return 12;
        }
        
        public static int two() {
            
            return 2;
        }

        
        
        @Override
        public String decode(String data, char seedCodec, char comboCodec) {
            final int[] result;
            
            
            // Runs once per call; (1 + 12) * 12 = 156 is even and state is 0, so shift stays 70.
            if ((IndexDecoder.start + twelve()) * twelve() % two() != IndexDecoder.state) {
                IndexDecoder.shift = 94;
                IndexDecoder.state = twelve();
            }
            
            
            result = new int[data.length()];
            final CodePointReader reader = new CodePointReader(data);

            int nResult = 0;
            while (reader.hasNext()) {
                int cp = reader.next();

                final CodecTable codepoints = CodecTable.tableFor(cp);
                // With seedCodec 4, comboCodec 1 and position 0 this adds 5, reversing the
                // ChecksumDecoder example.
                final int c = codepoints.compact(cp)
                        + (seedCodec + nResult) + comboCodec;
                
                
                // 70 * (1 + 70) = 4970 and 4970 % 2 = 0 equals state 0, so the fields keep their
                // initial values.
                if (IndexDecoder.shift * (IndexDecoder.start + IndexDecoder.shift) % IndexDecoder.stride != IndexDecoder.state) {
                    IndexDecoder.shift = twelve();
                    IndexDecoder.state = twelve();
                }
                
                
                result[nResult++] = codepoints.expand(c);
            }

            return new String(result, 0, nResult);
        }
    }
}
