package garteto;

/** Headset plug state of the audio link; instance stays null until the audio link is initialised. */
final class AudioState {

    static AudioState instance;

    boolean pluggedIn;
}
