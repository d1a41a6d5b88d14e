package app.zaltatix.letest;

public class BitConverter {
    /**
     * The 4-byte big-endian length header of a request frame, the mirror of LeTest.byte4ToInt:
     * 258 gives 00 00 01 02.
     */
    public static byte[] GetBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
