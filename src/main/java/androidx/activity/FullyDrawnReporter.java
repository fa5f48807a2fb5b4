/*
 * Reports fully drawn: keeps the executor and the callback that reports.
 */
package androidx.activity;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class FullyDrawnReporter {
    public final Executor executor;
    public final Function0<Object> reportFullyDrawn;

    public FullyDrawnReporter(Executor executor, Function0<Object> reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }
}
