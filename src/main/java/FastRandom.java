/*
 * Replaces Random's generator with a 64-bit xorshift: nextLong shifts and XORs a single state
 * word, and next, nextInt, nextDouble and nextFloat are all cut from its output.
 */
import java.util.Random;

public class FastRandom extends Random
{
    private long  state;

    
    public FastRandom()
    {
        this.setSeed(System.currentTimeMillis());
    }

    public FastRandom(long randomSeed)
    {
        this.setSeed(randomSeed);
    }
    
    protected int next(int numberOfBits)
    {
        if (numberOfBits <= 0) {
            throw new IllegalArgumentException(
              "FastRandom.nextInt() numberOfBits must be positive"
           );
        }
        // Keeps the low numberOfBits bits of one nextLong result.
        long bits = nextLong() & ((1L << numberOfBits) - 1L);
        return (int) bits;
    }
    
    public int nextInt()
    {
        return (int) this.nextLong();
    }
    
    public long nextLong()
    {
        long theNumber = this.state;

        theNumber ^= (theNumber << 21); 
        theNumber ^= (theNumber >>> 35);
        theNumber ^= (theNumber << 4);
        this.state = theNumber;
        
        return theNumber;
    }    
    
    public void setSeed(long newSeed)
    {
        // An all-zero state would stay zero under xorshift, so seed 0 is replaced with a fixed
        // non-zero constant.
        this.state = newSeed != 0 ? newSeed : 0x5DEECE66DL;
    }
    
    public int nextInt(int upBound)
    {
        // The remainder lies strictly between -upBound and upBound, so its absolute value falls in
        // 0..upBound-1 for a positive bound.
        return Math.abs(this.nextInt() % upBound);
    }

    public double nextDouble()
    {
        // 26 high bits plus 27 low bits form a 53-bit integer, which division by 2^53 maps into
        // [0, 1).
        return (  (((long) next(26)) << 27) + next(27)  ) / ((double) (1L << 53));
    }

    public float nextFloat()
    {
        return next(24) / ((float) (1 << 24));
    }

}
