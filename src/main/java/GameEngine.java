/**
 * State shared between the stage chooser and its unlock prompt.
 */
final class GameEngine {
	/**
	 * 0, or the paid stage (1 or 2) whose unlock prompt is showing; while it is set the canvas
	 * leaves the keys to the prompt.
	 */
	static int pendingUnlock;
}
