/*
 * Reply from ApiClient.postEvent. Its data is the reply's "data" object as a Map<String, String>,
 * or null, so callers must cast it. Status 1 with a null error means the reply could not be had or
 * read.
 */
package branotia;

/**
 * A checkout service reply: status 0 with its data, or another status with its error.
 */
public class LoaderResult {
  private final int status;
  private final Object data;
  private final ErrorInfo error;

  public LoaderResult(int status, Object data, ErrorInfo error) {
    this.status = status;
    this.data = data;
    this.error = error;
  }

  public int getStatus() {
    return status;
  }

  public Object getData() {
    return data;
  }

  public ErrorInfo getError() {
    return error;
  }
}
