/*
 * Makes fixed-length numeric codes, using SecureRandom by default or a caller-supplied Random.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.commons.util.StringUtil;

import java.security.SecureRandom;
import java.util.Random;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RandomVerificationCodeGenerator implements VerificationCodeGenerator {

    public static final Integer CODE_LENGTH = 6;

    @NonNull
    private final Random random;


    public RandomVerificationCodeGenerator() {
        this(new SecureRandom());
    }

    /**
     * A seeded Random yields the same code sequence for the same seed.
     */
    public static RandomVerificationCodeGenerator ofCustomSeed(long seed) {
        return new RandomVerificationCodeGenerator(new Random(seed));
    }

    @Override
    public String generate() {

        // nextDouble is in [0, 1), so scaling by 10^6 gives 0 to 999999. For example, 0.0123
        // becomes 12300 and is padded to "012300".
        Integer codeNumber = (int) (this.random.nextDouble() * (Math.pow(10, CODE_LENGTH)));
        return StringUtil.prependToSize(String.valueOf(codeNumber), '0', CODE_LENGTH);
    }
}
