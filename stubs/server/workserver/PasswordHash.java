// Replacement work-order server (a stand-in for the real one, which cannot be had here): bcrypt
// ($2a$) hashing, so that seeded password hashes can be checked and the older salted login
// (UserService.Validate with Salt) can be verified. Blowfish's initial tables are the hex digits
// of pi, computed once at start instead of being written out.
package workserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

final class PasswordHash
{
    private static final String BCRYPT_ALPHABET = "./ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final int[] PI_WORDS = piWords(18 + 1024);

    private PasswordHash()
    {
    }

    /** Fractional hex digits of pi as 32-bit words (Machin's formula in fixed point). */
    private static int[] piWords(int count)
    {
        int scale = count * 32 + 64;
        BigInteger pi = arctanInverse(5, scale).shiftLeft(4).subtract(arctanInverse(239, scale).shiftLeft(2));
        BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(scale));
        int[] words = new int[count];
        for (int i = 0; i < count; i++)
            words[i] = fraction.shiftRight(scale - 32 * (i + 1)).intValue();
        return words;
    }

    private static BigInteger arctanInverse(int x, int scale)
    {
        BigInteger square = BigInteger.valueOf((long) x * x);
        BigInteger term = BigInteger.ONE.shiftLeft(scale).divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        for (int k = 1; ; k++)
        {
            term = term.divide(square);
            BigInteger part = term.divide(BigInteger.valueOf(2L * k + 1));
            if (part.signum() == 0)
                return sum;
            sum = (k % 2 == 1) ? sum.subtract(part) : sum.add(part);
        }
    }

    /** A new salt string such as "$2a$10$" followed by 22 characters. */
    static String salt(int cost)
    {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        return String.format("$2a$%02d$", cost) + encode(raw).substring(0, 22);
    }

    /** The salt part ("$2a$NN$" + 22 characters) of a full hash. */
    static String saltOf(String hash)
    {
        return hash.substring(0, 29);
    }

    static boolean matches(String password, String hash)
    {
        if (password == null || hash == null || !hash.startsWith("$2"))
            return false;
        try
        {
            return MessageDigest.isEqual(hash(password, hash).getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8));
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /** bcrypt of the password with the salt (a salt string or a full hash). */
    static String hash(String password, String salt)
    {
        if (salt.length() < 29 || salt.charAt(0) != '$' || salt.charAt(1) != '2' || salt.charAt(3) != '$' || salt.charAt(6) != '$')
            throw new IllegalArgumentException("Bad salt");
        char minor = salt.charAt(2);
        int cost = Integer.parseInt(salt.substring(4, 6));
        if (cost < 4 || cost > 31)
            throw new IllegalArgumentException("Bad cost");
        byte[] saltBytes = decode(salt.substring(7, 29), 16);
        byte[] key = (password + (minor >= 'a' ? "\000" : "")).getBytes(StandardCharsets.UTF_8);

        int[] p = new int[18];
        int[] s = new int[1024];
        System.arraycopy(PI_WORDS, 0, p, 0, 18);
        System.arraycopy(PI_WORDS, 18, s, 0, 1024);

        expand(p, s, key, saltBytes);
        for (long round = 0; round < (1L << cost); round++)
        {
            expand(p, s, key, null);
            expand(p, s, saltBytes, null);
        }

        byte[] magic = "OrpheanBeholderScryDoubt".getBytes(StandardCharsets.US_ASCII);
        int[] text = new int[6];
        int[] position = {0};
        for (int i = 0; i < 6; i++)
            text[i] = word(magic, position);
        for (int i = 0; i < 64; i++)
            for (int j = 0; j < 6; j += 2)
                encipher(p, s, text, j);

        byte[] out = new byte[24];
        for (int i = 0; i < 6; i++)
            for (int b = 0; b < 4; b++)
                out[i * 4 + b] = (byte) (text[i] >>> (24 - 8 * b));
        byte[] digest = new byte[23];
        System.arraycopy(out, 0, digest, 0, 23);
        return salt.substring(0, 7) + encode(saltBytes).substring(0, 22) + encode(digest).substring(0, 31);
    }

    /** Blowfish key schedule step; with data it is the salted ("expensive") variant. */
    private static void expand(int[] p, int[] s, byte[] key, byte[] data)
    {
        int[] keyPosition = {0};
        int[] dataPosition = {0};
        for (int i = 0; i < 18; i++)
            p[i] ^= word(key, keyPosition);
        int[] block = {0, 0};
        for (int i = 0; i < 18 + 1024; i += 2)
        {
            if (data != null)
            {
                block[0] ^= word(data, dataPosition);
                block[1] ^= word(data, dataPosition);
            }
            encipher(p, s, block, 0);
            if (i < 18)
            {
                p[i] = block[0];
                p[i + 1] = block[1];
            }
            else
            {
                s[i - 18] = block[0];
                s[i - 17] = block[1];
            }
        }
    }

    private static int word(byte[] data, int[] position)
    {
        int w = 0;
        for (int i = 0; i < 4; i++)
        {
            w = (w << 8) | (data[position[0]] & 0xff);
            position[0] = (position[0] + 1) % data.length;
        }
        return w;
    }

    private static void encipher(int[] p, int[] s, int[] block, int offset)
    {
        int left = block[offset] ^ p[0];
        int right = block[offset + 1];
        for (int i = 1; i <= 16; i += 2)
        {
            right ^= f(s, left) ^ p[i];
            left ^= f(s, right) ^ p[i + 1];
        }
        block[offset] = right ^ p[17];
        block[offset + 1] = left;
    }

    private static int f(int[] s, int x)
    {
        return ((s[x >>> 24] + s[0x100 | ((x >>> 16) & 0xff)]) ^ s[0x200 | ((x >>> 8) & 0xff)]) + s[0x300 | (x & 0xff)];
    }

    /** bcrypt's base64: the standard encoding with its own alphabet and no padding. */
    private static String encode(byte[] data)
    {
        String standard = Base64.getEncoder().withoutPadding().encodeToString(data);
        StringBuilder sb = new StringBuilder(standard.length());
        for (char c : standard.toCharArray())
            sb.append(BCRYPT_ALPHABET.charAt(BASE64_ALPHABET.indexOf(c)));
        return sb.toString();
    }

    private static byte[] decode(String text, int length)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            int index = BCRYPT_ALPHABET.indexOf(c);
            if (index < 0)
                throw new IllegalArgumentException("Bad salt character");
            sb.append(BASE64_ALPHABET.charAt(index));
        }
        // The last character carries spare bits; clear them so the decoder accepts it.
        int last = BASE64_ALPHABET.indexOf(sb.charAt(sb.length() - 1)) & 0x30;
        sb.setCharAt(sb.length() - 1, BASE64_ALPHABET.charAt(last));
        byte[] all = Base64.getDecoder().decode(sb.toString());
        byte[] out = new byte[length];
        System.arraycopy(all, 0, out, 0, length);
        return out;
    }
}
