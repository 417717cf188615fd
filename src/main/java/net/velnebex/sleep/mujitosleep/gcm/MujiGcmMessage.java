/*
 * Declares an empty class with no fields or methods.
 */
package net.velnebex.sleep.mujitosleep.gcm;

public class MujiGcmMessage {
}
