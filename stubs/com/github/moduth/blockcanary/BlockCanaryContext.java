// Stand-in for BlockCanary's com.github.moduth.blockcanary.BlockCanaryContext (not served by any
// registry here): the settings BlockCanary.install reads; subclasses override them.
package com.github.moduth.blockcanary;

public class BlockCanaryContext {

    /** A main-thread message running longer than this many milliseconds counts as a block. */
    public int provideBlockThreshold() {
        return 1000;
    }

    /** Milliseconds between main-thread stack samples while a message runs. */
    public int provideDumpInterval() {
        return provideBlockThreshold();
    }
}
