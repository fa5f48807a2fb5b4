/*
 * Scrambles an int: multiply, rotate left 15 bits, multiply again, all in wrapping int arithmetic.
 */
package app.support;

public abstract class MurmurHash {
    public static int mixK1(int k1) {
        return Integer.rotateLeft(k1 * -862048943, 15) * 461845907;
    }
}
