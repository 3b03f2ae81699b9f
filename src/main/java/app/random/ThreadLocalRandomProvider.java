/*
 * Supplies the calling thread's ThreadLocalRandom as the Random, so each thread gets its own
 * generator.
 */
package app.random;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

import app.randomness.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return random;
    }
}
