/*
 * Pairs a suspending process step, called through a Kotlin continuation, with handle for an
 * output.
 */
package app.task;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface TaskHandler<Input, Output> {
    Object process(Input input, Continuation<? super Unit> continuation);

    void handle(Output output);
}
