/*
 * AsyncTaskLoader that passes its context, id and args to a Task. loadInBackground runs on the
 * loader's worker thread, so the task must not touch views. The context it receives is the
 * application context that Loader keeps.
 */
package branotia;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Runs its task off the main thread when loaded.
 */
public class DataLoader<T> extends AsyncTaskLoader<T> {

  public interface Task<T> {
    T load(Context context, int loaderId, Bundle args);
  }

  private final int loaderId;
  private final Bundle args;
  private final Task<T> task;

  public DataLoader(Context context, int loaderId, Bundle args, Task<T> task) {
    super(context);
    this.loaderId = loaderId;
    this.args = args;
    this.task = task;
  }

  @Override
  public T loadInBackground() {
    return task.load(getContext(), loaderId, args);
  }
}
