package cn.zalradex.audio;

/**
 * Only named as the type of a static field in ListQ, which is left out of the build; no member of
 * it is called anywhere.
 */
public class SoundPlayer {
}
