/*
 * Completes a TaskSource from a Status: it sets a result when status.statusCode is zero or less,
 * and otherwise an exception, the resolvable kind only when status.resolution is non-null.
 */
package app.support;

import com.google.android.gms.common.api.Status;

import app.api.ResolvableStatusException;
import app.api.StatusException;
import app.tasks.TaskSource;

public abstract class ResultUtils {
    public static void setResultOrException(Status status, Object result, TaskSource source) {
        if (status.statusCode <= 0) {
            source.task.setResult(result);
        } else {
            source.setException(status.resolution != null ? new ResolvableStatusException(status)
                    : new StatusException(status));
        }
    }
}
