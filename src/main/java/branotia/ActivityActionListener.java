/*
 * Callback through which checkout fragments pass an action code and its data to their host
 * activity.
 */
package branotia;

/**
 * Implemented by the activity that hosts a checkout fragment.
 */
public interface ActivityActionListener {
  void activityAction(int action, Object data);
}
