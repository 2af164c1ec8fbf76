package com.mivorio.dev137436.app222568;

/**
 * Stateless static bit tests on int flag sets.
 */
public final class FlagUtils {

    /**
     * See if the flag with value 8 is set in the flags given.
     *
     * @param flags flags to test
     *
     * @return true if the flag is set in flags
     */
    public static boolean hasFlag8(int flags) { return (flags & 8) != 0; }

}
