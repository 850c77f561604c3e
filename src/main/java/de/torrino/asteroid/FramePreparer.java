package de.torrino.asteroid;

import java.util.List;

/**
 * Works on the kept frames, oldest first, while the communication holds their lock.
 */
public interface FramePreparer {
    /**
     * The newest frame is the last element of the list.
     */
    void prepareFrames(List<FrameInfo> frames);
}
