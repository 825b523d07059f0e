/*
 * Callback that receives several exceptions at once as a list.
 */
package com.calsato.core;

import java.util.List;

public interface ExceptionListener {
    public void onExceptions(List<Exception> exs);
}
