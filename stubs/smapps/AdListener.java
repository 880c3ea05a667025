// Stand-in for the smapps ad library (not shipped with the game): the listener
// that the ad manager tells when a full-screen ad task has finished.
package smapps;

public interface AdListener {
	public void onTaskFinished(int task);
}
