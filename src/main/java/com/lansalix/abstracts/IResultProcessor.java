/*
 * Receives each partial ReemanResult as it is produced during processing.
 */
package com.lansalix.abstracts;

import com.lansalix.bean.ReemanResult;

public interface IResultProcessor {
    void onPartialResult(ReemanResult result);
}
