// Stand-in for the store's in-app update (Play Core 1.x is not served): answers "no update".
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
