package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * Passes the task's Bundle result to the owner; an IOException failure is rethrown as is.
 */
final class zzs implements Continuation {
    private final zzp owner;

    zzs(zzp owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(Task task) throws Exception {
        return zzp.access$3700(this.owner, (Bundle) task.getResult(IOException.class));
    }
}
