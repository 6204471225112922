package garteto;

/**
 * Lifecycle.
 * 
 */
public interface Lifecycle {
	/**
	 * start.
	 */
	void start();

	/**
	 * stop.
	 */
	void stop();
}
