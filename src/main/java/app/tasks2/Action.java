/*
 * A single callback with no arguments and no result.
 */
package app.tasks2;

public interface Action {
  
  void run();

}
