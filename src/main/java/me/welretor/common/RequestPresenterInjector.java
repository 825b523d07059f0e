/*
 * Assigns the JobManagerSingleton to RequestPresenter's package-visible requester field directly.
 */
package me.welretor.common;

import me.welretor.jobs.JobManagerSingleton;

public final class RequestPresenterInjector {
  public static void setRequester(RequestPresenter target, JobManagerSingleton requester) {
    target.requester = requester;
  }
}
