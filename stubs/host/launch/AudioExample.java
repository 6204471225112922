package launch;

/** README example of the audio link: runs com.newland.audio.AudioExample (the package is not public). */
public class AudioExample implements Runnable {

    @Override
    public void run() {
        new com.newland.audio.AudioExample().run();
    }
}
