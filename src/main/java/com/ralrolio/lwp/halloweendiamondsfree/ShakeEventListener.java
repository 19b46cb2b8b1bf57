package com.ralrolio.lwp.halloweendiamondsfree;

/**
 * Type of the engine's unused shake listener field; nothing listens for shakes.
 */
public class ShakeEventListener {
}
