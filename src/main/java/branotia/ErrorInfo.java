/*
 * Immutable error code that ApiClient reads from a reply's "error" object.
 */
package branotia;

public class ErrorInfo {
  private final int code;

  public ErrorInfo(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
