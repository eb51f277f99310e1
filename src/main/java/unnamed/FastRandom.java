/*
 * Produces pseudo-random values from one 64-bit xorshift state; every draw here, and each
 * inherited Random method via next, advances it through nextLong.
 */
package unnamed;

import java.util.Random;

public class FastRandom extends Random {

  private long seed;

  public FastRandom() {
    this.setSeed(System.currentTimeMillis());
  }

  public FastRandom(long seed) {
    this.setSeed(seed);
  }

  protected int next(int bits) {
    if (bits <= 0) {
      throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
    }
    // Masks one output to its low bits, e.g. bits=24 keeps the low 24 bits.
    return (int) (this.nextLong() & (1L << bits) - 1);
  }

  public int nextInt() {
    return (int) nextLong();
  }

  public long nextLong() {
    long xorshiftSeed = this.seed;
    xorshiftSeed ^= (xorshiftSeed << 21);
    xorshiftSeed ^= (xorshiftSeed >>> 35);
    xorshiftSeed ^= (xorshiftSeed << 4);
    this.seed = xorshiftSeed;
    return xorshiftSeed;
  }

  public void setSeed(long seed) {
    this.seed = seed;
  }

  public int nextInt(int bound) {
    // The remainder takes nextInt's sign: -7 % 5 is -2, returned as 2.
    int r = this.nextInt() % bound;
    return (r < 0) ? -r : r;
  }

  public double nextDouble() {
    // Joins 26 and 27 bits into a 53-bit value; dividing by 2^53 gives a result in [0,1).
    long l = ((long) (next(26)) << 27) + next(27);
    double d = l / (double) (1L << 53);
    return d;
  }

  public float nextFloat() {
    return next(24) / (float) (1 << 24);
  }

}
