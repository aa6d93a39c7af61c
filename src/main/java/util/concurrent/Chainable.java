/*
 * A single-method callback that receives a bolts Task and returns an arbitrary result.
 */
package util.concurrent;

import bolts.Task;

public interface Chainable {
    Object then(Task task);
}
